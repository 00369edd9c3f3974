package com.vallanor.bean;

/**
 * One report reason in the report list, with whether it is the selected one.
 */
public class ReportListBean {

    public String title;
    public boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
