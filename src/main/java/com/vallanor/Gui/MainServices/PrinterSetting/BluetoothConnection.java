/*
 * Wraps the phone's Bluetooth adapter for the printer settings screen. It lists bonded devices,
 * runs discovery, starts pairing, and turns system Bluetooth broadcasts into GuiObservable events.
 * The constructor registers one receiver against the owning fragment's context. That receiver
 * forwards discovery start and finish, newly found unbonded named devices, and the end of each
 * bonding attempt. Results are not returned to callers but sent as GuiEventEnum events, so the
 * fragment only sees them while it is registered as an observer. The adapter and socket fields are
 * static, so all instances share the adapter set by the latest fragment-based constructor.
 */
package com.vallanor.Gui.MainServices.PrinterSetting;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class BluetoothConnection {
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static, so each instance built with a fragment replaces it for all instances; the
     * no-argument constructor leaves it unchanged.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothSocket mBluetoothSocket;
    private PrinterSettingFragment _parentFragment;

    /**
     * Stays null for instances from the no-argument constructor, which keeps onStart from
     * registering the receiver for them.
     */
    private IntentFilter filter = null;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            try {

                action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // Only the STATE_ON case acts; other states, and the ERROR default used when
                    // the extra is missing, fall through the switch without effect.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_ON:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The permission prompts fire only when all three location
                                // permissions are denied; if any one is granted, nothing is
                                // requested. The paired list loads right after in either case,
                                // without waiting for the permission result.
                                if ((_parentFragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                                        && (_parentFragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                                        && (_parentFragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                                    _parentFragment.requestPermissions(
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                                    _parentFragment.requestPermissions(
                                            new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_CODE);
                                }
                            }
                            loadPairedDevice();
                            break;
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    GuiObservable.getInstance().stateChanged(null, GuiEventEnum.START_SCAN_DEVICE);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    GuiObservable.getInstance().stateChanged(null, GuiEventEnum.STOP_SCAN_DEVICE);
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Bonded devices are left out because they already appear in the paired list,
                    // and devices that report no name are skipped.
                    if (!(device.getBondState() == BluetoothDevice.BOND_BONDED) && device.getName() != null) {
                        GuiObservable.getInstance().stateChanged(device, GuiEventEnum.FOUND_SCANNED_DEVICE);
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                    // Only transitions leaving BONDING count as a finished pairing attempt:
                    // BONDING to BONDED passes true, and BONDING to NONE passes false. Both still
                    // close the progress dialog in bluetoothDonePairing.
                    if (prevState == (BluetoothDevice.BOND_BONDING)) {
                        final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        bluetoothDonePairing(state == (BluetoothDevice.BOND_BONDED), bluetoothDevice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while handling a broadcast shows its message and cancels any running
                // discovery, so the scan stops.
                Toast.makeText(_parentFragment.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                stopScanDevice();
            }
        }
    };

    public BluetoothConnection() {

    }

    public BluetoothConnection(PrinterSettingFragment parentFragment) {

        this._parentFragment = parentFragment;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // Registration happens at construction, so the receiver lives from view creation until the
        // fragment calls onStop of this class.
        _parentFragment.getContext().registerReceiver(mReceiver, filter);

    }

    /**
     * Returns true only when the adapter is enabled. If isAllowToUpdateBtStatus is true and
     * Bluetooth is off, it also asks the system to enable it through the fragment with request
     * code 1000. It still returns false in that case, so the caller's action does not proceed
     * until it is tried again.
     */
    public boolean checkBluetoothStatus(boolean isAllowToUpdateBtStatus) {

        if (!mBluetoothAdapter.isEnabled()) {
            if (isAllowToUpdateBtStatus) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                _parentFragment.startActivityForResult(enableBtIntent, 1000);
            }
            return false;
        }
        return true;
    }


    public void loadPairedDevice() {
        ArrayList<BluetoothDevice> pairedList = new ArrayList<BluetoothDevice>();

        // The bonded set is copied into a new list. An empty set still posts an empty list, so
        // observers always get a LOADED_PAIRED_DEVICE event.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                pairedList.add(device);
            }
        }

        GuiObservable.getInstance().stateChanged(pairedList, GuiEventEnum.LOADED_PAIRED_DEVICE);
    }

    /**
     * Starts pairing. BLE_CONNECTION_START shows the progress dialog. If createBond starts a bond,
     * the dialog stays open until the bond broadcast calls bluetoothDonePairing. Any exception
     * here closes it at once and shows the message.
     */
    public void deviceConnection(BluetoothDevice device) {
        try {
            GuiObservable.getInstance().stateChanged(null, GuiEventEnum.BLE_CONNECTION_START);
            if (!checkBluetoothStatus(false)) {
                throw new Exception("Please switch on BLUETOOTH to connect");
            }
            if (!BluetoothAdapter.checkBluetoothAddress(device.getAddress()))
                throw new Exception("Invalid device");
            // createBond is invoked reflectively
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            // Any result other than Boolean.TRUE, including null, counts as failure and goes to
            // the catch, which closes the dialog at once.
            if (!Boolean.TRUE.equals(method.invoke(device, (Object[]) null)))
                throw new Exception("Unable to start pairing");
        } catch (Exception e) {
            GuiObservable.getInstance().stateChanged(null, GuiEventEnum.BLE_CONNECTION_END);
            Toast.makeText(_parentFragment.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only on success does it reload the paired list and ask the fragment to drop the device from
     * the scanned list. BLE_CONNECTION_END is posted in every case, including after a caught
     * exception.
     */
    public void bluetoothDonePairing(boolean status, BluetoothDevice device) {
        try {
            if (status) {
                loadPairedDevice();
                GuiObservable.getInstance().stateChanged(device, GuiEventEnum.RELOAD_SCANNED_LIST);
            }
        } catch (Exception e) {
            Toast.makeText(_parentFragment.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        GuiObservable.getInstance().stateChanged(null, GuiEventEnum.BLE_CONNECTION_END);
    }

    public void startScanDevice() {
        mBluetoothAdapter.startDiscovery();
    }

    public void stopScanDevice() {
        mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * Re-registers the receiver only for instances built with a fragment, since only those have a
     * filter.
     */
    public void onStart() {
        loadPairedDevice();

        if (filter != null)
            _parentFragment.getContext().registerReceiver(mReceiver, filter);
    }

    public void onStop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is shown as a message instead of propagating.
            _parentFragment.getContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            Toast.makeText(_parentFragment.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
