/*
 * Static helpers that resize, convert and rotate Android images. The Drawable resize changes the
 * drawable's own bounds and wraps it in a ScaleDrawable. The Bitmap methods return bitmaps made by
 * the platform's scaling and matrix calls.
 */
package com.vallanor.Util.Common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;

public class ImageUtil {

    /**
     * With both sides positive, the bounds become exactly width by height and the aspect ratio is
     * ignored. With one side positive, both sides are divided by the same ratio: a 200x100
     * drawable given width 50 has ratio 4 and gets bounds 50x25. With neither positive, the bounds
     * are left unchanged.
     */
    public static ScaleDrawable resize(Drawable image, int width, int height) {

        double ratio;

        if (height > 0 && width > 0) {
            ratio = (double) image.getIntrinsicHeight() / (double) height;
            double widthRatio = (double) image.getIntrinsicWidth() / (double) width;
            image.setBounds(0, 0, (int) (image.getIntrinsicWidth() / widthRatio), (int) (image.getIntrinsicHeight() / ratio));
        } else if (width > 0) {
            ratio = (double) image.getIntrinsicWidth() / (double) width;
            image.setBounds(0, 0, (int) (image.getIntrinsicWidth() / ratio), (int) (image.getIntrinsicHeight() / ratio));
        } else if (height > 0) {
            ratio = (double) image.getIntrinsicHeight() / (double) height;
            image.setBounds(0, 0, (int) (image.getIntrinsicWidth() / ratio), (int) (image.getIntrinsicHeight() / ratio));
        }

        return new ScaleDrawable(image, Gravity.NO_GRAVITY, 10, 10);
    }

    /**
     * Returns a BitmapDrawable's own bitmap when it has one. Otherwise it draws into a new
     * ARGB_8888 bitmap at the intrinsic size, or 1x1 when a size is not positive, and leaves the
     * drawable's bounds set to that bitmap's size.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Fits the bitmap inside the width by height box by shrinking whichever target side is too
     * long for the bitmap's ratio: 200x100 into 100x100 gives 100x50, and into 300x100 gives
     * 200x100.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        float bitmapRatio = (float)bitmap.getWidth() / (float) bitmap.getHeight();
        if ((float)width / (float)height > bitmapRatio) {
            width = (int)((float)height * bitmapRatio);
        } else {
            height = (int)((float)width / bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The matrix rotation gives a new filtered bitmap whose size encloses the rotated image.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree){
        Matrix mat = new Matrix();
        mat.postRotate(rotationAngleDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
    }
}
