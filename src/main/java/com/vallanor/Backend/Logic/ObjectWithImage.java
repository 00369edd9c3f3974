/*
 * Lets ImageAcquisitionEngine write a downloaded Drawable, which is null on failure, into any
 * implementing object.
 */
package com.vallanor.Backend.Logic;

import android.graphics.drawable.Drawable;

public interface ObjectWithImage {

    public Drawable getImage();

    public void setImage(Drawable image);
}
