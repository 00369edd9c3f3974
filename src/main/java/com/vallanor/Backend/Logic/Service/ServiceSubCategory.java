/*
 * Holds one service subcategory: ids, name, image and its URL, status and update time. It also
 * keeps two maps keyed by ServiceTypeEnum, one of the service types the user can choose and one of
 * the service lists. Both maps keep insertion order, and the first entry added for each type is
 * kept. update merges a newer copy into this one, and clearServiceList empties both maps.
 */
package com.vallanor.Backend.Logic.Service;

import android.graphics.drawable.Drawable;

import com.vallanor.Backend.Logic.ObjectWithImage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ServiceSubCategory implements ObjectWithImage, Serializable {

    private int _subcategoryid;
    private int _categoryId;
    private String _subCategoryName;

    /**
     * The Url of the sub category image.
     */
    private String _subCategoryImageUrl;
    private int _subCategoryStatus;
    private Drawable _image;
    /**
     * Insertion-ordered, with at most one ServiceList per service type.
     */
    private HashMap<ServiceTypeEnum, ServiceList> _serviceList;
    private String _updatedAt;

    /**
     * Service types offered for selection, one per tag, in the order first added.
     */
    private HashMap<ServiceTypeEnum, ServiceType> _seviceTypeSelectionList;

    /**
     * Only the two maps are created. Ids and status stay 0 and text fields stay null until their
     * setters run.
     */
    public ServiceSubCategory() {
        _serviceList = new LinkedHashMap<>();
        _seviceTypeSelectionList = new LinkedHashMap<>();
    }

    public int getSubCategoryId() {
        return _subcategoryid;
    }

    public int getCategoryId() {
        return _categoryId;
    }

    public String getSubCategoryName() {
        return _subCategoryName;
    }

    public String getSubCategoryImageUrl() {
        return _subCategoryImageUrl;
    }

    public int getSubCategoryStatus() {
        return _subCategoryStatus;
    }

    public HashMap<ServiceTypeEnum, ServiceList> getServiceList() {
        return _serviceList;
    }

    public void setSubCategoryId(int subCategoryId) {
        this._subcategoryid = subCategoryId;
    }

    public void setCategoryId(int categoryId) { this._categoryId = categoryId; }

    public void setSubCategoryName(String subCategoryName) {
        this._subCategoryName = subCategoryName;
    }

    public void setSubCategoryImageUrl(String subCategoryImageUrl) {
        this._subCategoryImageUrl = subCategoryImageUrl;
    }

    public void setSubCategoryStatus(int subCategoryStatus) { this._subCategoryStatus = subCategoryStatus; }

    @Override
    public void setImage(Drawable image) { _image = image; }

    @Override
    public Drawable getImage() {
        return _image;
    }

    /**
     * When a type with the same tag is already present, the new one is ignored and the first one
     * is kept.
     */
    public void addToServiceType(ServiceType type)
    {
        if(!_seviceTypeSelectionList.containsKey(type.getTag()))
        {
            _seviceTypeSelectionList.put(type.getTag(), type);
        }
    }

    /**
     * Matches names ignoring case: "pin" becomes PIN and "Instant Top Up" becomes ETU. The text as
     * given is passed along. Other names are skipped, a null array does nothing, and a null
     * element throws.
     */
    public void tempSetServiceType(String[] serviceTypes)
    {
        if(serviceTypes != null)
        {
            for (String type :serviceTypes)
            {
                switch(type.toUpperCase())
                {
                    case "PIN":
                        addToServiceType(new ServiceType(ServiceTypeEnum.PIN, type));
                        break;

                    case "INSTANT TOP UP":
                        addToServiceType(new ServiceType(ServiceTypeEnum.ETU, type));
                        break;
                }
            }
        }
    }

    /**
     * Keeps the first ServiceList for each tag and ignores later ones with the same tag.
     */
    public void addToServiceList(ServiceList serviceList)
    {
        if(!_serviceList.containsKey(serviceList.getTag()))
        {
            _serviceList.put(serviceList.getTag(), serviceList);
        }
    }

    public HashMap<ServiceTypeEnum, ServiceType> getServiceTypeList()
    {
        return _seviceTypeSelectionList;
    }

    public void setLastUpdatedTime(String updatedAtTime) {
        _updatedAt = updatedAtTime;
    }

    public String getLastUpdatedTime() {
        return _updatedAt;
    }

    /**
     * Copies name, status, update time and subcategory id. The image and its URL are copied only
     * when isImageChanged is true. The category id and both service maps are left unchanged.
     */
    public void update(ServiceSubCategory newSubCategory, boolean isImageChanged) {
        this.setSubCategoryName(newSubCategory.getSubCategoryName());

        if (isImageChanged) {
            this.setImage(newSubCategory.getImage());
            this.setSubCategoryImageUrl(newSubCategory.getSubCategoryImageUrl());
        }

        this.setSubCategoryStatus(newSubCategory.getSubCategoryStatus());
        this.setLastUpdatedTime(newSubCategory.getLastUpdatedTime());

        this.setSubCategoryId(newSubCategory.getSubCategoryId());
    }

    /**
     * Empties both the service lists and the selectable types, so they can be filled again from
     * scratch.
     */
    public void clearServiceList() {
        _serviceList.clear();
        _seviceTypeSelectionList.clear();
    }

    /**
     * Subcategories are equal when their subcategory ids match, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if ((o instanceof ServiceSubCategory)) {
            result = ((ServiceSubCategory)o).getSubCategoryId() == this.getSubCategoryId();
        }

        return result;
    }

}
