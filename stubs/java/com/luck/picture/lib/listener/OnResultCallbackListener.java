package com.luck.picture.lib.listener;

import java.util.List;

/** Stand-in for PictureSelector 2.x's result listener. Called on the main thread. */
public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    default void onCancel() {
    }
}
