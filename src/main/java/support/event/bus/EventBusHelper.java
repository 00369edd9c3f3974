package support.event.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin access point to the default greenrobot EventBus.
 */
public class EventBusHelper {

    private static final EventBusHelper _instance = new EventBusHelper();

    private EventBusHelper() {
    }

    public static EventBusHelper getInstance() {
        return _instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
