/*
 * Activates a barcode decoding library for this device and chooses which code formats it decodes.
 * A singleton holds the context, app id, device id, server URL and format list, and the chained
 * setters change these. activeBarcode checks activation: if the library is already active, it
 * applies the format list and reports true. Otherwise initcode queries the server and, when
 * availableNum exceeds 1, starts the library's activation, relaying its callbacks and reporting
 * the outcome through initSync. Both HTTP requests run synchronously on the caller's thread.
 */
package com.zalbevan.scan;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.symefen.codelib.alert.LicenseConfig;
import com.symefen.codelib.decoder.CodeUtils;
import com.symefen.codelib.decoder.IActivateListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtils {

	private static SDKUtils sdkUtils;
	// The system property points the activation server elsewhere (the stand-in on this machine)
	private static final String ACTIVATION_URL = System.getProperty("zalbevan.activation.url",
			"http://activation.example:7099/pay/tms/qrscan/validate.json");
	private String url = ACTIVATION_URL;
	private String appID;

	private static final int SUCCESS = 0;
	private static final int SYNC_INFO = 1;
	private static final int NO_COUNT = 2;
	private static final int ERROR = 3;
	private static final int MSG_ACTIVE = 4;
	private String deviceId;

	private Context mcontext;

	private SDKUtils(Context context, String appID) {
		this.mcontext = context;
		this.appID = appID;
		// Copies the defaults into an ArrayList because Arrays.asList is fixed-size, and the clear
		// and add calls would throw on it. mDefCodeList is already filled here, as field
		// initializers run before the constructor body.
		mCodeList = new ArrayList<Integer>(Arrays.asList(mDefCodeList));
	}

	/**
	 * Only the first call's context and appID are used; later calls return the existing instance
	 * and ignore both, so setAppId is how the id changes afterwards.
	 */
	public static SDKUtils getInstance(Context context, String appID) {
		// double check instance
		if (sdkUtils == null) {
			synchronized (SDKUtils.class) {
				if (sdkUtils == null)
					sdkUtils = new SDKUtils(context, appID);
			}
		}
		return sdkUtils;
	}

	public SDKUtils setAppId(String appId) {
		this.appID = appId;
		return this;
	}

	public SDKUtils setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public SDKUtils setActivatedUrl(String url) {
		this.url = url;
		return this;
	}

	/**
	 * The list is cleared first, so a null argument throws from addAll and leaves the list empty.
	 */
	public SDKUtils setCodeFormat(List<Integer> codeFormat) {
		mCodeList.clear();
		mCodeList.addAll(codeFormat);
		return this;
	}

	/**
	 * Skips duplicates: adding 5 to the defaults leaves the list unchanged.
	 */
	public SDKUtils addCodeFormat(Integer format) {
		if (!mCodeList.contains(format))
			mCodeList.add(format);
		return this;
	}

	public static void showLog(boolean isLogEnabled) {
		LicenseConfig.setDebug(isLogEnabled);
	}

	/**
	 * 激活条码识别功能
	 * 
	 * 
	 * @param listener
	 *            激活状态回调见{@link OnActivateListener}
	 */
	public void activeBarcode(final OnActivateListener listener) {
		CodeUtils.setLicPathName("/mnt/sdcard/apklic/", "test");
		CodeUtils codeUtils = new CodeUtils(mcontext);
		if (!codeUtils.isBarcodeActivated()) {
			initcode(codeUtils, listener);
		} else {
			configBarcode();
			if (listener != null) {
				listener.onActivateState(true);
			}
		}
	}

	private void initcode(CodeUtils codeUtils, final OnActivateListener listener) {
		// ANDROID_ID is read only if no device id was set, and the value is kept for the initSync
		// request.
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(mcontext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		try {
			if (url == null) {
				url = ACTIVATION_URL;
			}

			String path = url + "?appId=" + appID + "&deviceId=" + deviceId;
			URL url = new URL(path);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			int code = urlConnection.getResponseCode();
			// Any other status code, or a reply without availableNum, produces no listener
			// callback.
			if (code == 200) {
				// 获取返回的数据
				String result = StreamTools.readStream(urlConnection
						.getInputStream());
				Log.e("req result", result);
				try {
					JSONObject jobj = new JSONObject(result);
					if (jobj.has("availableNum")) {
						// A non-numeric value throws NumberFormatException, which the
						// JSONException catch does not take, so it reaches the outer catch and is
						// reported as ERROR.
						int num = Integer.parseInt(jobj
								.optString("availableNum"));
						// A count of 1 or less skips activation: availableNum "1" reports
						// NO_COUNT, then false.
						if (num > 1) {
							codeUtils
									.tryActivateBarcode(new IActivateListener() {

										@Override
										public void onActivateState(
												boolean activateState) {
											if (activateState) {
												// Formats are applied before the listener hears
												// true, so they are already in effect when it
												// reacts.
												configBarcode();
											}
											if (listener != null) {
												listener.onActivateState(activateState);
											}

										}

										@Override
										public void onActivateResult(
												int result, String desc) {
											// The status sent to the server is "1" only for result
											// 100 and "2" otherwise; result 7 sends
											// activateStatus=2&activateDesc=7.
											String status = "1";
											if (result != 100) {
												status = "2";
											}
											if (listener != null) {
												listener.onActivateResult(
														result, desc);
											}
											initSync(status, result + "",
													listener);
										}

										@Override
										public void onActivateProcess(
												String info) {
											if (listener != null) {

												listener.onActivateProcess(info);
											}
										}
									});
						} else {
							if (listener != null) {
								listener.onActivateResult(NO_COUNT,
										"This id has no count");

								listener.onActivateState(false);
							}
						}
					}
					String rspmsg = "";
					if (jobj.has("rspmsg")) {
						rspmsg = jobj.optString("rspmsg");
					}
					if (jobj.has("activateStatus")) {
						// 设备是否激活
						String status = jobj.optString("activateStatus");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onActivateResult(ERROR, e.getMessage());
			}
			e.printStackTrace();
		}
	}

	/**
	 * Reports the activation outcome to the same URL with two extra parameters. The reply is only
	 * logged, and only an exception reaches the listener, as ERROR.
	 */
	private void initSync(String status, String info, OnActivateListener listener) {
		try {
			if (url == null) {
				url = ACTIVATION_URL;
			}

			String path = url + "?appId=" + appID + "&deviceId=" + deviceId
					+ "&activateStatus=" + status + "&activateDesc=" + info;
			URL url = new URL(path);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			int code = urlConnection.getResponseCode();
			if (code == 200) {
				// 获取返回的数据
				String result = StreamTools.readStream(urlConnection
						.getInputStream());
				Log.e("Sync result", result);
				try {
					JSONObject jobj = new JSONObject(result);
					String rspcod = "";
					if (jobj.has("rspcod")) {
						rspcod = jobj.optString("rspcod");
					}
					String rspmsg = "";
					if (jobj.has("rspmsg")) {
						rspmsg = jobj.optString("rspmsg");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onActivateResult(ERROR, e.getMessage());
			}
			e.printStackTrace();
		}
	}

	/**
	 * 配置条码识别类型
	 */
	private void configBarcode() {
		// Disables every format, then enables each listed one, so an empty list leaves none
		// enabled.
		CodeUtils codeUtils = new CodeUtils(mcontext);
		codeUtils.enableAllFormats(false);
		for (Integer format : mCodeList) {
			codeUtils.enableCodeFormat(format);
		}
	}

	private List<Integer> mCodeList;
	private Integer[] mDefCodeList = { 0, 1, 5, 6, 17, 19, 18 };
}
