package com.vallanor.Util.Common;

/**
 * A version of <code>Runnable</code> that can throw checked exceptions.
 * 
 */
public interface RunnableWithExceptions
{
	/**
	 * <p>
	 * Execute the required code thanks to the method <code>run()</code>.
	 * </p>
	 */
	public void run() throws Exception;
}
