/*
 * Supplies the image loading and click handling that the grid layout leaves open, sending every
 * request through ImageLoadManager built from the Application given to setApplication. Until that
 * is set, both load methods do nothing.
 */
package com.ssm.layout;

import android.app.Application;
import android.content.Context;

import lib.common.image.manager.ImageLoadManager;
import lib.common.layout.NineGridImageCallback;

import java.util.ArrayList;

/**
 * 单张图和多图用这个Layout，自带默认处理策略
 */
public class DefaultNineGridLayout extends NineGridLayout {

    public Application application;

    public DefaultNineGridLayout(Context context) {
        super(context, null);
    }

    public void setApplication(Application application){
        this.application=application;
    }

    @Override
    public void loadImage(RatioImageView imageView, String url) {
        if (application==null)
            return;
        ImageLoadManager.getInstance(application).load(imageView,url);
    }

    @Override
    public boolean loadImageAt(RatioImageView imageView, final String url, final int width) {
        if (application==null)
            return false;
        // Always returns false, so layoutChildren adds the single image with addView instead of
        // placing it in a cell; the callback receives this layout, the width and the image view.
        ImageLoadManager.getInstance(application).loadWithCallback(imageView, url, new NineGridImageCallback(this, width, imageView));
        return false;
    }

    @Override
    public void onImageClick(int index, String url, ArrayList<String> urlList) {}
}
