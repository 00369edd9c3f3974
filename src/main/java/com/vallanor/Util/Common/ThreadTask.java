package com.vallanor.Util.Common;

import java.util.concurrent.Callable;

/**
 *
 * Allows tasks to be run in parallel and return a result T
 * 
 */

public abstract class ThreadTask<T> implements Callable<T> {
    
	private String _name;	
	/**
	 * Null until executeTask returns.
	 */
	T _result;
	private ExecuteParallelThreadTasks _executeParallelThreadTasks;
	
	/**
	 * Constructor
	 */
	public ThreadTask(String name) {
		super();
		_name = name;
	}

	/**
	 * Retrieves the ThreadTask's name
	 */
	public String getName() {
		return _name;
	}
	
	/**
	 * set reference to ExecuteParallelThreadTasks
	 */
	void setExecuteParallelThreadTask(ExecuteParallelThreadTasks executeParallelThreadTasks) {
		_executeParallelThreadTasks = executeParallelThreadTasks;
	}
	
	/**
	 * runs the task, reporting any failure to ExecuteParallelThreadTasks
	 */
	@Override
	public T call() throws Exception {
		try {
			_result = executeTask();
		} catch (Throwable e) {
			// setExecuteParallelThreadTask must have been called before call runs. The failure is
			// reported before it is rethrown.
			_executeParallelThreadTasks.setException(e);
			// Errors and Exceptions are rethrown unchanged. Any other Throwable is only reported,
			// and call returns _result.
			if(e instanceof Error)
				throw (Error)e;
			if(e instanceof Exception)
				throw (Exception)e;
		}
		return _result;
	}
	
	/**
	 * get the result of executed task
	 */
	public T get() {
		return _result;
	}
	

	/**
	 * check for cancellation of task. If cancelled, throw an exception
	 */
	protected void cancel() throws Exception {
	}

	/**
	 * clear existing request to cancel task
	 */
	protected void clearCancel() {
	}

	/**
	 * execute the task
	 */
	protected abstract T executeTask() throws Exception;
}
