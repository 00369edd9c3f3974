package com.vallanor.adapter.recview.bean;

/**
 * One tile of the share / report popup: a title and an icon resource id.
 */
public class PopupShareBean {

    public String title;
    public int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
