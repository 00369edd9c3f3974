/*
 * Holds one page of dynamic entries: top-level more, news and time strings plus a data list of
 * DataBean records. Each DataBean flattens user fields, location strings, counters, flags and an
 * image list into one object. Counters and flags such as dynamic_zan and is_zan are Strings, while
 * dian_id, dynamic_id and user_id are ints. No method derives or checks anything; every getter
 * returns its field and every setter overwrites it.
 */
package com.vallanor.bean;

import java.util.List;

public class DynamicBean {

    public String more;
    public String news;
    /**
     * Null until assigned, so callers iterating it must check for null first.
     */
    public List<DataBean> data;
    public String time;

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    /**
     * Returns the stored list object itself, so adding or removing items through it changes this
     * bean.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the reference passed in, so later changes the caller makes to that list show up here.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * One entry of the page; as a static nested class it holds no link back to the enclosing
     * DynamicBean.
     */
    public static class DataBean {

        public String profile;
        public String nickname;
        public String age;
        public String sex;
        public String img;
        public String juli;
        public String dynamic_zan;
        public String dynamic_address;
        public String dynamic_comment;
        public String dynamic_view;
        public String dynamic_time;
        public String is_gold;
        public String dian_count;
        /**
         * A String, not a boolean, so any comparison against a flag value is left to the caller.
         */
        public String is_zan;
        /**
         * The three int fields read 0 when unset, which a caller cannot tell apart from a real 0.
         */
        public int dian_id;
        public String dynamic_type;
        public String dynamic_cont;

        public int dynamic_id;
        public int user_id;

        /**
         * Coordinates arrive as text next to juli, and nothing here converts them.
         */
        public String user_longitude;
        public String user_latitude;
        /**
         * May be null or empty, and callers showing images need to handle both.
         */
        public List<String> dynamic_imgs;
        public String gold_finish;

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

        public String getJuli() {
            return juli;
        }

        public void setJuli(String juli) {
            this.juli = juli;
        }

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

        public String getIs_gold() {
            return is_gold;
        }

        public void setIs_gold(String is_gold) {
            this.is_gold = is_gold;
        }

        public String getDian_count() {
            return dian_count;
        }

        public void setDian_count(String dian_count) {
            this.dian_count = dian_count;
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

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getUser_longitude() {
            return user_longitude;
        }

        public void setUser_longitude(String user_longitude) {
            this.user_longitude = user_longitude;
        }

        public String getUser_latitude() {
            return user_latitude;
        }

        public void setUser_latitude(String user_latitude) {
            this.user_latitude = user_latitude;
        }

        /**
         * Hands back the same list reference that is stored, not a copy.
         */
        public List<String> getDynamic_imgs() {
            return dynamic_imgs;
        }

        public void setDynamic_imgs(List<String> dynamic_imgs) {
            this.dynamic_imgs = dynamic_imgs;
        }

        public String getGold_finish() {
            return gold_finish;
        }

        /**
         * Overwrites without validation, like every setter in this class.
         */
        public void setGold_finish(String gold_finish) {
            this.gold_finish = gold_finish;
        }
    }
}
