/*
 * Holds a list of followed users as a plain data object: a list of DataBean entries plus two
 * string fields, follow and more. Every getter returns its field as stored, and every setter
 * replaces it with no checks.
 */
package com.vallanor.bean;

import java.util.List;

public class MyFollowBean {

    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * getData.
     */
    public List<DataBean> data;
    public String follow;
    public String more;

    public List<DataBean> getData() {
        return data;
    }

    public String getFollow() {
        return follow;
    }

    public String getMore() {
        return more;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public void setMore(String more) {
        this.more = more;
    }

    /**
     * One entry in data: five string fields and an int user id, each reachable through a plain
     * getter and setter.
     */
    public static class DataBean {

        public String age;
        public String img;
        public String nickname;
        public String profile;
        public String sex;
        /**
         * Held as a primitive int, so it reads 0 until set, never null.
         */
        public int user_id;

        public String getAge() {
            return age;
        }

        public String getImg() {
            return img;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfile() {
            return profile;
        }

        public String getSex() {
            return sex;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }
}
