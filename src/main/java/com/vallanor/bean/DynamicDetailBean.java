/*
 * Holds the full detail of one dynamic entry as a flat record. It carries user fields, location
 * strings, counters, the gold strings and flags such as is_zan, follow, is_report, is_vip and
 * is_gold. It overlaps with DynamicBean.DataBean but shares no supertype with it, so moving data
 * between the two means copying field by field. dynamic_id, user_id and dian_id are its only ints.
 */
package com.vallanor.bean;

import java.util.List;

public class DynamicDetailBean {

    /**
     * The int ids read 0 when never set, while the String fields read null.
     */
    public int dynamic_id;
    public int user_id;

    public String profile;
    /**
     * Flags here are Strings, and this class fixes no accepted values for them.
     */
    public String is_report;
    public String nickname;
    public String age;
    public String sex;
    public String img;
    public String juli;
    public String dynamic_zan;
    public String dynamic_address;
    public String dynamic_comment;
    public String dynamic_view;
    public String is_zan;
    public String follow;
    public String dynamic_time;
    /**
     * Gold counts are kept as text, so any arithmetic on them needs parsing and null handling
     * first.
     */
    public String gold_sure_num;
    public String gold;
    public int dian_id;
    public String gold_finish;
    public String dynamic_type;
    public String active;
    public String dynamic_cont;
    public String gold_all_num;
    public String is_vip;
    public String is_gold;
    /**
     * Null until assigned.
     */
    public List<String> dynamic_imgs;

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getIs_report() {
        return is_report;
    }

    public void setIs_report(String is_report) {
        this.is_report = is_report;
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

    public String getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(String is_zan) {
        this.is_zan = is_zan;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getDynamic_time() {
        return dynamic_time;
    }

    public void setDynamic_time(String dynamic_time) {
        this.dynamic_time = dynamic_time;
    }

    public String getGold_sure_num() {
        return gold_sure_num;
    }

    public void setGold_sure_num(String gold_sure_num) {
        this.gold_sure_num = gold_sure_num;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public int getDian_id() {
        return dian_id;
    }

    public void setDian_id(int dian_id) {
        this.dian_id = dian_id;
    }

    public String getGold_finish() {
        return gold_finish;
    }

    public void setGold_finish(String gold_finish) {
        this.gold_finish = gold_finish;
    }

    public String getDynamic_type() {
        return dynamic_type;
    }

    public void setDynamic_type(String dynamic_type) {
        this.dynamic_type = dynamic_type;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getDynamic_cont() {
        return dynamic_cont;
    }

    public void setDynamic_cont(String dynamic_cont) {
        this.dynamic_cont = dynamic_cont;
    }

    public String getGold_all_num() {
        return gold_all_num;
    }

    public void setGold_all_num(String gold_all_num) {
        this.gold_all_num = gold_all_num;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    /**
     * Returns the int as stored, which is 0 if nothing set it.
     */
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

    public String getIs_gold() {
        return is_gold;
    }

    public void setIs_gold(String is_gold) {
        this.is_gold = is_gold;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this bean.
     */
    public List<String> getDynamic_imgs() {
        return dynamic_imgs;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setDynamic_imgs(List<String> dynamic_imgs) {
        this.dynamic_imgs = dynamic_imgs;
    }
}
