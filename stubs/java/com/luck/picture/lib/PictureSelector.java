package com.luck.picture.lib;

import android.app.Activity;

/**
 * STAND-IN for PictureSelector 2.5.x (com.github.LuckSiege.PictureSelector), which is not served.
 * Only the members the app calls exist. It shows no picker screen of its own: the gallery hands
 * back the image files of the folder named by the system property "picture.selector.dir" (or, when
 * that is unset, the images chosen in the system's document picker, copied to the app's cache),
 * and the camera hands back the file named by "picture.selector.camera" (or, when unset, a shot
 * from the system camera app, saved as a JPEG). Cropping is not done; compression re-encodes each
 * image as a JPEG of at most 1280 px into compressSavePath. Results arrive as LocalMedia.
 */
public final class PictureSelector {

    private final Activity _activity;

    private PictureSelector(Activity activity) {
        _activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(_activity, chooseMode, false);
    }

    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(_activity, chooseMode, true);
    }
}
