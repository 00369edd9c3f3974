/*
 * Pairs a feedback type name with its int id; feed_id reads 0 and feed_name reads null until set.
 */
package com.vallanor.bean;

public class FeedbackTypeBean {

    public String feed_name;
    public int feed_id;

    public String getFeed_name() {
        return feed_name;
    }

    public void setFeed_name(String feed_name) {
        this.feed_name = feed_name;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }
}
