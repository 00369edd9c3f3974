/*
 * Item model for a feedback image list; each entry carries an image address, a load value and a
 * float progress, on top of whatever ItemEntity holds.
 */
package com.vallanor.adapter.recview.bean;

import lib.core.adapter.recycler.entity.ItemEntity;

public class FeedbackBean extends ItemEntity {

    /**
     * Two distinct type codes, 1 and 2; this class never reads or assigns them itself.
     */
    public final static int ITEM_TYPE_IMG = 1;
    public final static int ITEM_TYPE_ADD = 2;

    public String url;
    public String loadImg;
    /**
     * Reads 0.0f until setProgress or a direct field write changes it.
     */
    public float progress;

    public String getLoadImg() {
        return loadImg;
    }

    public void setLoadImg(String loadImg) {
        this.loadImg = loadImg;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
