package epaystub;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the shop's Bluetooth receipt printer: a 58 mm ESC/POS thermal printer that takes RFCOMM
 * connections on channel 1 (what BlePrinterService talks to). Switched on, it is in range of the phone's
 * Bluetooth (BluetoothRadio: discovery finds it, pairing bonds it, createRfcommSocket links to it). Each
 * connection is one print job: the printer reads what the host writes until the host closes the link, then
 * keeps the printout as a Receipt, its text lines as printed (LF ends a line, CR is ignored, format commands
 * are obeyed silently) and each image in its place as a line "[QR text]" (a QR code, read back with zxing)
 * or "[image WxH]". Understood: ESC @ a 2 3 E ! d *, GS ! V v0.
 */
public final class BluetoothPrinter {
    private static final Map<String, BluetoothPrinter> IN_RANGE = new ConcurrentHashMap<>();

    private final String _name;
    private final String _address;
    private final List<Receipt> _receipts = new CopyOnWriteArrayList<>();

    private BluetoothPrinter(String name, String address) {
        _name = name;
        _address = address.toUpperCase();
    }

    /** Switches a printer on: from now on it is in range under this name and address. */
    public static BluetoothPrinter switchOn(String name, String address) {
        BluetoothPrinter printer = new BluetoothPrinter(name, address);
        IN_RANGE.put(printer._address, printer);
        return printer;
    }

    public void switchOff() {
        IN_RANGE.remove(_address, this);
    }

    public static void switchAllOff() {
        IN_RANGE.clear();
    }

    /** The printer in range at this address, or null. */
    public static BluetoothPrinter at(String address) {
        return address == null ? null : IN_RANGE.get(address.toUpperCase());
    }

    public static List<BluetoothPrinter> inRange() {
        return new ArrayList<>(IN_RANGE.values());
    }

    public String name() {
        return _name;
    }

    public String address() {
        return _address;
    }

    /** Every printout so far, oldest first. */
    public List<Receipt> receipts() {
        return Collections.unmodifiableList(_receipts);
    }

    /** The last printout, or null when nothing was printed. */
    public Receipt lastReceipt() {
        return _receipts.isEmpty() ? null : _receipts.get(_receipts.size() - 1);
    }

