package l5;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the library's event bus, on greenrobot EventBus: c() the default bus, l(event)
 * posts.
 */
public class c_2 {

    private static final c_2 DEFAULT = new c_2();

    public static c_2 c() {
        return DEFAULT;
    }

    public void l(Object event) {
        EventBus.getDefault().post(event);
    }
}
