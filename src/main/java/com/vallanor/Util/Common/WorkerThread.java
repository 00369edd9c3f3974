package com.vallanor.Util.Common;

/**
 * A class to provide a placeholder thread
 * The actual thread is contained in a WrappedWorkerThread, which only holds
 * a phantom reference to this WorkerThread.
 * If a WorkerThread is GC'd, the WrappedWorkerThread can nevertheless shut itself down
 * This prevents the resource leak which could result from threads that are no longer
 * referenced being left running
 * 
 */
public class WorkerThread {
	
	/**
	 * reference to WrappedWorkerThread, stored as a member object
	 * instead of the WorkerThread being subclassed from Thread,
	 * thereby preventing accidental Thread methods being invoked
	 */
	private WrappedWorkerThread	_wrappedWorkerThread;
	
	/**
	 * Constructor
	 */
	public WorkerThread(String name) {
		// The worker thread starts here. It stays alive only while this WorkerThread does, because
		// it refers back to it only through a phantom reference.
		_wrappedWorkerThread = new WrappedWorkerThread(this, name);
	}

	/**
     * Enqueue the runnable object onto the worker queue and return immediately
     * If the same runnable object is enqueued multiple times, it is dequeued and processed
     * multiple times in sequence
     */
	public synchronized void invokeLater(final Runnable object) {
		_wrappedWorkerThread.invokeLater(object);
	}

	/**
     * Enqueue the runnable object onto the worker queue and wait for it to be processed
     * If the same runnable object is enqueued multiple times, it is dequeued and processed
     * multiple times in sequence
     */
	public void invokeAndWait(final Runnable object) {
		// When called from the worker thread itself, the task runs inline instead of waiting on
		// itself.
		_wrappedWorkerThread.invokeAndWait(object);
	}

	/**
     * Enqueue the runnable object onto the worker queue and wait for it to be processed
     * If the same runnable object is enqueued multiple times, it is dequeued and processed
     * multiple times in sequence
     */
	public void invokeAndWait(final RunnableWithExceptions object) throws Exception {
		_wrappedWorkerThread.invokeAndWait(object);
	}

	/**
	 * clear the queue of pending tasks that no caller is waiting for
	 */
	public void clearPendingTasks() {
		// A task that is already running is not affected.
		_wrappedWorkerThread.clearPendingTasks();
	}

	/**
	 * gets the number of pending tasks in the queue
	 */
	public int getNumberOfPendingTasks() {
		return _wrappedWorkerThread.getNumberOfPendingTasks();
	}

	/**
	 * interrupt the thread running the tasks
	 */
	public void interrupt() {
		// The worker loop swallows interrupts in its waits, so this wakes the thread but does not
		// stop it.
		_wrappedWorkerThread.interrupt();
	}
	
	/**
	 * returns the thread running the tasks
	 */
	public Thread getThread() {
		// Holding the returned Thread does not keep this WorkerThread reachable.
		return _wrappedWorkerThread;
	}
	
	/**
	 * Set the priority of this WorkerThread
	 */
	public void setPriority(int newPriority)
	{
		_wrappedWorkerThread.setPriority(newPriority);
	}
}
