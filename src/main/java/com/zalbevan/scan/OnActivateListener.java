package com.zalbevan.scan;

public interface OnActivateListener {

	public void onActivateState(boolean state);

	/**
	 * @param status
	 *            激活状态
	 */
	public void onActivateProcess(String status);

	/**
	 * @param status
	 *            激活返回码
	 * @param message
	 *            激活信息
	 */
	public void onActivateResult(int status, String message);

}
