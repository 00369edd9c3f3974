/*
 * Wraps one int, dynamic_id, with a getter and setter; it reads 0 until set.
 */
package com.vallanor.bean;

public class ReleaseDynamicBean {

    public int getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(int dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public int dynamic_id;
}
