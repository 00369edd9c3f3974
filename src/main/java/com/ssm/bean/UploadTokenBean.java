/*
 * Plain data holder for an upload credential made of a file name, qnyurl and a token; each field
 * is public and also reachable through matching getters and setters.
 */
package com.ssm.bean;

/**
 * Description：<UploadTokenBean>
 * 七牛token
 */
public class UploadTokenBean {
    public String filename;

    public String qnyurl;

    public String token;

    public String getFilename() {
        return filename;
    }

    public String getQnyurl() {
        return qnyurl;
    }

    public String getToken() {
        return token;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setQnyurl(String qnyurl) {
        this.qnyurl = qnyurl;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
