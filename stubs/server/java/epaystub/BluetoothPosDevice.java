package epaystub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the POS device the SDK's BluetoothManager reaches over Bluetooth: a card reader that takes RFCOMM
 * connections on the serial port profile. Switched on, it is in range of the phone's Bluetooth (BluetoothRadio:
 * discovery finds it, pairing bonds it, createRfcommSocketToServiceRecord(SPP) links to it). The card on its
 * readers is the device stand-in's card file (system property epay.device.card, default target/device/card; see
 * stubs/device/device.h): "key=value" lines, keys without case, type=IC | RFCPU | ..., tag.TAG=hex, APDU=response.
 *
 * Each frame either way is STX (02), the data's length (2 bytes, high first), the data, and the XOR of the length
 * and data bytes; the device answers each frame the host sends with one frame:
 * <pre>
 *   01 54 slot len(2) APDU   APDU to the contact card (slot 0, an IC card) -> 00 len(2) response, or 01: no card
 *   50 04 len(2) APDU        APDU to the contactless card (an RFCPU card)  -> the same; APDUs the file lacks: 6D00
 *   01 70 readers            EMV transaction on the readers (SdkData bits: 1 IC, 2 RF) -> 54 00 on the contact
 *                            card, 56 00 on the contactless one; no card: 55 (IC among the readers), else 57
 *   01 71 TAG                the card's value of an EMV tag -> 00 len(2) value, or 01: no card or no such tag
 * </pre>
 * Frames with a wrong XOR and commands it doesn't know go unanswered.
 */
public final class BluetoothPosDevice {
    /** The serial port profile, which the SDK's BluetoothManager connects to. */
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final Map<String, BluetoothPosDevice> IN_RANGE = new ConcurrentHashMap<>();
    private static final int STX = 0x02;
    private static final int READER_IC = 0x01;
    private static final int READER_RF = 0x02;
    private static final byte[] NO_CARD = {0x01};

    private final String _name;
    private final String _address;

    private BluetoothPosDevice(String name, String address) {
        _name = name;
        _address = address.toUpperCase(Locale.ROOT);
    }

    /** Switches a POS device on: from now on it is in range under this name and address. */
    public static BluetoothPosDevice switchOn(String name, String address) {
        BluetoothPosDevice device = new BluetoothPosDevice(name, address);
        IN_RANGE.put(device._address, device);
        return device;
    }

    public void switchOff() {
        IN_RANGE.remove(_address, this);
    }

    public static void switchAllOff() {
        IN_RANGE.clear();
    }

    /** The POS device in range at this address, or null. */
    public static BluetoothPosDevice at(String address) {
        return address == null ? null : IN_RANGE.get(address.toUpperCase(Locale.ROOT));
    }

    public static List<BluetoothPosDevice> inRange() {
        return new ArrayList<>(IN_RANGE.values());
    }

    public String name() {
        return _name;
    }

    public String address() {
        return _address;
    }

    /** Takes one connection: answers its frames on the device's own thread until the host closes the link. */
    void accept(final InputStream fromHost, final OutputStream toHost) {
        Thread link = new Thread(new Runnable() {
            @Override
            public void run() {
                DataInputStream in = new DataInputStream(fromHost);
                try {
                    while (true) {
                        if (in.readUnsignedByte() != STX) {
                            continue;
                        }
                        byte[] data = new byte[in.readUnsignedShort()];
                        in.readFully(data);
                        int xor = in.readUnsignedByte();
                        byte[] answer = xor == checksum(data) ? answer(data) : null;
                        if (answer != null) {
                            toHost.write(frame(answer));
                            toHost.flush();
                        }
                    }
                } catch (IOException e) {
                    // The host closed the link.
                }
                try {
                    toHost.close();
                } catch (IOException e) {
                    // already closed by the host
                }
            }
        }, "pos device " + _address);
        link.setDaemon(true);
        link.start();
    }

    private static int checksum(byte[] data) {
        int xor = (data.length >> 8) ^ (data.length & 0xFF);
        for (byte b : data) {
            xor ^= b & 0xFF;
        }
        return xor;
    }

    private static byte[] frame(byte[] data) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(STX);
        frame.write(data.length >> 8);
        frame.write(data.length & 0xFF);
        frame.write(data, 0, data.length);
        frame.write(checksum(data));
        return frame.toByteArray();
    }

    /** The answer to one command, or null for a command the device doesn't know. */
    private static byte[] answer(byte[] data) {
        int command = data.length >= 2 ? (data[0] & 0xFF) << 8 | (data[1] & 0xFF) : -1;
        switch (command) {
            case 0x0154:
                return data.length >= 5 && data[2] == 0 && "IC".equalsIgnoreCase(card("type"))
                        ? apdu(data, 5) : NO_CARD;
            case 0x5004:
                return data.length >= 4 && "RFCPU".equalsIgnoreCase(card("type")) ? apdu(data, 4) : NO_CARD;
            case 0x0170:
                return data.length >= 3 ? emv(data[2]) : null;
            case 0x0171:
                return value(card("tag." + hex(data, 2, data.length - 2)));
            default:
                return null;
        }
    }

    /** The card's response to the APDU that starts at offset (after its 2 length bytes). */
    private static byte[] apdu(byte[] data, int offset) {
        int length = Math.min((data[offset - 2] & 0xFF) << 8 | (data[offset - 1] & 0xFF), data.length - offset);
        String response = card(hex(data, offset, length));
        return value(response != null ? response : "6D00");
    }

    private static byte[] emv(int readers) {
        String type = card("type");
        if ((readers & READER_IC) != 0 && "IC".equalsIgnoreCase(type)) {
            return new byte[] {0x54, 0x00};
        }
        if ((readers & READER_RF) != 0 && "RFCPU".equalsIgnoreCase(type)) {
            return new byte[] {0x56, 0x00};
        }
        return new byte[] {(byte) ((readers & READER_IC) != 0 ? 0x55 : 0x57)};
    }

    /** 00, the length and the bytes of a hex value; 01 when there is none. */
    private static byte[] value(String hex) {
        if (hex == null) {
            return NO_CARD;
        }
        String digits = hex.replaceAll("[^0-9A-Fa-f]", "");
        byte[] answer = new byte[3 + digits.length() / 2];
        answer[1] = (byte) ((answer.length - 3) >> 8);
        answer[2] = (byte) (answer.length - 3);
        for (int i = 3; i < answer.length; i++) {
            answer[i] = (byte) Integer.parseInt(digits.substring(2 * (i - 3), 2 * (i - 3) + 2), 16);
        }
        return answer;
    }

    private static String hex(byte[] data, int offset, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            hex.append(String.format("%02X", data[i] & 0xFF));
        }
        return hex.toString();
    }

    /** The card file's value of a key (keys without case), or null when no card lies on the readers or it lacks the key. */
    private static String card(String key) {
        Path file = Paths.get(System.getProperty("epay.device.card", "target/device/card"));
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.ISO_8859_1)) {
                int equals = line.indexOf('=');
                if (equals > 0 && line.substring(0, equals).equalsIgnoreCase(key)) {
                    return line.substring(equals + 1).trim();
                }
            }
        } catch (IOException e) {
            // no card on the readers
        }
        return null;
    }
}
