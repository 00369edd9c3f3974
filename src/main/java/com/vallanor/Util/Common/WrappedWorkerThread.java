package com.vallanor.Util.Common;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The actual thread behind a WorkerThread. It holds only a phantom reference
 * to its WorkerThread, so once the WorkerThread is GC'd this thread stops its loop
 * and terminates instead of being left running.
 * 
 */
class WrappedWorkerThread extends Thread {
	
	/**
	 * the Pair class associates an object to be processed and whether
	 * the caller waits for its processing to be complete
	 */
	private class Pair {
		/**
		 * Holds either a Runnable or a RunnableWithExceptions; run() dispatches on the type.
		 */
		private Object _runnable;
		private boolean _waitForTaskToComplete;
		
		/**
		 * Constructor
		 */
		Pair(Object runnable, boolean waitForTaskToComplete) {
			this._runnable = runnable;
			_waitForTaskToComplete = waitForTaskToComplete;
		}
		
		/**
		 * Retrieves the object to process
		 */
		Object getRunnable() {
			return _runnable;
		}
		
		/**
		 * returns true if we wait for completion of processing
		 */
		boolean waitForTaskToComplete() {
			return _waitForTaskToComplete;
		}
	}
       	 
	// Not used; instances are created through the WorkerThread constructor
	private WrappedWorkerThread() {
		super();
	}
	
    // The owning WorkerThread is held through a phantom reference, so that this
    // thread can stop when its WorkerThread is gc'd
    private PhantomReference _phantomReference;

    // The queue of runnables to be run on the worker thread
    // Check-and-remove sequences are additionally guarded by _workerQueueLock
    private List<Pair> _workerQueue = Collections.synchronizedList(new LinkedList<Pair>());

    // lock used for synchronising on workerQueue
    private Object _workerQueueLock = new Object();

	// lock to notify Worker Thread of a new task waiting to be executed
	private Object _newTaskLock = new Object();

	// lock when task is complete
	private Object _taskCompleteLock = new Object();

	// set to true when task is complete
	private volatile boolean _taskComplete = false;

	// the worker thread itself, used to run tasks directly when invoked from it
    private Thread _thisThread;
    
	// exception raised by task
	private Exception _exception = null;

    /**
     * Constructor
     */
    WrappedWorkerThread(WorkerThread workerThread, String name) {
        super();
		setName(name);

        // Make this thread a daemon thread so that the JVM can exit while this thread is working
        setDaemon(true);

        // Set the default priority of the WorkerThread
        setPriority(Thread.NORM_PRIORITY);

		// the phantom reference is enqueued once the WorkerThread has been collected
		ReferenceQueue referenceQueue = new ReferenceQueue();
		// isEnqueued turns true once the WorkerThread has been collected, which ends the loop in
		// run().
		_phantomReference = new PhantomReference(workerThread, referenceQueue);

        // The thread starts before the constructor returns. _thisThread stays null until run()
        // begins, so invokeAndWait calls made earlier are queued.
        start();
    }

    /**
    * Enqueue the runnable object onto the worker queue and return immediately
    * If the same runnable object is enqueued multiple times, it is dequeued and processed
    * multiple times in sequence
    */
   void invokeLater( Runnable object ) {
       // Does not take the monitor on this, which invokeAndWait holds while waiting, so tasks
       // may enqueue further work without blocking.
       Pair pair = new Pair(object, false);

       // Add the Pair to the end of the worker queue
       _workerQueue.add(pair);
       // If this notify is missed, the worker's 200 ms wait timeout still picks up the task.
       synchronized(_newTaskLock) {
		   _newTaskLock.notifyAll();
       }
   }

    /**
     * Enqueue the runnable object at the end of the worker queue and
     * wait for it to be processed
     * If the same runnable object is enqueued multiple times, it is dequeued and processed
     * multiple times in sequence
     */
   void invokeAndWait(Runnable object) {
	    // Queuing and waiting from the worker thread itself would deadlock.
	    if(_thisThread == currentThread())
	    	object.run();
	    else {
	        synchronized (this) {
				Pair pair = new Pair(object, true);

	            // Add the Pair to the end of the worker queue
	            _workerQueue.add(pair);

	            // Notify thread to start running
	            synchronized (_newTaskLock) {
		            _newTaskLock.notifyAll();
	            }

				// wait for task to be complete
				synchronized(_taskCompleteLock) {
					// Only one caller can wait at a time, since it holds this, so the single flag
					// belongs to that caller. Interrupts are ignored and the wait continues.
					while(!_taskComplete) {

						// execute wait here
						try {
							_taskCompleteLock.wait(200);
						}
						catch (InterruptedException ie) {
						}
					}
					// reset task complete
					_taskComplete = false;
				}
	        }
	    }
   }

