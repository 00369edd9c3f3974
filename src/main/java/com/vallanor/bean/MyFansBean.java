/*
 * Holds a page of fan entries: top-level active, fans and more strings, plus a data list. Each
 * DataBean in it carries active, img, is_vip, nickname, type and an int user_id. Getters return
 * fields as stored, and setters overwrite them without checks.
 */
package com.vallanor.bean;

import java.util.List;

public class MyFansBean {

    public String active;
    public String fans;
    public String more;
    /**
     * Null until assigned; getData hands back the same list object.
     */
    public List<DataBean> data;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        public String active;
        public String img;
        public String is_vip;
        public String nickname;
        public String type;
        /**
         * The only numeric field; reads 0 when unset.
         */
        public int user_id;

        public String getActive() {
            return active;
        }

        public void setActive(String active) {
            this.active = active;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getIs_vip() {
            return is_vip;
        }

        public void setIs_vip(String is_vip) {
            this.is_vip = is_vip;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getType() {
            return type;
        }

        /**
         * type is a String, so any value passes through unchanged.
         */
        public void setType(String type) {
            this.type = type;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }
}
