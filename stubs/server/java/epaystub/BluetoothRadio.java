package epaystub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the phone's Bluetooth stack where Robolectric's Bluetooth shadows stop, with the
 * BluetoothPrinter and BluetoothPosDevice stand-ins as the devices in range: discovery broadcasts what is in
 * range (ACTION_FOUND) and ends after 12 s or when cancelled, createBond pairs with a device in range (the bond
 * broadcasts, then the adapter's bonded devices), the hidden createRfcommSocket(channel) gives a socket whose
 * output the printer at that address reads, and createRfcommSocketToServiceRecord(serial port profile) one
 * linked both ways to the POS device at that address (connect fails as on a phone when no such device is in
 * range there).
 * Every test gets these shadows (src/test/resources/robolectric.properties).
 */
public final class BluetoothRadio {
    /** How long a discovery runs, as Android's inquiry does. */
    public static final long DISCOVERY_MILLIS = 12000;

    private BluetoothRadio() {
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @RealObject
        private BluetoothAdapter _adapter;
        private int _discovery;

        @Implementation
        @Override
        protected boolean startDiscovery() {
            if (!isEnabled() || isDiscovering()) {
                return false;
            }
            super.startDiscovery();
            final int discovery = ++_discovery;
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            for (BluetoothPrinter printer : BluetoothPrinter.inRange()) {
                found(printer.name(), printer.address());
            }
            for (BluetoothPosDevice pos : BluetoothPosDevice.inRange()) {
                found(pos.name(), pos.address());
            }
            main().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (discovery == _discovery) {
                        cancelDiscovery();
                    }
                }
            }, DISCOVERY_MILLIS);
            return true;
        }

        @Implementation
        @Override
        protected boolean cancelDiscovery() {
            if (!isDiscovering()) {
                return true;
            }
            super.cancelDiscovery();
            _discovery++;
            broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            return true;
        }

        private void found(String name, String address) {
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device(name, address))
                    .putExtra(BluetoothDevice.EXTRA_NAME, name));
        }

        /** The phone's record of a device in range, named as the device announces itself. */
        BluetoothDevice device(String name, String address) {
            BluetoothDevice device = _adapter.getRemoteDevice(address);
            ShadowBluetoothDevice shadow = Shadow.extract(device);
            shadow.setName(name);
            return device;
        }

        /** Pairs the phone with the printer at once, as when it was paired before the app ran. */
        public static BluetoothDevice bond(BluetoothPrinter printer) {
            return bond(printer.name(), printer.address());
        }

        /** Pairs the phone with the POS device at once, as when it was paired before the app ran. */
        public static BluetoothDevice bond(BluetoothPosDevice pos) {
            return bond(pos.name(), pos.address());
        }

        private static BluetoothDevice bond(String name, String address) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = ((Adapter) Shadow.extract(adapter)).device(name, address);
            ((ShadowBluetoothDevice) Shadow.extract(device)).setBondState(BluetoothDevice.BOND_BONDED);
            Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
            bonded.add(device);
            ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(bonded);
            return device;
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice _device;

        /** Pairing: BONDING now, then BONDED (printer or POS device in range) or back to NONE, each with its broadcast. */
        @Implementation
        @Override
        protected boolean createBond() {
            if (getBondState() != BluetoothDevice.BOND_NONE) {
                return false;
            }
            bondState(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
            main().post(new Runnable() {
                @Override
                public void run() {
                    BluetoothPrinter printer = BluetoothPrinter.at(_device.getAddress());
                    BluetoothPosDevice pos = BluetoothPosDevice.at(_device.getAddress());
                    if (printer != null) {
                        Adapter.bond(printer);
                    } else if (pos != null) {
                        Adapter.bond(pos);
                    } else {
                        bondState(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
                        return;
                    }
                    bondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
                }
            });
            return true;
        }

        private void bondState(int state, int previous) {
            setBondState(state);
            broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, _device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
        }

        /** The hidden RFCOMM socket on a channel: Android's own, linked to the printer at this address. */
        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            BluetoothSocket socket = reflector(DeviceReflector.class, _device).createRfcommSocket(channel);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            BluetoothPrinter printer = BluetoothPrinter.at(_device.getAddress());
            if (printer == null) {
                unreachable(socket);
            } else {
                printer.accept(link.getOutputStreamSink());
            }
            return socket;
        }

        /** The RFCOMM socket to a service: Android's own, linked to the POS device at this address (serial port). */
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = reflector(DeviceReflector.class, _device).createRfcommSocketToServiceRecord(uuid);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            BluetoothPosDevice pos = BluetoothPosDevice.at(_device.getAddress());
            if (pos == null || !BluetoothPosDevice.SERIAL_PORT.equals(uuid)) {
                unreachable(socket);
            } else {
                pos.accept(link.getOutputStreamSink(), link.getInputStreamFeeder());
            }
            return socket;
        }

        /** connect() throws this once the socket is closed, as a page timeout does. */
        private static void unreachable(BluetoothSocket socket) throws IOException {
            ShadowBluetoothSocket link = Shadow.extract(socket);
            link.setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
            socket.close();
        }
    }

    @ForType(BluetoothDevice.class)
    interface DeviceReflector {
        @Direct
        BluetoothSocket createRfcommSocket(int channel) throws IOException;

        @Direct
        BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException;
    }
}
