/*
 * Holds version-update data for two platforms as separate nested objects, each carrying the same
 * five string fields about a release. The fields are public and are also wrapped by plain getters
 * and setters, so either route reads or changes the same value.
 */
package com.ssm.bean;

/**
 * Description：<VersionBean>
 * 版本更新接口
 */
public class VersionBean {

    /**
     * Null until set, since no default object is created, so check it before reading nested
     * fields.
     */
    public AndroidBean android;
    public IosBean ios;

    /**
     * Returns the held object itself, so changes made through it show up in this bean.
     */
    public AndroidBean getAndroid() {
        return android;
    }

    public IosBean getIos() {
        return ios;
    }

    public void setAndroid(AndroidBean android) {
        this.android = android;
    }

    public void setIos(IosBean ios) {
        this.ios = ios;
    }

    /**
     * Static, so it can be built without an enclosing VersionBean.
     */
    public static class AndroidBean {

        /**
         * Kept as text, so compare versions only after parsing: as strings, "9" sorts after "10".
         */
        public String version_code;
        public String version_desc;
        public String version_name;
        public String version_upgrade;
        public String version_url;

        public String getVersion_code() {
            return version_code;
        }

        public String getVersion_desc() {
            return version_desc;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getVersion_upgrade() {
            return version_upgrade;
        }

        public String getVersion_url() {
            return version_url;
        }

        public void setVersion_code(String version_code) {
            this.version_code = version_code;
        }

        public void setVersion_desc(String version_desc) {
            this.version_desc = version_desc;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public void setVersion_upgrade(String version_upgrade) {
            this.version_upgrade = version_upgrade;
        }

        public void setVersion_url(String version_url) {
            this.version_url = version_url;
        }
    }

    /**
     * Mirrors AndroidBean field for field but is its own type, so edits to one are not shared with
     * the other.
     */
    public static class IosBean {

        public String version_code;
        public String version_desc;
        public String version_name;
        public String version_upgrade;
        public String version_url;

        public String getVersion_code() {
            return version_code;
        }

        public String getVersion_desc() {
            return version_desc;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getVersion_upgrade() {
            return version_upgrade;
        }

        public String getVersion_url() {
            return version_url;
        }

        public void setVersion_code(String version_code) {
            this.version_code = version_code;
        }

        public void setVersion_desc(String version_desc) {
            this.version_desc = version_desc;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public void setVersion_upgrade(String version_upgrade) {
            this.version_upgrade = version_upgrade;
        }

        /**
         * Like every setter here, stores the value as given, with no check for null or empty text.
         */
        public void setVersion_url(String version_url) {
            this.version_url = version_url;
        }
    }
}
