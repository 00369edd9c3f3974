/*
 * Supports license handling: it checks that the device identifiers licensing needs are present,
 * and writes received license bytes either to a license file or to a private app file. It also
 * keeps a remaining-days count in shared preferences and broadcasts update results and messages.
 * The first constructor call stores the context in a static field that the broadcast, preference,
 * network and file methods use, so an instance must exist before those are called. Paths and names
 * come from LicenseConfig, and LicenseManager supplies the demo-package check and the Android id,
 * IMEI and MAC.
 */
package com.symefen.codelib.alert;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LicenseChecker {

	public static final Boolean DEBUG = Boolean.valueOf(false);
	/**
	 * Set only by the first constructor; later contexts are ignored.
	 */
	private static Context appContext = null;

	public LicenseChecker(Context context) {
		if (appContext == null) {
			appContext = context;
		}
	}

	/**
	 * dir.mkdir creates only the last directory level, and the file path joins dirName and fName
	 * directly, so dirName must end with a separator; failures are only logged and the File is
	 * still returned.
	 */
	private static File createFile(String dirName, String fName) {
		File file = null;
		try {
			File dir = new File(dirName);
			if (!dir.exists()) {
				dir.mkdir();
			}
			file = new File(dirName + fName);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	// pos 1 writes after the first 64 bytes, pos 0 from the start of the file
	private static boolean writeFile(byte[] fbuffer, String dirName,
			String fName, int pos) {
		createFile(dirName, fName);
		String name = dirName + fName;
		try {
			// Checked again because createFile swallows its errors; mkdirs here creates any
			// missing parent levels.
			File f = new File(name);
			if (!f.exists()) {
				LicenseConfig.logDebug("Create the file:" + name);
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			// rw mode writes over existing bytes without truncating, so a longer older file keeps
			// its tail; a pos other than 0 or 1 writes nothing yet still returns true.
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			if (pos == 1) {
				raf.seek(64L);
				raf.write(fbuffer);
			}
			if (pos == 0) {
				raf.write(fbuffer);
			}
			raf.close();
			return true;
		} catch (Exception e) {
			LicenseConfig.logError("Error on write File:" + e);
		}
		return false;
	}

	public static String getSerialNumber() {
		String serialNumber = Build.SERIAL;
		// Null becomes an empty string, which validateDevice treats as missing.
		serialNumber = serialNumber == null ? "" : serialNumber;
		return serialNumber;
	}

	public static boolean writeLic(byte[] fbuffer) {
		String dirName = LicenseConfig.getLicPath();
		String fName = LicenseConfig.getLicName();
		return writeFile(fbuffer, dirName, fName, 0);
	}

	/**
	 * Receivers of the com.symefen.update action read the code from the result extra;
	 * broadcastMessage uses the same action with result 0.
	 */
	public void sendUpdateResult(int errorCode) {
		Intent mIntent = new Intent("com.symefen.update");
		mIntent.putExtra("result", errorCode);
		appContext.sendBroadcast(mIntent);
	}

	/**
	 * Stores the current time with the day count that checkExpiry reads; a valueStr that is not an
	 * integer throws before commit, so nothing is saved.
	 */
	public void saveRemain(Context context, String valueStr) {
		try {
			SharedPreferences pref = appContext.getSharedPreferences(
					"database", 4);
			SharedPreferences.Editor edit = pref.edit();
			edit.putLong("date", System.currentTimeMillis());
			edit.putInt("remain", Integer.parseInt(valueStr));
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void broadcastMessage(String msg) {
		Intent mIntent = new Intent("com.symefen.update");
		mIntent.putExtra("msgStr", msg);
		mIntent.putExtra("result", 0);
		appContext.sendBroadcast(mIntent);
	}

	/**
	 * Returns false when there is no active network or the lookup throws.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager ConnMgr;
		try {
			ConnMgr = (ConnectivityManager) appContext
					.getSystemService("connectivity");
			NetworkInfo ActNetInfo = ConnMgr.getActiveNetworkInfo();
			if (ActNetInfo != null)
				return ActNetInfo.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Returns false and marks the update as expired once the stored number of days has passed
	public boolean checkExpiry(Context context) {
		SharedPreferences pref = context.getSharedPreferences("database", 4);
		Long oldTime = Long.valueOf(pref.getLong("date", 0));
		int remain = pref.getInt("remain", 0);
		// A stored date of 0 means no time has been recorded, which counts as not expired.
		if (oldTime.longValue() == 0) {
			return true;
		}
		try {
			Long curTime = Long.valueOf(System.currentTimeMillis());
			// Whole days elapsed, as 86400000 ms is one day. Example: saved with remain 10 and
			// checked 3.5 days later, days is 3, the toast shows 7 remaining and the method
			// returns true.
			long days = Long.valueOf((curTime.longValue() - oldTime
					.longValue()) / 86400000);
			if ((days < remain) && (days >= 0) && curTime > oldTime) {
				Toast.makeText(context,
						"remaining " + (remain - days) + "days",
						Toast.LENGTH_LONG).show();
				return true;
			}
			// Reached when the days have run out or the clock is at or before the saved time: the
			// date is reset and the private file is overwritten with the expired marker.
			SharedPreferences.Editor edit = pref.edit();
			edit.putLong("date", 0);
			edit.commit();
			markExpired();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean saveLicense(byte[] fileBuffer) {
		LicenseConfig.logDebug("write len " + fileBuffer.length);
		// Demo packages keep the license in the private file; others write it 64 bytes into the
		// license file.
		if (LicenseManager.isDemoPackage()) {
			return saveFile(fileBuffer);
		}
		return writeFile(fileBuffer, LicenseConfig.getLicPath(),
				LicenseConfig.getLicName(), 1);
	}

	/**
	 * Checks run in order and the first missing value decides the code: 18 for manufacturer,
	 * model, serial or package name, 17 for Android id, 15 for IMEI, 22 for an IMEI not 14 or 15
	 * characters long, 16 for MAC, and 0 when all pass.
	 */
	public int validateDevice() {
		LicenseManager mg = LicenseManager.getInstance(appContext);
		// model holds the manufacturer and deviceId holds the model string.
		String model = Build.MANUFACTURER;
		String deviceId = Build.MODEL;
		String androidID = mg.getAndroidId();
		String serialNo = getSerialNumber();
		String IMEINo = mg.getImei();
		String packageStr = appContext.getPackageName();
		String macStr = mg.getMac();

		if (TextUtils.isEmpty(model)) {
			LicenseConfig.logError("minf is null");
			return 18;
		}
		if (TextUtils.isEmpty(deviceId)) {
			LicenseConfig.logError("model is null");
			return 18;
		}
		// The literal text "null" counts as missing, as does a serial of "0".
		if (TextUtils.isEmpty(androidID) || "null".equalsIgnoreCase(androidID)) {
			LicenseConfig.logError("dvid is null");
			return 17;
		}
		if ((TextUtils.isEmpty(serialNo)) || ("0".equalsIgnoreCase(serialNo))) {
			LicenseConfig.logError("sn is null");
			return 18;
		}
		if (TextUtils.isEmpty(IMEINo) || "null".equalsIgnoreCase(IMEINo)) {
			LicenseConfig.logError("imei is null");
			return 15;
		}
		if (IMEINo.length() < 14 || IMEINo.length() > 15) {
			LicenseConfig.logError("imei length is wrong " + IMEINo.length());
			return 22;
		}
		if (TextUtils.isEmpty(packageStr)) {
			LicenseConfig.logError("id is null");
			return 18;
		}
		if (TextUtils.isEmpty(macStr) || "null".equalsIgnoreCase(macStr)) {
			LicenseConfig.logError("mac is null");
			return 16;
		}

		return 0;
	}

	public boolean saveFile(byte[] Buffer) {
		try {
			// Mode 0 replaces any earlier content, including the marker written by markExpired.
			FileOutputStream fout = appContext.openFileOutput(".update.dat", 0);
			fout.write(Buffer);
			fout.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean markExpired() {
		try {
			FileOutputStream fout = appContext.openFileOutput(".update.dat", 0);
			// Overwrites whatever saveFile stored in the same file.
			byte[] expiryFlag = "expired".getBytes();
			fout.write(expiryFlag);
			fout.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
