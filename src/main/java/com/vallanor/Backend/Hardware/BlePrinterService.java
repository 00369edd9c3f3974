/*
 * Sends a text receipt to a Bluetooth printer over an RFCOMM socket, optionally followed by a QR
 * code of the configured member-app download URL. Each print call opens its own socket, writes the
 * format bytes, the text, the optional QR image and trailing feeds, then closes the stream and
 * socket in finally. The printer address comes from the caller or, when empty, from Config. The QR
 * encoding depends on the PRINTER_MODE setting.
 */
package com.vallanor.Backend.Hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Util.Common.QrImageUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BlePrinterService {
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the current call's socket so the finally block can close it.
     */
    private BluetoothSocket bluetoothSocket;
    private Context context;

    public BlePrinterService(Context context) {
        this.context =context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void print(String str, String printerMac, boolean isLineFeed) throws Exception {

        OutputStream opstream = null;
        byte[] printformat = { 0x1D, 0x21, 0x1 };
        byte centerAlign[] = { 0x1B, 0x61, 0x1 };
        byte[] lineFeed = {10, 10, 10};


        try {
            String downloadUrl = Config.getInstance().getStringValue(ConfigEnum.MEMBER_APP_DOWNLOAD_URL);
            String printerMode = Config.getInstance().getStringValue(ConfigEnum.PRINTER_MODE);
            boolean printDownloadLink = Config.getInstance().getBooleanValue(ConfigEnum.PRINT_DOWNLOAD_LINKS);

            // An empty printerMac means use the configured address; a null one throws here and
            // surfaces as the rethrown exception.
            if(printerMac.isEmpty()){
                printerMac = Config.getInstance()
                        .getStringValue(ConfigEnum.PRINTER_MAC_ADDRESS);
            }
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(printerMac);

            // Open an RFCOMM socket on channel 1 via reflection
            Method m = device.getClass().getMethod("createRfcommSocket", int.class);
            bluetoothSocket = (BluetoothSocket) m.invoke(device, 1);
            // Blocks until the link is up or throws, which aborts the print before anything is
            // written.
            bluetoothSocket.connect();
            opstream = new DataOutputStream(bluetoothSocket.getOutputStream());
            opstream.write(printformat);
            opstream.write(str.getBytes());
            opstream.flush();
            // The printformat bytes are sent before the text and again after it, ahead of the QR
            // image and final feeds.
            opstream.write(printformat);
            // The QR code is printed only when the config flag is on and the URL is non-empty.
            if(printDownloadLink && !downloadUrl.isEmpty()){
                // Draw QR Code
                QRCodeWriter writer = new QRCodeWriter();
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                // ZXing scales the QR modules to fill this 200 by 200 area, using error correction
                // level L.
                int imgWidth = 200;
                int imgHeight = 200;
                BitMatrix bitMatrix;
                try {
                    bitMatrix = writer.encode(downloadUrl, BarcodeFormat.QR_CODE, imgWidth, imgHeight, hints);

                    int[] pixels = new int[imgWidth * imgHeight];
                    for (int i = 0; i < imgHeight; i++) {
                        for (int j = 0; j < imgWidth; j++) {
                            // bitMatrix.get takes x then y, so j is the column and i the row; the
                            // row-major index puts x=5, y=2 at 2*200+5 = 405.
                            if (bitMatrix.get(j, i)) {
                                pixels[i * imgWidth + j] = 0xff000000;
                            } else {
                                pixels[i * imgWidth + j] = 0xffffffff;
                            }
                        }
                    }
                    Bitmap bmp = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
                    bmp.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

                    // MODE_2 uses draw2PxPoint; any other mode sends the three lineFeed bytes
                    // first and then uses decodeBitmap.
                    if (printerMode.equals("MODE_2")){
                        opstream.write(QrImageUtil.draw2PxPoint(bmp));
                    } else {
                        opstream.write(lineFeed);
                        opstream.write(QrImageUtil.decodeBitmap(bmp));
                    }
                } catch (WriterException e) {
                    throw new Exception(e.getMessage());
                }
            }
            opstream.write(lineFeed);
            opstream.flush();

        } catch (Exception e) {
            // Every failure becomes a plain Exception carrying only the original message.
            throw  new Exception(e.getMessage());
        } finally {
            try {
                if (opstream != null) {
                    opstream.close();
                }
                if (bluetoothSocket != null) {
                    bluetoothSocket.close();
                }
            } catch (Exception e) {
                // Close failures are shown as a long toast instead of being thrown, so they never
                // replace an exception from the try block.
                Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }
}
