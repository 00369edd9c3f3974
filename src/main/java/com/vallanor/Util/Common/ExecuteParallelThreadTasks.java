package com.vallanor.Util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a group of ThreadTasks in parallel and waits for all of them. The first failure reported
 * by a task is rethrown once every task has ended; the results stay readable through each task's
 * get().
 */
public class ExecuteParallelThreadTasks {

	private List<ThreadTask<?>> _tasks = new ArrayList<>();
	/**
	 * First failure reported by a task, null while all succeed.
	 */
	private Throwable _exception;

	public ExecuteParallelThreadTasks() {
	}

	public void addTask(ThreadTask<?> task) {
		task.setExecuteParallelThreadTask(this);
		_tasks.add(task);
	}

	/**
	 * Called by a task whose executeTask failed. Only the first failure is kept.
	 */
	synchronized void setException(Throwable exception) {
		if (_exception == null) {
			_exception = exception;
		}
	}

	public synchronized Throwable getException() {
		return _exception;
	}

	/**
	 * Starts every task on its own thread and blocks until all have finished.
	 */
	public void execute() throws Exception {
		synchronized (this) {
			_exception = null;
		}
		if (_tasks.isEmpty()) {
			return;
		}
		ExecutorService executor = Executors.newFixedThreadPool(_tasks.size());
		try {
			List<Future<?>> futures = new ArrayList<>();
			for (ThreadTask<?> task : _tasks) {
				futures.add(executor.submit(task));
			}
			for (Future<?> future : futures) {
				try {
					future.get();
				} catch (Exception e) {
					// The cause is already recorded through setException.
				}
			}
		} finally {
			executor.shutdownNow();
		}

		Throwable failure = getException();
		if (failure instanceof Exception) {
			throw (Exception) failure;
		}
		if (failure instanceof Error) {
			throw (Error) failure;
		}
		if (failure != null) {
			throw new Exception(failure);
		}
	}
}
