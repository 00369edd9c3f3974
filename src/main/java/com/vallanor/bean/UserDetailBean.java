/*
 * Holds a user's detail page as plain data: a list of DataBean entries, one InfoBean, and a string
 * more. Each nested class is a flat set of public fields with matching getters and setters. None
 * of them validate, copy or convert values, so every field can be null except the int ids, which
 * read 0 until set. Numeric-looking values are kept as String, and any caller that needs a number
 * must parse them itself.
 */
package com.vallanor.bean;

import java.util.List;

public class UserDetailBean {

    /**
     * Stored by reference through setData; a null list is accepted and returned as is.
     */
    public List<DataBean> data;
    /**
     * Single nested object, separate from data, holding fields about the user rather than about
     * any one list entry.
     */
    public InfoBean info;
    public String more;

    public List<DataBean> getData() {
        return data;
    }

    public InfoBean getInfo() {
        return info;
    }

    public String getMore() {
        return more;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public void setMore(String more) {
        this.more = more;
    }

    /**
     * One entry of the data list: text fields, a list of image strings and two int ids, dynamic_id
     * and dian_id.
     */
    public static class DataBean {

        public String dynamic_cont;
        /**
         * Kept as String rather than a number, like dynamic_comment and dynamic_view below, so
         * display code can show it directly but arithmetic needs parsing first.
         */
        public String dynamic_zan;
        public String dynamic_comment;
        public String dynamic_view;
        /**
         * Primitive int, so an entry that never had it set reports 0 rather than null.
         */
        public int dynamic_id;
        public String dynamic_time;
        /**
         * The list handed to setDynamic_imgs is kept as the same object, so changes made to it
         * elsewhere are visible through getDynamic_imgs.
         */
        public List<String> dynamic_imgs;
        public String dynamic_address;
        /**
         * A String, not a boolean, so callers compare its text to decide state.
         */
        public String is_zan;
        public String juli;
        public String dynamic_type;


        /**
         * Primitive int that defaults to 0, so 0 cannot be told apart from a value that was never
         * set.
         */
        public int dian_id;

        public int getDian_id() {
            return dian_id;
        }

        public void setDian_id(int dian_id) {
            this.dian_id = dian_id;
        }

        public String getDynamic_cont() {
            return dynamic_cont;
        }

        public String getDynamic_address() {
            return dynamic_address;
        }

        public void setDynamic_address(String dynamic_address) {
            this.dynamic_address = dynamic_address;
        }

        public String getIs_zan() {
            return is_zan;
        }

        public void setIs_zan(String is_zan) {
            this.is_zan = is_zan;
        }

        public String getJuli() {
            return juli;
        }

        public void setJuli(String juli) {
            this.juli = juli;
        }

        public String getDynamic_type() {
            return dynamic_type;
        }

        public void setDynamic_type(String dynamic_type) {
            this.dynamic_type = dynamic_type;
        }

        public String getDynamic_zan() {
            return dynamic_zan;
        }

        public String getDynamic_comment() {
            return dynamic_comment;
        }

        public String getDynamic_view() {
            return dynamic_view;
        }

        public int getDynamic_id() {
            return dynamic_id;
        }

        public String getDynamic_time() {
            return dynamic_time;
        }

        /**
         * Returns the stored list itself, not a copy; it may be null when no images were set.
         */
        public List<String> getDynamic_imgs() {
            return dynamic_imgs;
        }

        public void setDynamic_cont(String dynamic_cont) {
            this.dynamic_cont = dynamic_cont;
        }

        public void setDynamic_zan(String dynamic_zan) {
            this.dynamic_zan = dynamic_zan;
        }

        public void setDynamic_comment(String dynamic_comment) {
            this.dynamic_comment = dynamic_comment;
        }

        public void setDynamic_view(String dynamic_view) {
            this.dynamic_view = dynamic_view;
        }

        public void setDynamic_id(int dynamic_id) {
            this.dynamic_id = dynamic_id;
        }

        public void setDynamic_time(String dynamic_time) {
            this.dynamic_time = dynamic_time;
        }

        public void setDynamic_imgs(List<String> dynamic_imgs) {
            this.dynamic_imgs = dynamic_imgs;
        }

    }

    /**
     * The info part of the detail: string fields plus an int user_id, each with a plain getter and
     * setter and no conversion.
     */
    public static class InfoBean {

        public String age;
        public String profile;
        public String img;
        /**
         * Kept as String, so checks against it are text comparisons, not boolean tests.
         */
        public String is_vip;
        public String my_dynamic;
        public String my_fans;
        public String my_follow;
        public String my_gift;
        public String my_naming;
        public String my_biao;
        public String friend;
        public String sex;
        /**
         * Primitive int, reads 0 until set.
         */
        public int user_id;
        public String follow;
        public String active;
        public String nickname;

        public String getAge() {
            return age;
        }

        public String getProfile() {
            return profile;
        }

        public String getImg() {
            return img;
        }

        public String getIs_vip() {
            return is_vip;
        }

        public String getMy_dynamic() {
            return my_dynamic;
        }

        public String getMy_fans() {
            return my_fans;
        }

        public String getMy_follow() {
            return my_follow;
        }

        public String getMy_gift() {
            return my_gift;
        }

        public String getMy_naming() {
            return my_naming;
        }

        public String getMy_biao() {
            return my_biao;
        }

        public String getFriend() {
            return friend;
        }

        public String getSex() {
            return sex;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getFollow() {
            return follow;
        }

        public String getActive() {
            return active;
        }

        public String getNickname() {
            return nickname;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIs_vip(String is_vip) {
            this.is_vip = is_vip;
        }

        public void setMy_dynamic(String my_dynamic) {
            this.my_dynamic = my_dynamic;
        }

        public void setMy_fans(String my_fans) {
            this.my_fans = my_fans;
        }

        public void setMy_follow(String my_follow) {
            this.my_follow = my_follow;
        }

        public void setMy_gift(String my_gift) {
            this.my_gift = my_gift;
        }

        public void setMy_naming(String my_naming) {
            this.my_naming = my_naming;
        }

        public void setMy_biao(String my_biao) {
            this.my_biao = my_biao;
        }

        public void setFriend(String friend) {
            this.friend = friend;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setFollow(String follow) {
            this.follow = follow;
        }

        public void setActive(String active) {
            this.active = active;
        }

        /**
         * Like every setter here, stores the argument unchanged, including null.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
