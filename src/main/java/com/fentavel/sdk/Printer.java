/*
 * Turns receipt content (styled text, QR codes, barcodes and pictures) into bitmaps 384 pixels
 * wide and queues them in a shared static list. setPrintStart stacks the queued bitmaps into one
 * image, packs it into 1-bit rows and streams the bytes to the native print call on an executor.
 * The remaining setters pass speed, font size, row gap, alignment, paper feed, raw strings and raw
 * bitmaps straight to the native layer and return its status. getInstance and setPrintStart both
 * clear the queue, so the append calls must come after getting the instance and before starting
 * the print. setPrintStart blocks its caller until the executor reaches a finishing task queued
 * after the last print chunk.
 */
package com.fentavel.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.print.PrnAlignTypeEnum;
import com.fentavel.sdk.print.PrnFontSizeTypeEnum;
import com.fentavel.sdk.print.PrnSpeedTypeEnum;
import com.fentavel.sdk.print.PrnStrFormat;
import com.fentavel.sdk.print.PrnTextFont;
import com.fentavel.sdk.print.PrnTextStyle;
import com.fentavel.sdk.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * print
 */
public class Printer {

    /**print module*/
    private static SmartPosJni smartPOsJni;
    /**
     * Single shared instance, created lazily in getInstance under a class lock.
     */
    private static Printer printer;
    /**
     * Set by an executor task around each native print call and read by the row loop in
     * setPrintStart; while it is true, new rows keep accumulating instead of being handed off as
     * another chunk.
     */
    private boolean isPrinting = false;
    /**
     * Volatile because the executor's final task writes it while the caller's thread polls it in
     * the wait loop of setPrintStart.
     */
    private volatile boolean isFinish = false;
    /**
     * setPrintStart's wait depends on its tasks running in the order they are submitted, so that
     * the task setting isFinish runs after every print chunk.
     */
    private final ExecutorService singleThreadExecutor = DriverManager.getInstance().getSingleThreadExecutor();
    /**
     * Static queue of strips, one per append call; coverAllBitmap draws them top to bottom in
     * insertion order, and a later getInstance call drops anything queued.
     */
    private static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * A row this wide packs into 384 / 8 = 48 bytes in setPrintStart, with no padding bits.
     */
    private static final int WIDTH = 384;// the width for printing bitmap
    private Paint mBitPaint;// print paint

    private Printer() {
    }

    /**
     * Every call clears pending strips and replaces the static native handle, even when the
     * instance already exists. A second getInstance between the append calls and setPrintStart
     * therefore discards what was queued.
     */
    protected static Printer getInstance(SmartPosJni smartPOsJni) {
        if (bitmaps != null) {
            bitmaps.clear();
        }
        Printer.smartPOsJni = smartPOsJni;
        if (printer == null) {
            synchronized (Printer.class) {
                if (printer == null) {
                    printer = new Printer();
                }
            }
        }
        return printer;
    }

    /**
     * Obtain the printer status *
     * @return  If successful, returns 0, otherwise, returns a negative number in the error code
     */
    public int getPrinterStatus() {
        return smartPOsJni.sdkPrnStatus();
    }

    /**
     * Set print speed
     * @param prnSpeed speed type
     * @return If successful, returns 0, otherwise, returns a negative number in the error code
     */
    public int setPrintSpeed(PrnSpeedTypeEnum prnSpeed) {
        // Sends the enum's numeric type code; a null argument throws NullPointerException before
        // the native layer is reached.
        return smartPOsJni.sdkPrnSetSpeed(prnSpeed.getType());
    }

    /**
     * paper forward
     *
     * @param paperForward paperForward
     * @return If successful, returns 0, otherwise, returns a negative number in the error code
     */
    public int setPrintLine(int paperForward) {
        // The count goes to the native layer unchanged; the unit of the advance is decided there.
        return smartPOsJni.sdkPrnPaperForward(paperForward);
    }

    /**
     * Set print string font size
     *
     * @param fontSize PrnFontSizeTypeEnum
     * @return If successful, returns 0, otherwise, returns a negative number in the error code
     */
    public int setPrintFontSize(PrnFontSizeTypeEnum fontSize) {
        // Same pattern as the speed setter: the enum's type code is the value the native layer
        // receives.
        return smartPOsJni.sdkPrnSetFontSize(fontSize.getType());
    }

