/*
 * Caches service categories and the subcategories of one category, fetched through the shared
 * ApiServerEngine. The categories are refetched at most once per 15 minutes unless init resets the
 * timer. loadCategoryList and loadSubCategoryList empty their map and then ask the API engine to
 * load, passing this engine along. replaceOrAdd merges each item by id, updating an existing entry
 * in place so references to it stay valid. Readers get the category map as a live view and the
 * subcategories as a copied list.
 */
package com.vallanor.Backend.Logic.Service;

import com.vallanor.Backend.Api.ApiEventEnum;
import com.vallanor.Backend.Api.ApiObservable;
import com.vallanor.Backend.Api.ApiServerEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceCategoryEngine {

    private ApiServerEngine _apiEngine;

    /**
     * Shared instance created lazily by getInstance.
     */
    private static ServiceCategoryEngine _instance;
    private Map<Integer, ServiceCategory> _categoryMap;
    private Map<Integer, ServiceSubCategory> _subCategoryMap = new LinkedHashMap<>();
    private final int INTERVAL_TO_UPDATE_DATA = 15 * 60 * 1000; //  15 minutes.
    /**
     * Time of the last category fetch request. A value of 0 means nothing is cached, so the next
     * load always fetches.
     */
    private long _lastUpdateTimeInMs;

    /**
     * Public, so code can also build engines apart from the shared one. Each engine has its own
     * maps and timer.
     */
    public ServiceCategoryEngine() {
        _apiEngine = ApiServerEngine.getInstance();
        _categoryMap = new LinkedHashMap<>();
    }

    //region Singleton
    public static synchronized ServiceCategoryEngine getInstance() {

        if (_instance == null) {
            _instance = new ServiceCategoryEngine();
        }

        return _instance;
    }

    /**
     * Resetting the time to 0 forces the next loadCategoryList to fetch, whatever the interval.
     */
    public void init() {
        _lastUpdateTimeInMs = 0;
    }

    public void loadCategoryList() throws Exception {

        long now = Calendar.getInstance().getTimeInMillis();

        // Fetches only when more than 15 minutes have passed. A call 10 minutes after the last
        // fetch reuses the cache. The time is recorded when the request is made, and cleared
        // again if the request fails or brings no categories.
        if (now - _lastUpdateTimeInMs > INTERVAL_TO_UPDATE_DATA) {
            _lastUpdateTimeInMs = Calendar.getInstance().getTimeInMillis();

            if(_apiEngine != null) {
                // Clearing first means the result of this load, not leftovers from an earlier one,
                // decides whether loaded is true.
                _categoryMap.clear();
                boolean loaded = false;
                try {
                    _apiEngine.getServiceCategoryList(this);
                    loaded = !_categoryMap.isEmpty();
                } finally {
                    // A refused, failed or empty load caches nothing, so the next load fetches
                    // again.
                    if (!loaded) {
                        _lastUpdateTimeInMs = 0;
                    }
                }
            }
        } else {
            // On a cache hit no request is made, but the end of the SERVICE_CATEGORY_RETRIEVING
            // state is still signalled to ApiObservable.
            ApiObservable.getInstance().stateChangedEnd(null, ApiEventEnum.SERVICE_CATEGORY_RETRIEVING);
        }
    }

    /**
     * Returns the map's live values view, so later clears or additions show through it.
     */
    public Collection<ServiceCategory> getServiceCategoryList() {

        return _categoryMap.values();
    }
    //endregion

    public ServiceCategory replaceOrAddCategory(ServiceCategory category, boolean isImageChanged) {
        ServiceCategory result = category;

        if (_categoryMap.containsKey(category.getCategoryId())) {
            result = _categoryMap.get(category.getCategoryId());
            result.update(category, isImageChanged);
        } else {
            _categoryMap.put(category.getCategoryId(), category);
        }

        return result;
    }

    /**
     * Returns null when no category with that id is cached.
     */
    public ServiceCategory getServiceCategoryById(int categoryId) {
        ServiceCategory result = null;

        if (_categoryMap.containsKey(categoryId)) {
            result = _categoryMap.get(categoryId);
        }

        return result;
    }

    public ServiceSubCategory getServiceSubCategoryById(int subCatId) {
        ServiceSubCategory result = null;

        if (_subCategoryMap.containsKey(subCatId)) {
            result = _subCategoryMap.get(subCatId);
        }

        return result;
    }

    /**
     * Clearing first means the map holds only the subcategories of the most recently loaded
     * category.
     */
    public void loadSubCategoryList(int catId) throws Exception {

        if (_apiEngine != null) {
            _subCategoryMap.clear();
            _apiEngine.loadSubCategoryList(catId, this);
        }
    }

    //region Sub Category
    public void loadSpecificService(int subCatId) throws Exception {
        if (_apiEngine != null) {
            _apiEngine.loadServiceList(subCatId, this);
        }
    }

    /**
     * Returns a copy, so changes to the list do not affect the map, and later map changes do not
     * show in it.
     */
    public List<ServiceSubCategory> getViewingSubCategories() {

        return new ArrayList<>(_subCategoryMap.values());
    }

    /**
     * Merges by subcategory id in the same way as replaceOrAddCategory. An existing entry is
     * updated in place and returned.
     */
    public ServiceSubCategory replaceOrAddCurrentSubCategory(ServiceSubCategory subCategory, boolean isImageChanged) {
        ServiceSubCategory result = subCategory;

        if (_subCategoryMap.containsKey(subCategory.getSubCategoryId())) {
            result = _subCategoryMap.get(subCategory.getSubCategoryId());
            result.update(subCategory, isImageChanged);
        } else {
            _subCategoryMap.put(subCategory.getSubCategoryId(), subCategory);
        }

        return result;
    }
    //endregion
}
