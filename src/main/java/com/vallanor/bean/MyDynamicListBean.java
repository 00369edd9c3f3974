/*
 * Holds one page of a single user's dynamic entries. info carries the user fields once, more is a
 * string, and data lists DataBean entries. Unlike DynamicBean.DataBean, these entries hold no user
 * fields of their own, so user details come from info. Each entry adds gold_surplus_num and
 * gold_bei_num as Strings; counters and flags are text, and ids are ints.
 */
package com.vallanor.bean;

import java.util.List;

public class MyDynamicListBean {

    /**
     * Null until assigned, so reading its fields without a check throws NullPointerException.
     */
    public InfoBean info;
    public String more;
    public List<DataBean> data;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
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

    /**
     * User fields for the page; user_id is the only int and reads 0 when unset.
     */
    public static class InfoBean {

        public String profile;
        public String nickname;
        public String age;
        public String sex;
        public String img;
        public int user_id;

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }

    /**
     * One entry of the page, with ids as ints and everything else as text or a list of image
     * strings.
     */
    public static class DataBean {

        public String dynamic_zan;
        public String dynamic_address;
        public String dynamic_comment;
        public String dynamic_view;
        public String dynamic_time;
        public String is_zan;
        public int dian_id;
        public String dynamic_type;
        public String dynamic_cont;
        /**
         * Kept as text, so any arithmetic needs parsing and null handling by the caller.
         */
        public String gold_surplus_num;
        public String gold_bei_num;

        public int dynamic_id;
        /**
         * May be null; getDynamic_imgs returns this same list object.
         */
        public List<String> dynamic_imgs;

        public String getDynamic_zan() {
            return dynamic_zan;
        }

        public void setDynamic_zan(String dynamic_zan) {
            this.dynamic_zan = dynamic_zan;
        }

        public String getDynamic_address() {
            return dynamic_address;
        }

        public void setDynamic_address(String dynamic_address) {
            this.dynamic_address = dynamic_address;
        }

        public String getDynamic_comment() {
            return dynamic_comment;
        }

        public void setDynamic_comment(String dynamic_comment) {
            this.dynamic_comment = dynamic_comment;
        }

        public String getDynamic_view() {
            return dynamic_view;
        }

        public void setDynamic_view(String dynamic_view) {
            this.dynamic_view = dynamic_view;
        }

        public String getDynamic_time() {
            return dynamic_time;
        }

        public void setDynamic_time(String dynamic_time) {
            this.dynamic_time = dynamic_time;
        }

        public String getIs_zan() {
            return is_zan;
        }

        public void setIs_zan(String is_zan) {
            this.is_zan = is_zan;
        }

        public int getDian_id() {
            return dian_id;
        }

        public void setDian_id(int dian_id) {
            this.dian_id = dian_id;
        }

        public String getDynamic_type() {
            return dynamic_type;
        }

        public void setDynamic_type(String dynamic_type) {
            this.dynamic_type = dynamic_type;
        }

        public String getDynamic_cont() {
            return dynamic_cont;
        }

        public void setDynamic_cont(String dynamic_cont) {
            this.dynamic_cont = dynamic_cont;
        }

        public int getDynamic_id() {
            return dynamic_id;
        }

        public void setDynamic_id(int dynamic_id) {
            this.dynamic_id = dynamic_id;
        }

        public String getGold_surplus_num() {
            return gold_surplus_num;
        }

        public void setGold_surplus_num(String gold_surplus_num) {
            this.gold_surplus_num = gold_surplus_num;
        }

        public String getGold_bei_num() {
            return gold_bei_num;
        }

        public void setGold_bei_num(String gold_bei_num) {
            this.gold_bei_num = gold_bei_num;
        }

        public List<String> getDynamic_imgs() {
            return dynamic_imgs;
        }

        /**
         * Stores the reference passed in without copying it.
         */
        public void setDynamic_imgs(List<String> dynamic_imgs) {
            this.dynamic_imgs = dynamic_imgs;
        }
    }
}