    /**
     * Set print string rowgap
     *
     * @param rowGap  row gap
     * @return  If successful, returns 0, otherwise, returns a negative number in the error code
     */
    public int setPrintRowGap(int rowGap) {
        return smartPOsJni.sdkPrnSetRowGap(rowGap);
    }

    /**
     * Set the alignment of the printed string
     * @param align   alignment type
     * @return If successful, returns 0, otherwise, returns a negative number in the error code
     */
    public int setPrintAlign(PrnAlignTypeEnum align) {
        return smartPOsJni.sdkPrnSetAlign(align.getType());
    }

    /**
     * Print a string
     *
     * @param printStr print string
     * @return If successful, returns 0, otherwise, returns a negative number in the error code
     */
    public int setPrintString(byte[] printStr) {
        // Prints immediately and bypasses the strip queue; nothing added with the setPrintAppend
        // methods is sent by this call.
        return smartPOsJni.sdkPrnStr(printStr);
    }


    /**
     *  Supplementary classes need to add print strings.
     *  call SetPrintAppendString to add string to printed data buffer;
     *  call SetPrintAppendBitmap to add bitmap to printed data buffer;
     *  call setPrintStart to print all the data in the buffer;
     *
     * @param printStr  The string to add to print data buffer
     * @param zcsPrinterFormat   Printing string format
     */
    public void setPrintAppendString(String printStr, PrnStrFormat zcsPrinterFormat) {
        // Builds a black paint from the format, lays the text out at the printing width, and
        // rasterises it into one strip appended to the queue.
        TextPaint tPaint = new TextPaint();
        tPaint.setColor(Color.BLACK);
        tPaint.setTextSize(zcsPrinterFormat.getTextSize());
        tPaint.setUnderlineText(zcsPrinterFormat.isUnderline());
        tPaint.setTextScaleX(zcsPrinterFormat.getTextScaleX());

        // The font enums are matched by their string form. The style's ordinal is passed as the
        // Typeface style int, where Typeface defines 0 normal, 1 bold, 2 italic and 3 bold italic,
        // so the declaration order of PrnTextStyle decides which style results.
        if (zcsPrinterFormat.getFont().toString().equals(PrnTextFont.DEFAULT.toString())) {
            tPaint.setTypeface(Typeface.create(Typeface.DEFAULT, zcsPrinterFormat.getStyle().ordinal()));
        } else if (zcsPrinterFormat.getFont().toString().equals(PrnTextFont.DEFAULT_BOLD.toString())) {
            tPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, zcsPrinterFormat.getStyle().ordinal()));
        } else if (zcsPrinterFormat.getFont().toString().equals(PrnTextFont.MONOSPACE.toString())) {
            tPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, zcsPrinterFormat.getStyle().ordinal()));
        } else if (zcsPrinterFormat.getFont().toString().equals(PrnTextFont.SANS_SERIF.toString())) {
            tPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, zcsPrinterFormat.getStyle().ordinal()));
        } else if (zcsPrinterFormat.getFont().toString().equals(PrnTextFont.SERIF.toString())) {
            tPaint.setTypeface(Typeface.create(Typeface.SERIF, zcsPrinterFormat.getStyle().ordinal()));
        }else {
            //Can use soft font
            if (!TextUtils.isEmpty(zcsPrinterFormat.getPath())){
                // A font file cannot be given a style here, so only BOLD is emulated with fake
                // bold. When the path is empty, the paint keeps its default typeface.
                tPaint.setTypeface(Typeface.createFromFile(zcsPrinterFormat.getPath()));
                if (zcsPrinterFormat.getStyle() == PrnTextStyle.BOLD){
                    tPaint.setFakeBoldText(true);
                }
            }
        }

        tPaint.setLetterSpacing(zcsPrinterFormat.getLetterSpacing());
        // Wraps the text to WIDTH pixels with the format's alignment, line spacing multiplier 1,
        // no added spacing and font padding included, so the layout is always 384 wide and as tall
        // as its wrapped lines.
        StaticLayout staticLayout = new StaticLayout(printStr, tPaint, WIDTH, zcsPrinterFormat.getAli(), 1f, 0f, true);
        // Two extra blank rows go below the text, and the canvas is shifted one pixel right before
        // drawing, so glyph edges are not clipped at the left border.
        Bitmap maskBit = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight()+2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBit);
        canvas.translate(1f,0f);
        // The white fill matters because a new ARGB_8888 bitmap starts fully transparent (all
        // zero). setPrintStart ignores alpha, so it reads those pixels as r=g=b=0, which it treats
        // as dark.
        canvas.drawColor(Color.WHITE);
        staticLayout.draw(canvas);

        bitmaps.add(maskBit);
    }

    /**
     *        Supplementary class to add two-dimensional code printing.
     *
     * @param msg     Two-dimensional code content.
     * @param width   Width of two-dimensional code. Unit:pixel.
     * @param height  two-dimensional code height,Unit:pixel.
     * @param align   alignment of the code
     */
    public void setPrintAppendQRCode(String msg, int width, int height, Layout.Alignment align){
        // createQRImage returns null for null or empty content, in which case nothing is queued.
        Bitmap bmp = createQRImage(msg, width, height,align);
        if (bmp != null){
            bitmaps.add(bmp);
        }
    }

    /**
     * Supplementary classes add barcode printing.
     *
     * @param context     context
     * @param contents   Barcode content
     * @param desiredWidth  barcode width,Unit:pixel.
     * @param desiredHeight barcode height,Unit:pixel.
     * @param isShowText whether to draw the content as text below the barcode
     * @param align   alignment of the barcode
     * @param format {@link BarcodeFormat}
     */
    public void setPrintAppendBarCode(Context context, String contents, int desiredWidth,
                              int desiredHeight, boolean isShowText, Layout.Alignment align,
                              BarcodeFormat format){
        // A null result (failed encoding, or a missing text part when isShowText is set) leaves
        // the queue unchanged.
        Bitmap bitmap = creatBarcode(context, contents, desiredWidth, desiredHeight,
                isShowText, align, format);
        if (bitmap != null){
            bitmaps.add(bitmap);
        }
    }

    /**
     * Add the bitmap. It is recommended that the image width length be within 384, preferably 384.
     *
     * @param bitmap Print bitmap
     * @param align   alignment of the bitmap
     */
    public void setPrintAppendBitmap(Bitmap bitmap, Layout.Alignment align){
        // Bitmaps wider than WIDTH are scaled down with their aspect ratio kept; narrower ones
        // keep their size and are placed on a 384-wide strip. Example: 768×200 scales by 0.5 to
        // 384×100, while 200×80 stays 200×80 and is positioned by the alignment.
        int b_w = bitmap.getWidth();
        int b_h = bitmap.getHeight();
        // Float division keeps the ratio exact before truncation: 384 / 768 × 200 = 100. The value
        // is only used when the bitmap is wider than WIDTH.
        int right_h = (int)((float) WIDTH/ b_w*b_h);
        if (b_w > WIDTH){
            Matrix matrix = new Matrix();
            matrix.postScale((float)WIDTH/ b_w, (float)right_h/b_h);
            bitmap = Bitmap.createBitmap(bitmap,0,0, b_w,b_h,matrix,true);
        }
        Bitmap tempBitmap = Bitmap.createBitmap(WIDTH,bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        // NORMAL draws at x=0, CENTER at half the free space (a 200 wide image lands at
        // (384−200)/2 = 92), and any other alignment draws flush right at 384−200 = 184. The
        // uncovered margins stay transparent and become white once coverAllBitmap draws onto its
        // white base.
        if (align == Layout.Alignment.ALIGN_NORMAL){
            canvas.drawBitmap(bitmap,0,0,null);
        }else if (align == Layout.Alignment.ALIGN_CENTER){
            canvas.drawBitmap(bitmap,(WIDTH - bitmap.getWidth())/2,0,null);
        }else {
            canvas.drawBitmap(bitmap,WIDTH - bitmap.getWidth(),0,null);
        }
        canvas.save(canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bitmaps.add(tempBitmap);
    }

    /**
     * Print a bitmap
     *
     * @param bmp  bitmap
     * @return  If successful, returns 0, otherwise, returns a negative number in the error code
     */
    public int setPrintBitmap(byte[] bmp) {
        // The array length is passed alongside the data; a null array throws NullPointerException
        // here.
        return smartPOsJni.sdkPrnBitmap(bmp, bmp.length);
    }


    /**
     * Start printing
     *
     */
    public int setPrintStart() {
        // The queue is cleared after printing whatever the status. With nothing appended the
        // combined height is 0, and Bitmap.createBitmap rejects a zero height with
        // IllegalArgumentException, so at least one append must come before this call.
        int status = setPrintStart(coverAllBitmap());
        bitmaps.clear();
        return status;
    }

    /**
    * Save the bitmap as a JPG image to the memory card
    * @param mBitmap bitmap
    */
    public static void saveImage(Bitmap mBitmap) {
        // Writes the bitmap as a JPEG at quality 100 into a fixed subdirectory of external
        // storage. It creates only that one directory level, and I/O errors are printed and
        // swallowed rather than returned.
        File filePic;
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(savePath, "Boohee");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The file name is the current time in milliseconds, so two saves within the same
        // millisecond write to the same file.
        String mCurrentPhotoPath = System.currentTimeMillis() + ".jpg";
        filePic = new File(dir, mCurrentPhotoPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePic);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * combine all the bitmap
     * @return
     */
    private Bitmap coverAllBitmap() {
        // Heights are summed so the target fits every strip stacked vertically. Example: a 120 px
        // text strip plus a 200 px QR strip gives a 384×320 image with the QR starting at y=120.
        int width;
        int height = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            width = bitmaps.get(i).getWidth();
            height += bitmaps.get(i).getHeight();
        }
        Bitmap temBitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temBitmap);
        // White base, so transparent margins left by the alignment strips composite to white and
        // are not read as dark pixels later.
        canvas.drawColor(Color.WHITE);
        int tempH = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            canvas.drawBitmap(bitmaps.get(i), 0, tempH, mBitPaint);
            tempH += bitmaps.get(i).getHeight();
        }
        canvas.save(canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return temBitmap;
    }

    /**
     * Converts the image row by row into 1-bit data, leftmost pixel in the most significant bit
     * and 1 for a dark pixel. Large images are sent in chunks while conversion continues. The
     * method returns only after the executor has run every queued print task.
     */
    private int setPrintStart(final Bitmap bm) {
        isFinish = false;
        final AtomicInteger retStatus = new AtomicInteger(0);
        int width = bm.getWidth();
        int height = bm.getHeight();

        final List<byte[]> bitArray = new ArrayList<byte[]>();
        StringBuffer sb = new StringBuffer();
        byte[] bitByte;
        // Whole bytes per row plus leftover bits. Example: width 390 gives 48 full bytes and 6
        // leftover bits, which are padded with 2 zero bits into a 49th byte.
        int limitWidth = width / 8;
        int remainder = width % 8;
        StringBuffer redressStr = new StringBuffer();
        int lengthTemp = 0;
        if (remainder > 0) {
            for (int i = 0; i < 8 - remainder; i++) {
                redressStr.append("0");
            }
        }
        // set once any row stays buffered instead of being sent right away
        boolean isAllPrint = false;

        // A non-zero status from an earlier chunk stops converting further rows, though the rows
        // already buffered are still flushed below.
        for (int j = 0; j < height; j++) {
            if (retStatus.get() != 0) {
                break;
            }
            sb.setLength(0);
            if (remainder == 0) {
                bitByte = new byte[limitWidth];
            } else {
                bitByte = new byte[limitWidth + 1];
            }
            int indexB = 0;
            for (int k = 0; k < width; k++) {
                // Alpha is ignored. A pixel counts as dark only when all three channels are at
                // most 200, so mid greys such as (180,180,180) print and light greys such as
                // (220,220,220) do not.
                int color = bm.getPixel(k, j);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                if (r <= 200 && g <= 200 && b <= 200) {
                    sb.append("1");// 有颜色用1填充
                } else {
                    sb.append("0");// 为空用0填充
                }
                if (sb.length() == 8) {
                    // Parsing eight binary digits yields 0 to 255; the byte cast keeps the bit
                    // pattern, so "10000000" becomes 128 and then −128 (0x80).
                    byte value = (byte) Integer.parseInt(sb.toString(),2);
                    bitByte[indexB] = value;
                    sb.setLength(0);
                    indexB++;
                }
            }
            if (remainder > 0) {
                sb.append(redressStr);
                bitByte[indexB] = (byte) Integer.parseInt(sb.toString(), 2);
            }
            bitArray.add(bitByte);
            lengthTemp += bitByte.length;
            // A chunk is handed off once the buffer reaches 60 × 8 × 40 = 19200 bytes (400 rows of
            // 48 bytes), but only while no chunk is printing; otherwise rows keep piling up and go
            // out with a later chunk or the final flush.
            if (!isPrinting && lengthTemp >= 60 * 8 * 40) {
                // The rows are copied into one array before the list is cleared, because the list
                // is reused at once while the task runs later on the executor thread.
                final byte[] printData = sysCopy(bitArray);// 用System.arraycopy方式进行数组的copy,速度比较快
                bitArray.clear();
                lengthTemp = 0;
                // The task marks printing around the native call and records any non-zero status
                // in the shared AtomicInteger, which the row loop checks on its next iteration.
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        isPrinting = true;
                        int status = smartPOsJni.sdkPrnBitmap(printData, printData.length);
                        isPrinting = false;
                        if (status != 0) {
                            retStatus.set(status);
                        }
                    }
                });
            } else {
                isAllPrint = true;
            }
        }
        // Sends the rows left after the loop, which for small images is every row. Example: a
        // 300-row receipt of 48-byte rows is 14400 bytes, below the threshold, so it goes out only
        // here.
        if (isAllPrint || bitArray.size() > 0) {
            LogUtils.debug("Print last data");
            byte[] printData = sysCopy(bitArray);
            bitArray.clear();
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    isPrinting = true;
                    int status = smartPOsJni.sdkPrnBitmap(printData, printData.length);
                    isPrinting = false;
                    if (status != 0) {
                        retStatus.set(status);
                    }
                }
            });
        }
        // Queued after all print tasks, so isFinish turns true only once they have run.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isFinish = true;
            }
        });
        // Polls every 100 ms and blocks the calling thread. An interrupt is printed and the loop
        // keeps waiting, so interrupting does not end the wait.
        while (true) {
            if (isFinish) {
                break;
            }
            LogUtils.debug("Printing, wait");
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Zero when every chunk succeeded; otherwise the status from the most recent failing
        // chunk, since each failure overwrites the previous one.
        return retStatus.get();
    }

    /**
     * Concatenates the arrays in list order into one new array sized to their total length; an
     * empty list yields a zero-length array.
     */
    public static byte[] sysCopy(List<byte[]> srcArrays) {
        int len = 0;
        for (byte[] srcArray : srcArrays) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for (byte[] srcArray : srcArrays) {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }

    /**
     * * *
     * 生成二维码图片
     * *
     * @param msgs          二维码内容
     * *
     * @param desiredWidth  宽
     * *
     * @param desiredHeight 高
     *
     * @return
     */
    public Bitmap createQRImage(String msgs, int desiredWidth, int desiredHeight, Layout.Alignment align) {
        // Places the QR bitmap on a strip WIDTH pixels wide. For a code wider than 384, NORMAL
        // crops its right side and CENTER's negative offset crops both sides evenly.
        Bitmap bm = createQRCode(msgs, desiredWidth, desiredHeight);
        if (bm == null){
            return null;
        }
        Bitmap tempBitmap = Bitmap.createBitmap(WIDTH,bm.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        if (align == Layout.Alignment.ALIGN_NORMAL){
            canvas.drawBitmap(bm,0,0,null);
        }else if (align == Layout.Alignment.ALIGN_CENTER){
            canvas.drawBitmap(bm,(WIDTH - bm.getWidth())/2,0,null);
        }else {
            canvas.drawBitmap(bm,WIDTH - bm.getWidth(),0,null);
        }
        canvas.save(canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return tempBitmap;
    }

    /**
     * * *
     * 生成二维码图片
     * *
     * @param msgs          二维码内容
     * *
     * @param desiredWidth  宽
     * *
     * @param desiredHeight 高
     *
     * @return
     */
    public static Bitmap createQRCode(String msgs, int desiredWidth, int desiredHeight) {
        // Returns null for null or empty content. Encoding uses UTF-8, error correction level H
        // and a one-module quiet zone. Pixels are filled row-major, so for width 200 the point
        // (3,2) sits at index 2 × 200 + 3 = 403.
        Bitmap resultBitmap = null;
        String content = msgs;
        if (null != content && !"".equals(content)) {
            /*
             * 设置参数
             */
            Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
            hst .put(EncodeHintType.CHARACTER_SET, "utf-8");//设置编码
            hst .put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//设置纠错等级
            hst .put(EncodeHintType.MARGIN, 1);//设置白边大小
            //比特矩阵，之后可以通过它的get（x，y）方法获取点的颜色值
            BitMatrix matrix = null;
            try {
                matrix = new QRCodeWriter().encode(content,
                        BarcodeFormat.QR_CODE, desiredWidth, desiredHeight,hst);
                int[] pixels = new int[desiredWidth * desiredHeight];
                // 下面这里按照二维码的算法，逐个生成二维码的图片，
                // 两个for循环是图片横列扫描的结果
                for (int y = 0; y < desiredHeight; y++) {
                    for (int x = 0; x < desiredWidth; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * desiredWidth + x] = 0xff000000;
                        } else {
                            pixels[y * desiredWidth + x] = 0xffffffff;
                        }
                    }
                }

                //生成二维码图片的格式，使用ARGB_8888
                resultBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight,
                        Bitmap.Config.ARGB_8888);
                resultBitmap.setPixels(pixels, 0, desiredWidth, 0, 0,
                        desiredWidth, desiredHeight);

            } catch (WriterException e) {
                // The checked WriterException is rethrown unchecked, so callers such as
                // setPrintAppendQRCode do not catch it.
                throw new IllegalArgumentException("CreateQRCode failed", e);
            }
        }
        return resultBitmap;
    }


    /**
     * Copies the set bits inside zxing's enclosing rectangle (left, top, width, height) into a new
     * matrix anchored at the origin, trimming the white border around the code.
     */
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }

    /**
     * @Description:  * 生成条形码图片
     * @param desiredWidth     宽
     * @param desiredHeight    高
     * @param isShowText 是否显示文本
     * @param format 条码格式
     */
    public Bitmap creatBarcode(Context context, String contents, int desiredWidth,
                               int desiredHeight, boolean isShowText, Layout.Alignment align, BarcodeFormat format) {
        // With text, the barcode and a rendered caption are stacked; if encoding fails,
        // barcodeBitmap stays null, mixtureBitmap returns null and so does this method. Without
        // text, a failure gives null directly.
        Bitmap resultBitmap;
        Bitmap barcodeBitmap = null;
        Bitmap codeBitmap = null;
        if (isShowText) {
            try {
                barcodeBitmap = encodeAsBitmap(contents, format, desiredWidth, desiredHeight);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            codeBitmap = createCodeBitmap(contents, desiredWidth, desiredHeight,
                    context);
            // The caption is drawn at y = desiredHeight, directly under a barcode of the requested
            // height.
            resultBitmap = mixtureBitmap(barcodeBitmap, codeBitmap, new PointF(
                    0, desiredHeight));
        } else {
            try {
                resultBitmap = encodeAsBitmap(contents, format, desiredWidth, desiredHeight);
            } catch (WriterException e) {
                e.printStackTrace();
                resultBitmap = null;
            }
        }

        if (resultBitmap == null){
            return null;
        }
        // Pads to the printing width using the same left, centre or right placement as the other
        // append paths.
        Bitmap tempBitmap = Bitmap.createBitmap(WIDTH,resultBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        if (align == Layout.Alignment.ALIGN_NORMAL){
            canvas.drawBitmap(resultBitmap,0,0,null);
        }else if (align == Layout.Alignment.ALIGN_CENTER){
            canvas.drawBitmap(resultBitmap,(WIDTH - resultBitmap.getWidth())/2,0,null);
        }else {
            canvas.drawBitmap(resultBitmap,WIDTH - resultBitmap.getWidth(),0,null);
        }
        canvas.save(canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return tempBitmap;

    }

    public static Bitmap createCodeBitmap(String contents, int desiredWidth,
                                          int desiredHeight, Context context) {
        // Renders the text offscreen through a TextView drawing cache, at 48 px high, the
        // requested width, 18 sp black on white and centred horizontally. The returned bitmap is
        // the view's own cache.
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(desiredWidth, desiredHeight));
        tv.setText(contents);
        tv.setHeight(48);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setWidth(desiredWidth);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.buildDrawingCache();
        return tv.getDrawingCache();
    }

    /********************
     * 按指定宽高生成条形码位图
     * @param contents  打印内容
     * @param desiredWidth 宽
     * @param desiredHeight 高
     * @param type   1 条形码  2二维码
     * @return Bitmap
     *************************/
    public static Bitmap encode2dAsBitmap(String contents, int desiredWidth,int desiredHeight, int type) {
        // Type 1 and any unrecognised value give CODE_128, and 2 gives QR_CODE. Encoding failures
        // are printed and return null.
        Bitmap barcodeBitmap = null;
        BarcodeFormat format = BarcodeFormat.CODE_128;
        if (type == 1){
            format = BarcodeFormat.CODE_128 ;
        }else if (type == 2){
            format = BarcodeFormat.QR_CODE;
        }
        try {
            barcodeBitmap = encodeAsBitmap(contents, format, desiredWidth, desiredHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return barcodeBitmap;
    }

    /************************************************
     * @param firstBitmap 第一个bitmap
     * @param secondBitmap 第2个bitmap
     * @param fromPoint 第二个bitmap从什么位置叠加
     * @return Bitmap
     **********************************************/
    public static Bitmap mixtureBitmap(Bitmap firstBitmap, Bitmap secondBitmap,
                                       PointF fromPoint) {
        // Any null argument yields null. The result takes its width from the first bitmap only and
        // its height from both combined, so a wider second bitmap is cut off on the right.
        if (firstBitmap == null || secondBitmap == null || fromPoint == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
                firstBitmap.getHeight() + secondBitmap.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(firstBitmap, 0, 0, null);
        cv.drawBitmap(secondBitmap, fromPoint.x, fromPoint.y, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newBitmap;
    }

    /********************
     * 用zxing生成条形码位图
     *
     * @param type
     * @param contents
     * @param desiredWidth
     * @param desiredHeight
     * @return
     **************************/
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat type,
                                        int desiredWidth, int desiredHeight) throws WriterException {
        // Encodes with UTF-8 and a margin hint of 25, then builds an opaque black-on-white
        // ARGB_8888 bitmap.
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
        Map<EncodeHintType,Object> hst = new HashMap<EncodeHintType, Object>();
        hst .put(EncodeHintType.CHARACTER_SET, "utf-8");
        hst .put(EncodeHintType.MARGIN, 25);

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        result = writer.encode(contents, type, desiredWidth,
                desiredHeight, hst);
        // The size is re-read from the matrix, so the loops and the bitmap match exactly what the
        // writer produced rather than what was requested.
        desiredWidth = result.getWidth();
        desiredHeight = result.getHeight();
        int[] pixels = new int[desiredWidth * desiredHeight];
        for (int y = 0; y < desiredHeight; y++) {
            int offset = y * desiredWidth;
            for (int x = 0; x < desiredWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth,
                desiredHeight);


        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as a character lies beyond 0xFF, else null. Example: "Total 12.50"
     * gives null, while text containing CJK characters gives "UTF-8".
     */
    public static String guessAppropriateEncoding(CharSequence contents) {
        for(int i = 0, length = contents.length(); i < length; i++) {
            if(contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
