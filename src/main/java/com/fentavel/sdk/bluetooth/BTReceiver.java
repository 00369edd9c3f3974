/*
 * Listens for Bluetooth discovery, found-device and pairing-request broadcasts. It bonds with
 * devices that the listener accepts as readers and hands each ready device to
 * BluetoothListener.startedConnect. registerReceiver turns the adapter on, saving its prior state
 * through BTUtils, and registers only once; unregisterReceiver undoes both, so the two are meant
 * to be called as a pair. needsPin decides whether startedConnect fires right after createBond
 * succeeds or only after the pairing request is answered with pwd through BTUtils.setPin. Each
 * listener callback is skipped while no listener is set.
 */
package com.fentavel.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.fentavel.sdk.util.LogUtils;

public class BTReceiver extends BroadcastReceiver{
	private final static String TAG = "BTReceiver";
	private BluetoothListener mListener;
	private Context context;
	/**
	 * Guards against registering twice; it is set only after registerReceiver succeeds and cleared
	 * before unregistering.
	 */
	private boolean isRegister = false;

	private String pwd;
	/**
	 * When true, connecting an unbonded device waits until ACTION_PAIRING_REQUEST is answered with
	 * pwd; when false, startedConnect follows createBond directly.
	 */
	private boolean needsPin;

	public BTReceiver(Context context,BluetoothListener mListener){
		this.context = context;
		this.pwd = null;
		this.needsPin = false;
		this.mListener = mListener;
	}
	
	/**
	 * This constructor sets needsPin to true, so unbonded devices reach startedConnect only from
	 * the pairing-request branch.
	 */
	public BTReceiver(Context context, String pwd, BluetoothListener mListener){
		this.context = context;
		this.pwd = pwd;
		this.needsPin = true;
		this.mListener = mListener;
	}
	
	public void addBluetoothListener(BluetoothListener mListener) {
		this.mListener = mListener;
	}

	public void registerReceiver(){
		// The adapter state is backed up and the adapter enabled on every call, even when already
		// registered, while unregisterReceiver restores it only once.
		BTUtils.backupEnabled();
		BTUtils.enable();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		if (!isRegister){
			this.context.registerReceiver(this, filter);
			isRegister = true;
		}
	}
	
	public void unregisterReceiver(){
		try {
			if (isRegister){
				// The flag is cleared before unregistering, so a throwing unregisterReceiver still
				// leaves it false and later calls skip the block.
				isRegister = false;
				this.context.unregisterReceiver(this);
				BTUtils.restoreEnabled();
			}
		} catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
		}
	}

	public void setNeedsPin(boolean flag) {
		this.needsPin = flag;
	}

	public boolean isNeedsPin() {
		return this.needsPin;
	}
	
	public void start(){
		BTUtils.startDiscovery();
	}
	
	public void stopDiscovery() {
		BTUtils.cancelDiscovery();
	}
	
	/**
	 * 	设备绑定
	 * @param device
	 */
	public void bondDevice(BluetoothDevice device) {
		// Only BOND_NONE and BOND_BONDED are handled; a device still in BOND_BONDING gets no
		// action.
		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			boolean ok = BTUtils.createBond(device);
			if(ok){
				LogUtils.d(TAG, "CreateBond: " + device.getName() + " " + ok);
				// With needsPin set, startedConnect comes later from the pairing-request branch
				// once setPin succeeds.
				if(!needsPin){
					if (mListener != null) {
						mListener.startedConnect(device);
					}
				}
			}else{
				LogUtils.d(TAG, "CreateBond failed!");
			}	
		}else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			if (mListener != null) {
				mListener.startedConnect(device);
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		LogUtils.d(TAG, "onReceive action:  " + action);
		
		// Each found device is offered to mListener.isReader, and only accepted devices are bonded
		// or connected. Discovery is cancelled before startedConnect so the scan stops once a
		// reader is chosen.
		if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)) {
			BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			LogUtils.d(TAG, "Bluetooth device: " + bluetoothDevice.getName() + " state: " + bluetoothDevice.getBondState());
			if(mListener != null && mListener.isReader(bluetoothDevice)) {
				if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					boolean ok = BTUtils.createBond(bluetoothDevice);
					if(ok){
						LogUtils.d(TAG, "CreateBond: " + bluetoothDevice.getName() + " " + ok);
						if(!needsPin){
							BTUtils.cancelDiscovery();
							mListener.startedConnect(bluetoothDevice);
						}
					}else{
						LogUtils.d(TAG, "CreateBond failed!");
					}	
				} else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
					BTUtils.cancelDiscovery();
					mListener.startedConnect(bluetoothDevice);
				}
			}
			
		} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equalsIgnoreCase(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// pwd is passed as it stands. On success discovery stops and the device goes to
			// startedConnect, completing the path that bondDevice or the ACTION_FOUND branch left
			// pending when needsPin is set.
			boolean pinSet = BTUtils.setPin(device, pwd);
			if(!pinSet){
				LogUtils.d(TAG, "Bond failed!");
			}else{
				LogUtils.d(TAG, "Bonded: " + device.getName());
				BTUtils.cancelDiscovery();
				if(mListener != null){
					mListener.startedConnect(device);
				}
			}
			
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equalsIgnoreCase(action)) {
			LogUtils.d(TAG, "Started Discovery");
			if(mListener != null){
				mListener.startedDiscovery();
			}
			
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action)) {
			LogUtils.d(TAG, "Finished Discovery");
			if(mListener != null){
				mListener.finishedDiscovery();
			}
		}
	}
}
