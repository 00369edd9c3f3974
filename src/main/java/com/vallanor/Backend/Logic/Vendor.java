/*
 * Serializable vendor with an id, a full name and a short name, all fixed at construction.
 */
package com.vallanor.Backend.Logic;

import java.io.Serializable;

public class Vendor implements Serializable{

    private String _id;

    private String _vendorName;

    private String _vendorShortName;

    public Vendor(String id, String vendorName, String vendorShortName) {
        _id = id;
        _vendorName = vendorName;
        _vendorShortName = vendorShortName;
    }

    public String getId() {
        return _id;
    }

    public String getVendorName() {
        return _vendorName;
    }

    public String getVendorShortName() {
        return _vendorShortName;
    }

    @Override
    public boolean equals(Object obj) {

        // Equality compares only ids ignoring case, so "v1" and "V1" match; a null id on the other
        // vendor throws NullPointerException.
        if(obj instanceof Vendor) {
            Vendor vendor= (Vendor) obj;
            return (vendor).getId().equalsIgnoreCase(this.getId());
        }

        return false;
    }
}
