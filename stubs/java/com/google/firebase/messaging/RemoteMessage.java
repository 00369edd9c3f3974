// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push with a data map and an optional notification.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> _data;
    private final Notification _notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        _data = data;
        _notification = notification;
    }

    public Map<String, String> getData() {
        return _data;
    }

    public Notification getNotification() {
        return _notification;
    }

    /**
     * This notification has only a title and body; Firebase's has more fields and no public
     * constructor.
     */
    public static class Notification {
        private final String _title;
        private final String _body;

        public Notification(String title, String body) {
            _title = title;
            _body = body;
        }

        public String getTitle() {
            return _title;
        }

        public String getBody() {
            return _body;
        }
    }
}
