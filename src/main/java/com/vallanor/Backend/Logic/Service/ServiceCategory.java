package com.vallanor.Backend.Logic.Service;

import android.graphics.drawable.Drawable;

import com.vallanor.Backend.Logic.ObjectWithImage;

import java.io.Serializable;

/**
 * Service category data. Implements two interfaces:
 *      1. ObjectWithImage
 *      2. Serializable
 */
public class ServiceCategory implements ObjectWithImage, Serializable {

    private int _categoryId;
    private String _categoryCode;
    private String _catgoryName;
    private int _status;
    /**
     * Drawable does not implement Serializable, so the image must be null whenever this object is
     * serialized.
     */
    private Drawable _image;

    /**
     * The Url of the category image.
     */
    private String _catUrl;
    /**
     * Written by setUpdatedAtTime and read by getLastUpdatedTime.
     */
    private String _updateAtTime;

    /**
     * Constructor.
     */
    public ServiceCategory(int categoryId, String categoryCode, String categoryName, int status, String categoryUrl) {
        // The image and the update time start as null.
        this._categoryId = categoryId;
        this._categoryCode = categoryCode;
        this._catgoryName = categoryName;
        this._status = status;
        this._catUrl = categoryUrl;
    }

    /**
     * Get Category ID.
     */
    public int getCategoryId() {
        return _categoryId;
    }

    /**
     * Get Category Code.
     */
    public String getCategoryCode() {
        return _categoryCode;
    }

    /**
     * Get Category Name.
     */
    public String getCategoryName() {
        return _catgoryName;
    }

    /**
     * Get Category Status.
     */
    public int getStatus() {
        return _status;
    }

    /**
     * Get Category Url.
     */
    public String getCategoryUrl() {
        return _catUrl;
    }

    /**
     * Set method for purpose of updating Category Id.
     */
    public void setCategoryId(int categoryId) {
        this._categoryId = categoryId;
    }

    /**
     * Set method for purpose of updating Category Code.
     */
    public void setCategoryCode(String categoryCode) {
        this._categoryCode = categoryCode;
    }

    /**
     * Set method for purpose of updating Category Name.
     */
    public void setCategoryName(String categoryName) {
        this._catgoryName = categoryName;
    }

    /**
     * Set method for purpose of updating Status.
     */
    public void setStatus(int status) {
        this._status = status;
    }

    /**
     * Set method for purpose of updating Category Url.
     */
    public void setCatUrl(String catUrl) {
        this._catUrl = catUrl;
    }

    @Override
    /**
     * Get method of Image
     */
    public Drawable getImage() {
        return _image;
    }

    @Override
    /**
     * Set method for purpose of updating Image.
     */
    public void setImage(Drawable image) {
        _image = image;
    }

    @Override
    /**
     * Categories are equal when their IDs match.
     */
    public boolean equals(Object object) {

        // A null or non-ServiceCategory argument gives false.
        boolean result = false;

        if ((object instanceof ServiceCategory)) {
            result = ((ServiceCategory)object).getCategoryId() == this.getCategoryId();
        }

        return result;
    }

    @Override
    /**
     * Hash code consistent with equals, based on the category ID.
     */
    public int hashCode() {
        return _categoryId;
    }

    public void setUpdatedAtTime(String time){ _updateAtTime = time; }

    public String getLastUpdatedTime() {
        return _updateAtTime;
    }

    /**
     * Copies id, code, name, update time and status. Image and URL are copied only when
     * isImageChanged. ServiceCategoryEngine calls this only for an entry stored under the same id,
     * so copying the id changes nothing there.
     */
    public void update(ServiceCategory newServiceCategory, boolean isImageChanged) {
        this.setCategoryId(newServiceCategory.getCategoryId());
        this.setCategoryCode(newServiceCategory.getCategoryCode());

        // Image and URL are replaced or kept as a pair, so the cached Drawable and its URL stay
        // together.
        if (isImageChanged) {
            this.setImage(newServiceCategory.getImage());
            this.setCatUrl(newServiceCategory.getCategoryUrl());
        }

        this.setCategoryName(newServiceCategory.getCategoryName());
        this.setUpdatedAtTime(newServiceCategory.getLastUpdatedTime());
        this.setStatus(newServiceCategory.getStatus());
    }
}
