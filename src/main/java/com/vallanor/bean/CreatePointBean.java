/*
 * Plain holder for one point record, with public fields and matching getters and setters. Only
 * dian_id is numeric; every other value, including coordinates and count, is kept as a String.
 */
package com.vallanor.bean;

public class CreatePointBean {

    public String dian_name;
    public String dian_watch;
    public String juli;
    /**
     * As an int it reads 0 when never set, while the String fields read null.
     */
    public int dian_id;
    /**
     * Kept as text, so a caller needing a number must parse it and handle null or malformed
     * values.
     */
    public String dian_longitude;
    public String dian_count;
    public String dian_latitude;
    public String dian_address;

    public void setDian_name(String dian_name) {
        this.dian_name = dian_name;
    }

    public String getDian_name() {
        return dian_name;
    }

    public void setDian_watch(String dian_watch) {
        this.dian_watch = dian_watch;
    }

    public String getDian_watch() {
        return dian_watch;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getJuli() {
        return juli;
    }

    /**
     * Setters assign without checks; because the fields are public they can also be written
     * directly, bypassing these methods.
     */
    public void setDian_id(int dian_id) {
        this.dian_id = dian_id;
    }

    public int getDian_id() {
        return dian_id;
    }

    public void setDian_longitude(String dian_longitude) {
        this.dian_longitude = dian_longitude;
    }

    public String getDian_longitude() {
        return dian_longitude;
    }

    public void setDian_count(String dian_count) {
        this.dian_count = dian_count;
    }

    public String getDian_count() {
        return dian_count;
    }

    public void setDian_latitude(String dian_latitude) {
        this.dian_latitude = dian_latitude;
    }

    public String getDian_latitude() {
        return dian_latitude;
    }

    public void setDian_address(String dian_address) {
        this.dian_address = dian_address;
    }

    public String getDian_address() {
        return dian_address;
    }
}
