/*
 * Holds one user's profile as a flat set of public fields, nearly all String plus an int user_id,
 * each with a getter and setter that read or replace the field as is. No method validates or
 * converts, so numeric-looking values stay text and any field but user_id can be null.
 */
package com.vallanor.bean;

public class UserInfoBean {

    public String active;
    public String auth;
    public String birthday;
    /**
     * Kept as String; a caller that needs it as a number must parse it.
     */
    public String huoyuedu;
    public String img;
    public String is_vip;
    public String like;
    public String my_biao;
    public String my_dynamic;
    public String my_fans;
    public String my_follow;
    public String my_gift;
    public String nickname;
    public String pay_password;
    public String profile;
    public String sex;
    /**
     * The only primitive field, so it reads 0 rather than null until set.
     */
    public int user_id;
    /**
     * weixin_type and weixin_name are independent fields; setting one leaves the other as it was.
     */
    public String weixin_type;
    public String weixin_name;
    public String shop_address;

    public String getActive() {
        return active;
    }

    public String getAuth() {
        return auth;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHuoyuedu() {
        return huoyuedu;
    }

    public String getImg() {
        return img;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getLike() {
        return like;
    }

    public String getMy_biao() {
        return my_biao;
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

    public String getNickname() {
        return nickname;
    }

    public String getPay_password() {
        return pay_password;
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

    public String getWeixin_type() {
        return weixin_type;
    }

    public String getWeixin_name() {
        return weixin_name;
    }

    public String getShop_address() {
        return shop_address;
    }

    /**
     * Replaces the stored value with the argument, null included; no other field changes.
     */
    public void setShop_address(String shop_address) {
        this.shop_address = shop_address;
    }

    public void setWeixin_type(String weixin_type) {
        this.weixin_type = weixin_type;
    }

    public void setWeixin_name(String weixin_name) {
        this.weixin_name = weixin_name;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHuoyuedu(String huoyuedu) {
        this.huoyuedu = huoyuedu;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public void setMy_biao(String my_biao) {
        this.my_biao = my_biao;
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

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPay_password(String pay_password) {
        this.pay_password = pay_password;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Stores the int as given; no range check, so 0 or negative ids are kept too.
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
