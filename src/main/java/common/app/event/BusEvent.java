package common.app.event;

import com.app.event.DynamicEventData;

/**
 * The app's EventBus message. Codes: 2 reload my info, 3 refresh the square (with keyword),
 * 7 reload follow list / user page, 9 remove a dynamic, 16 follow changed, 17 like changed,
 * 34 scroll the square to the top.
 * type, code and flag are three names for the same code, read by different subscribers.
 */
public class BusEvent {

    public int type;
    public int code;
    public int flag;
    /**
     * Dynamic payload of codes 9, 16 and 17; null for the others.
     */
    public DynamicEventData data;
    /**
     * Search keyword of code 3; null means no keyword.
     */
    public String keyword;

    public BusEvent(int type) {
        this.type = type;
        this.code = type;
        this.flag = type;
    }

    public BusEvent(int type, DynamicEventData data) {
        this(type);
        this.data = data == null ? null : data.syncLiked();
    }

    public BusEvent(int type, String keyword) {
        this(type);
        this.keyword = keyword;
    }
}