    /**
     * Takes one connection: reads its bytes on the printer's own thread (the host's writes block while the
     * link's buffer is full, as on a real link) until the host closes it. A job that printed nothing is not kept.
     */
    void accept(final InputStream link) {
        Thread job = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                try {
                    for (int n; (n = link.read(buffer)) >= 0; ) {
                        received.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // The link broke: print what arrived.
                }
                Receipt receipt = Receipt.decode(received.toByteArray());
                if (!receipt.lines().isEmpty()) {
                    _receipts.add(receipt);
                }
            }
        }, "printer " + _address);
        job.setDaemon(true);
        job.start();
    }

    /** One printout. */
    public static final class Receipt {
        private final List<String> _lines = new ArrayList<>();
        private final List<Image> _images = new ArrayList<>();
        private final byte[] _raw;

        private Receipt(byte[] raw) {
            _raw = raw;
        }

        /** The printed lines; blank lines (feeds) are kept, trailing ones are dropped. */
        public List<String> lines() {
            return Collections.unmodifiableList(_lines);
        }

        public List<Image> images() {
            return Collections.unmodifiableList(_images);
        }

        /** The texts of the QR codes printed, in order. */
        public List<String> qrCodes() {
            List<String> codes = new ArrayList<>();
            for (Image image : _images) {
                if (image.qr() != null) {
                    codes.add(image.qr());
                }
            }
            return codes;
        }

        /** The bytes the host sent for this job. */
        public byte[] raw() {
            return _raw.clone();
        }

        public String text() {
            return String.join("\n", _lines);
        }

        @Override
        public String toString() {
            return text();
        }

        static Receipt decode(byte[] data) {
            Receipt receipt = new Receipt(data);
            new Decoder(receipt, data).run();
            while (!receipt._lines.isEmpty() && receipt._lines.get(receipt._lines.size() - 1).isEmpty()) {
                receipt._lines.remove(receipt._lines.size() - 1);
            }
            return receipt;
        }
    }

    /** A printed image: its dots, row by row. */
    public static final class Image {
        private final String _format;
        private final boolean[][] _dots;
        private final String _qr;

        Image(String format, boolean[][] dots) {
            _format = format;
            _dots = dots;
            _qr = readQr(dots);
        }

        /** "raster" (GS v 0) or "column" (ESC * bands). */
        public String format() {
            return _format;
        }

        public int width() {
            return _dots.length == 0 ? 0 : _dots[0].length;
        }

        public int height() {
            return _dots.length;
        }

        public boolean dot(int x, int y) {
            return _dots[y][x];
        }

        /** The text of the QR code the image shows, or null when it shows none. */
        public String qr() {
            return _qr;
        }

        @Override
        public String toString() {
            return _qr != null ? "[QR " + _qr + "]" : "[image " + width() + "x" + height() + "]";
        }

        private static String readQr(boolean[][] dots) {
            int height = dots.length;
            int width = height == 0 ? 0 : dots[0].length;
            if (width == 0) {
                return null;
            }
            // A white margin round the print, as the paper gives a scanner.
            int margin = 8;
            int w = width + 2 * margin;
            int h = height + 2 * margin;
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xffffffff;
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (dots[y][x]) {
                        pixels[(y + margin) * w + x + margin] = 0xff000000;
                    }
                }
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** Reads the ESC/POS stream of one job into its receipt. */
    private static final class Decoder {
        private static final int ESC = 0x1B;
        private static final int GS = 0x1D;
        private static final int LF = 0x0A;
        private static final int CR = 0x0D;

        private final Receipt _receipt;
        private final byte[] _data;
        private int _pos;
        private final ByteArrayOutputStream _line = new ByteArrayOutputStream();
        /** Bands of ESC * images printed one under the other (each ends with its LF) make one image. */
        private List<boolean[]> _bandRows;

        Decoder(Receipt receipt, byte[] data) {
            _receipt = receipt;
            _data = data;
        }

        private int next() {
            return _pos < _data.length ? _data[_pos++] & 0xFF : -1;
        }

        private void skip(int count) {
            _pos = Math.min(_data.length, _pos + count);
        }

        void run() {
            for (int b; (b = next()) >= 0; ) {
                if (b == ESC) {
                    escape(next());
                } else if (b == GS) {
                    group(next());
                } else if (b == LF) {
                    if (_bandRows != null && _line.size() == 0) {
                        continue;
                    }
                    endLine();
                } else if (b == CR) {
                    // The head returns anyway at LF
                } else {
                    endBands();
                    _line.write(b);
                }
            }
            endBands();
            if (_line.size() > 0) {
                endLine();
            }
        }

        private void endLine() {
            _receipt._lines.add(new String(_line.toByteArray(), StandardCharsets.UTF_8));
            _line.reset();
        }

        private void escape(int command) {
            switch (command) {
                case 'a': // alignment
                case '3': // line spacing
                case 'E': // bold
                case '!': // print mode
                case 'M': // font
                case '-': // underline
                    skip(1);
                    break;
                case 'd': // feed n lines
                    endBands();
                    int lines = next();
                    if (_line.size() > 0) {
                        endLine();
                        lines--;
                    }
                    for (int i = 0; i < lines; i++) {
                        _receipt._lines.add("");
                    }
                    break;
                case '*':
                    band();
                    break;
                default: // '@' init, '2' default spacing and the rest take no argument here
                    break;
            }
        }

        private void group(int command) {
            switch (command) {
                case '!': // character size
                    skip(1);
                    break;
                case 'V': // cut
                    int mode = next();
                    if (mode == 65 || mode == 66) {
                        skip(1);
                    }
                    break;
                case 'v':
                    if (next() == '0') {
                        raster();
                    }
                    break;
                default:
                    break;
            }
        }

        /** GS v 0 m xL xH yL yH, then y rows of x bytes, the leftmost dot in the high bit. */
        private void raster() {
            endBands();
            next();
            int bytesPerRow = next() | (next() << 8);
            int rows = next() | (next() << 8);
            boolean[][] dots = new boolean[rows][bytesPerRow * 8];
            for (int y = 0; y < rows; y++) {
                for (int i = 0; i < bytesPerRow; i++) {
                    int value = Math.max(next(), 0);
                    for (int bit = 0; bit < 8; bit++) {
                        dots[y][i * 8 + bit] = (value & (0x80 >> bit)) != 0;
                    }
                }
            }
            image("raster", dots);
        }

        /** ESC * m nL nH, then n columns of 1 (8-dot modes) or 3 (24-dot modes) bytes, the top dot in the high bit. */
        private void band() {
            int mode = next();
            int columns = next() | (next() << 8);
            int height = mode >= 32 ? 24 : 8;
            boolean[][] band = new boolean[height][columns];
            for (int x = 0; x < columns; x++) {
                for (int k = 0; k < height / 8; k++) {
                    int value = Math.max(next(), 0);
                    for (int bit = 0; bit < 8; bit++) {
                        band[k * 8 + bit][x] = (value & (0x80 >> bit)) != 0;
                    }
                }
            }
            if (_bandRows != null && _bandRows.get(0).length != columns) {
                endBands();
            }
            if (_bandRows == null) {
                _bandRows = new ArrayList<>();
            }
            Collections.addAll(_bandRows, band);
        }

        private void endBands() {
            if (_bandRows != null) {
                image("column", _bandRows.toArray(new boolean[0][]));
                _bandRows = null;
            }
        }

        private void image(String format, boolean[][] dots) {
            if (_line.size() > 0) {
                endLine();
            }
            Image image = new Image(format, dots);
            _receipt._images.add(image);
            _receipt._lines.add(image.toString());
        }
    }
}
