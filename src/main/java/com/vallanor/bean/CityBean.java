/*
 * Picker data for a nested place list. Each CityBean is a top-level entry whose name the picker
 * shows. It holds a list of CityListBean children, and each child has its own name and a list of
 * area strings.
 */
package com.vallanor.bean;

import lib.core.picker.model.PickerItem;

import java.util.ArrayList;
import java.util.List;

public class CityBean implements PickerItem {

    public String name;
    public List<CityListBean> city;

    public List<CityListBean> getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public void setCity(List<CityListBean> city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Does not implement PickerItem, so it supplies no picker text of its own.
     */
    public static class CityListBean {
        public ArrayList<String> area;
        public String name;

        public ArrayList<String> getArea() {
            return area;
        }

        public String getName() {
            return name;
        }

        public void setArea(ArrayList<String> area) {
            this.area = area;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
