package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2.x's media kinds (see com.luck.picture.lib.PictureSelector). */
public final class PictureMimeType {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofAll() {
        return TYPE_ALL;
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