    /**
     * Enqueue the runnable object at the end of the worker queue and
     * wait for it to be processed
     * If the same runnable object is enqueued multiple times, it is dequeued and processed
     * multiple times in sequence
     */
   void invokeAndWait(RunnableWithExceptions object) throws Exception {
	    if(_thisThread == currentThread()) {
	    	object.run();
	    }
	    else {
	        synchronized (this) {
				Pair pair = new Pair(object, true);

	            // Add the Pair to the end of the worker queue
	            _workerQueue.add(pair);

	            // Notify thread to start running
	            synchronized (_newTaskLock) {
		            _newTaskLock.notifyAll();
	            }

				// wait for task to be complete
				synchronized(_taskCompleteLock) {
					while(!_taskComplete) {

						// execute wait here
						try {
							_taskCompleteLock.wait();
						}
						catch (InterruptedException ie) {
						}
					}
					// reset task complete
					_taskComplete = false;
					
					// throw exception that was raised by task
					if(_exception != null) {
						// The rethrown exception carries the worker's frames followed by the
						// caller's, e.g. 5 worker and 3 caller frames give 8, worker frames first.
						Exception exception = _exception;
						// keep the worker's stack trace and append the caller's, refilled here
						StackTraceElement workerStackTrace[] = exception.getStackTrace();
						// Replaces the trace with the caller's current stack; the worker frames
						// were saved just before.
						exception.fillInStackTrace();
						StackTraceElement callerStackTrace[] = exception.getStackTrace();
						StackTraceElement[] combinedStackTrace = new StackTraceElement [workerStackTrace.length + callerStackTrace.length];
						int i = 0;
						for(;i < workerStackTrace.length; i++)
							combinedStackTrace[i] = workerStackTrace[i];
						for(; i < combinedStackTrace.length; i++)
							combinedStackTrace[i] = callerStackTrace[i - workerStackTrace.length];
						exception.setStackTrace(combinedStackTrace);
						// Cleared before throwing so the next waited task does not rethrow it.
						_exception = null;
						throw exception;
					}
				}
	        }
	    }
   }

    /**
     * The Worker Thread Task Loop
     * Waits for runnables to enter the queue and dispatches them
     */
    @Override
    public void run() {
		// Compared in invokeAndWait to detect calls made from this thread. The loop runs until the
		// WorkerThread is collected, and tasks still queued then are dropped.
		_thisThread = currentThread();

	    // Run until the owning WorkerThread has been collected
        while(!_phantomReference.isEnqueued())
        {
           // Are there any tasks left in the queue?
           while ( _workerQueue.size() > 0 ) {
              // Dequeue the first task
              Pair pair = null;
              // Checked again under the lock because clearPendingTasks may empty the queue after
              // the outer size check.
              synchronized( _workerQueueLock ) {
                  if ( _workerQueue.size() > 0 ) {
                     pair = _workerQueue.remove(0);
                  }
              }
              if ( pair != null ) {

                 // Dispatch/execute the runnable thread
				 Object runnable = pair.getRunnable();
				 boolean waitForTaskToComplete = pair.waitForTaskToComplete();
				 try {
					if(runnable instanceof Runnable) {
						((Runnable)runnable).run();
					}
					else if(runnable instanceof RunnableWithExceptions) {
						try {
							((RunnableWithExceptions)runnable).run();
						} catch(Exception e) {
							// Stored before the completion flag is set under _taskCompleteLock, so
							// the waiting caller sees it. A failure thrown by a plain Runnable is
							// dropped.
							_exception = e;
						}
					}
				 }
				 catch (Throwable t) {
					 // a failing task must not stop the worker loop
				 }

				 // if waiting for task to be complete, notify others that task is complete
				 if(waitForTaskToComplete) {
					 // Set even when the task threw, so the waiting caller always returns.
					 synchronized(_taskCompleteLock) {
						 _taskComplete = true;
						 _taskCompleteLock.notifyAll();
					 }
				 }
              }
           }

	    	// Wait for something to happen...
           synchronized (_newTaskLock) {
					try {
						// The timeout also rechecks the phantom reference at least every 200 ms
						// when no tasks arrive.
						_newTaskLock.wait(200);
					}
					catch (InterruptedException ie) {
					}
           }
        }
    }

	/**
	 * clear the queue of pending tasks that no caller is waiting for
	 */
	void clearPendingTasks() {
		// Uses the same lock as the dequeue in run(), so a clear cannot interleave with a remove.
		synchronized( _workerQueueLock ) {
			synchronized( _workerQueue ) {
				Iterator<Pair> it = _workerQueue.iterator();
				while(it.hasNext()) {
					if(!it.next().waitForTaskToComplete())
						it.remove();
				}
			}
		}
	}
	    
	/**
	 * gets the number of pending tasks in the queue
	 */
	int getNumberOfPendingTasks() {
		synchronized( _workerQueueLock ) {
			return _workerQueue.size();
		}
	}
}
