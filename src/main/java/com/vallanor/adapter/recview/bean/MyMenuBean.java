package com.vallanor.adapter.recview.bean;

/**
 * One row of the "my" menu list: icon resource (-1 for none), title and the activity value shown
 * beside it.
 */
public class MyMenuBean {

    public int icon;
    public String title;
    public String active;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}
