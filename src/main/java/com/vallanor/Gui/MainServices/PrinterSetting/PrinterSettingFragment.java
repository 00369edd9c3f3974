/*
 * Settings screen for choosing and testing a Bluetooth receipt printer and for two print options.
 * When its view is created it builds a BluetoothConnection and two list adapters. It then reacts
 * to the GuiObservable events the connection sends: paired list loaded, discovery start and stop,
 * device found, pairing progress and pairing success. It observes only between onStart and onStop,
 * and each event is handled on the UI thread by posting to the root view. Test prints run on a
 * worker thread through BlePrinterService, while the printer mode and download-link option are
 * written to Config as soon as they change.
 */
package com.vallanor.Gui.MainServices.PrinterSetting;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Hardware.BlePrinterService;
import com.vallanor.Backend.Hardware.HardwareEventEnum;
import com.vallanor.Backend.Hardware.HardwareObservable;
import com.vallanor.Gui.Common.FragmentEnum;
import com.vallanor.Gui.Common.GuiEvent;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.Common.IFragment;
import com.vallanor.Gui.Common.IPanel;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;
import com.vallanor.R;
import com.vallanor.Util.Common.WorkerThread;
import com.vallanor.Util.Gui.CustomDialog.CustomDialogTypeEnum;
import com.vallanor.Util.Gui.CustomDialog.CustomPopupDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PrinterSettingFragment extends Fragment implements IPanel, IFragment, Observer {
    private BluetoothConnection _bluetoothConnection;
    private PairedListAdapter _pairedListAdapter;
    private ScannedListAdapter _scannedListAdapter;
    private CustomPopupDialog _progressDialog;
    /**
     * Replaced by each LOADED_PAIRED_DEVICE event, so it holds the same list the paired adapter is
     * showing.
     */
    private ArrayList<BluetoothDevice> _pairedList = new ArrayList<>();
    /**
     * Grows as devices are found during discovery and is handed to the scanned adapter when
     * discovery ends; a device is removed again once it pairs.
     */
    private ArrayList<BluetoothDevice> _scannedList = new ArrayList<>();
    private ListView _pairedBluetoothListView, _availableBluetoothListView;
    private TextView _emptyPairedDeviceTxt, _emptyAvailableTxt;
    private Button _scanButton, _stopButton;
    private ProgressBar _scanningAvailableProgress;
    private RadioButton _mode1Rad, _mode2Rad;
    private RadioGroup _modeGroup;
    private CheckBox _qrEnableChk;
    private View _view;
    /**
     * Test prints are handed to this worker through invokeLater so printing does not run on the UI
     * thread.
     */
    private WorkerThread _worker = new WorkerThread("worker");
    /**
     * Null when the no-argument constructor is used; test print errors then only print a stack
     * trace.
     */
    private BaseSettingMenuFragment _parentFragment;

    public PrinterSettingFragment() {

    }

    public PrinterSettingFragment(BaseSettingMenuFragment parentFragment) {
        this._parentFragment = parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.printer_setting_layout, container, false);

        _scanButton = (Button) _view.findViewById(R.id.btnScan);
        _stopButton = (Button) _view.findViewById(R.id.btnStop);
        _pairedBluetoothListView = (ListView) _view.findViewById(R.id.pairedList);
        _emptyPairedDeviceTxt = (TextView) _view.findViewById(R.id.emptyPairedDeviceTxt);
        _availableBluetoothListView = (ListView) _view.findViewById(R.id.availableList);
        _emptyAvailableTxt = (TextView) _view.findViewById(R.id.emptyAvailableDeviceTxt);
        _scanningAvailableProgress = (ProgressBar) _view.findViewById(R.id.scanningAvailableProgress);
        _mode1Rad = (RadioButton) _view.findViewById(R.id.mode1Rad);
        _mode2Rad = (RadioButton) _view.findViewById(R.id.mode2Rad);
        _modeGroup = (RadioGroup) _view.findViewById(R.id.modeGroup);
        _qrEnableChk = (CheckBox) _view.findViewById(R.id.qrEnableChk);
        // A new connection is built on every view creation, and its constructor registers a
        // broadcast receiver right away; onDestroyView unregisters it.
        _bluetoothConnection = new BluetoothConnection(this);
        _pairedListAdapter = new PairedListAdapter(getContext(), _bluetoothConnection);
        _scannedListAdapter = new ScannedListAdapter(getContext());
        _progressDialog = new CustomPopupDialog(getContext(), CustomDialogTypeEnum.LOADING_DIALOG);
        // Stored values are applied before the change listeners below are attached, so restoring
        // the controls does not write the settings back.
        _qrEnableChk.setChecked(Config.getInstance().getBooleanValue(ConfigEnum.PRINT_DOWNLOAD_LINKS));
        // Only the exact value MODE_1 checks the first radio; any other stored value, including
        // one in a different case, selects the second.
        if (Config.getInstance().getStringValue(ConfigEnum.PRINTER_MODE).equals("MODE_1"))
            _mode1Rad.setChecked(true);
        else
            _mode2Rad.setChecked(true);
        _scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Bluetooth off, this asks the system to turn it on and stops here; the user
                // has to press scan again once it is on.
                if (!_bluetoothConnection.checkBluetoothStatus(true))
                    return;
                // Old results are cleared so each discovery starts from an empty list.
                if (_scannedList.size() > 0) {
                    _scannedList.clear();
                    _scannedListAdapter.notifyDataSetChanged();
                }
                _bluetoothConnection.startScanDevice();
            }
        });

        _stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _bluetoothConnection.stopScanDevice();
            }
        });

        _pairedListAdapter.setListener(new PairedListAdapter.OnPairButtonClickListener() {
            @Override
            public void onPairButtonClick(int position) {
                // PRINT_RECEIPT begin and end bracket the test print. The finally block guarantees
                // the end event even when printing throws.
                // The device is taken from the paired list current at the click.
                final BluetoothDevice device = _pairedList.get(position);
                _worker.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HardwareObservable.getInstance().stateChangedBegin(null, HardwareEventEnum.PRINT_RECEIPT);
                            BlePrinterService blePrinterService = new BlePrinterService(getContext());
                            // The test text carries the device name, and the address selects which
                            // printer the service prints to.
                            blePrinterService.print("Test Print(" + device.getName() + ")", device.getAddress(), false);
                        } catch (Exception ex) {
                            if (_parentFragment != null)
                                _parentFragment.handleException(ex);
                            else
                                ex.printStackTrace();
                        } finally {
                            HardwareObservable.getInstance().stateChangedEnd(null, HardwareEventEnum.PRINT_RECEIPT);
                        }
                    }
                });
            }
        });

        _scannedListAdapter.setListener(new ScannedListAdapter.OnPairButtonClickListener() {
            @Override
            public void onPairButtonClick(int position) {
                // The position refers to _scannedList, the list handed to the scanned adapter when
                // discovery finished.
                BluetoothDevice device = _scannedList.get(position);
                _bluetoothConnection.deviceConnection(device);
            }
        });

        _modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's label is stored as the mode, so the first button's text
                // must read MODE_1 for the choice to be restored on the next view creation.
                RadioButton radioButton = (RadioButton) _view.findViewById(checkedId);
                try {
                    Config.getInstance().setValue(ConfigEnum.PRINTER_MODE, radioButton.getText().toString());
                    Config.getInstance().writeSettings();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        _qrEnableChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    Config.getInstance().setBooleanValue(ConfigEnum.PRINT_DOWNLOAD_LINKS, isChecked);
                    Config.getInstance().writeSettings();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        return _view;
    }

    @Override
    public void update(final Observable observable, final Object object) {
        // Events can arrive from the broadcast receiver and from other threads, so handling is
        // posted to the view to run on its UI thread.
        _view.post(new Runnable() {
            @Override
            public void run() {
                if (observable instanceof GuiObservable) {
                    GuiEvent event = (GuiEvent) object;
                    GuiEventEnum eventEnum = (GuiEventEnum) (event.getEventEnum());
                    if (eventEnum.equals(GuiEventEnum.LOADED_PAIRED_DEVICE)) {
                        // The event's list becomes the fragment's paired list, so a later test
                        // print click indexes into exactly what the adapter shows. Setting the
                        // adapter again redraws the rows.
                        _pairedList = (ArrayList<BluetoothDevice>) event.getSource();
                        // The empty-list message is hidden once at least one bonded device is
                        // reported.
                        if (_pairedList.size() > 0) {
                            _emptyPairedDeviceTxt.setVisibility(View.GONE);
                        }
                        _pairedListAdapter.setData(_pairedList);
                        _pairedBluetoothListView.setAdapter(_pairedListAdapter);
                    } else if (eventEnum.equals(GuiEventEnum.START_SCAN_DEVICE)) {
                        // The empty text stays visible while scanning, because results are not
                        // shown until discovery stops.
                        _emptyAvailableTxt.setVisibility(View.VISIBLE);
                        _scanningAvailableProgress.setVisibility(View.VISIBLE);
                        _scanButton.setVisibility(View.GONE);
                        _stopButton.setVisibility(View.VISIBLE);
                    } else if (eventEnum.equals(GuiEventEnum.STOP_SCAN_DEVICE)) {
                        _scanningAvailableProgress.setVisibility(View.GONE);
                        _scanButton.setVisibility(View.VISIBLE);
                        _stopButton.setVisibility(View.GONE);
                        // With no devices found, the empty text stays visible.
                        if (_scannedList.size() > 0) {
                            _emptyAvailableTxt.setVisibility(View.GONE);
                            _scannedListAdapter.setData(_scannedList);
                            _availableBluetoothListView.setAdapter(_scannedListAdapter);
                        }
                    } else if (eventEnum.equals(GuiEventEnum.FOUND_SCANNED_DEVICE)) {
                        BluetoothDevice device = (BluetoothDevice) event.getSource();

                        boolean isExist = false;
                        // Addresses are compared ignoring case, so 0a:1b:2c:3d:4e:5f and
                        // 0A:1B:2C:3D:4E:5F count as one device, and repeated ACTION_FOUND
                        // broadcasts add it only once.
                        for (int i = 0; i < _scannedList.size(); i++) {
                            if (_scannedList.get(i).getAddress().toUpperCase().equals(device.getAddress().toUpperCase())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            // Found devices are only collected here; the adapter receives them
                            // when STOP_SCAN_DEVICE arrives.
                            _scannedList.add(device);
                        }
                    } else if (eventEnum.equals(GuiEventEnum.RELOAD_SCANNED_LIST)) {
                        BluetoothDevice device = (BluetoothDevice) event.getSource();
                        // Removes the newly paired device from the available list so it appears
                        // only under paired devices, which loadPairedDevice refreshed just before
                        // this event.
                        int index = -1;
                        for (int i = 0; i < _scannedList.size(); i++) {
                            if (_scannedList.get(i).getAddress().equalsIgnoreCase(device.getAddress())) {
                                index = i;
                                break;
                            }
                        }
                        if (index > -1) {
                            _scannedList.remove(index);
                            _scannedListAdapter.notifyDataSetChanged();
                        }
                    } else if (eventEnum.equals(GuiEventEnum.BLE_CONNECTION_START)) {
                        // Shown for the pairing attempt started by deviceConnection, and dismissed
                        // by BLE_CONNECTION_END on either success or failure.
                        _progressDialog.show();
                    } else if (eventEnum.equals(GuiEventEnum.BLE_CONNECTION_END)) {
                        _progressDialog.dismiss();
                    }
                }

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, events from the connection are no longer received, and discovery is
        // cancelled so it does not keep running while the screen is hidden.
        GuiObservable.getInstance().deleteObserver(this);
        _bluetoothConnection.stopScanDevice();
    }

    @Override
    public void onDestroyView() {
        // Each view creation registers a new receiver through BluetoothConnection; this one goes with its view.
        _bluetoothConnection.onStop();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        GuiObservable.getInstance().addObserver(this);
        // The paired list is loaded here only if Bluetooth is already on; otherwise the receiver's
        // STATE_ON handling loads it once Bluetooth comes on.
        if (_bluetoothConnection.checkBluetoothStatus(false)) {
            _bluetoothConnection.loadPairedDevice();
        }
    }

    @Override
    public FragmentEnum getEnumProperty() {
        return SettingMenuFragmentEnum.PRINTER_SETTING_FRAGMENT;
    }

    @Override
    public boolean isOpenAllowed() {
        // This screen never blocks opening or closing.
        return true;
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }
}
