/*
 * Holds a page of feedback records: a more string plus a data list of DataBean entries. Each entry
 * has an int feedback_id, String times, type, status, content and msg, and a list of image
 * strings. Getters return fields as stored and setters overwrite them, with no value checked or
 * derived.
 */
package com.vallanor.bean;

import java.util.List;

public class FeedbackRecordBean {

    public String more;
    /**
     * Null until assigned; getData returns this same list object.
     */
    public List<DataBean> data;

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
     * Static nested, so an entry can exist and be passed around without its enclosing page.
     */
    public static class DataBean {

        /**
         * Both time fields are text, so ordering or formatting them is up to the caller.
         */
        public String feedback_time_edit;
        public String feedback_msg;
        public String feedback_content;
        public String feedback_time;
        public String feedback_type;
        /**
         * The only numeric field; reads 0 when unset.
         */
        public int feedback_id;
        /**
         * Status and type are Strings, not enums, so any value is accepted.
         */
        public String feedback_status;
        /**
         * May be null when a record carries no images.
         */
        public List<String> feedback_img;

        public String getFeedback_time_edit() {
            return feedback_time_edit;
        }

        public void setFeedback_time_edit(String feedback_time_edit) {
            this.feedback_time_edit = feedback_time_edit;
        }

        public String getFeedback_msg() {
            return feedback_msg;
        }

        public void setFeedback_msg(String feedback_msg) {
            this.feedback_msg = feedback_msg;
        }

        public String getFeedback_content() {
            return feedback_content;
        }

        public void setFeedback_content(String feedback_content) {
            this.feedback_content = feedback_content;
        }

        public String getFeedback_time() {
            return feedback_time;
        }

        public void setFeedback_time(String feedback_time) {
            this.feedback_time = feedback_time;
        }

        public String getFeedback_type() {
            return feedback_type;
        }

        public void setFeedback_type(String feedback_type) {
            this.feedback_type = feedback_type;
        }

        public int getFeedback_id() {
            return feedback_id;
        }

        public void setFeedback_id(int feedback_id) {
            this.feedback_id = feedback_id;
        }

        public String getFeedback_status() {
            return feedback_status;
        }

        public void setFeedback_status(String feedback_status) {
            this.feedback_status = feedback_status;
        }

        public List<String> getFeedback_img() {
            return feedback_img;
        }

        /**
         * Keeps the passed reference rather than copying it.
         */
        public void setFeedback_img(List<String> feedback_img) {
            this.feedback_img = feedback_img;
        }
    }
}
