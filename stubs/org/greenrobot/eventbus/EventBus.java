// Stand-in for the event bus with event ids that the app was built against (not on any registry).
// register() finds the @Subscribe methods and unregister() drops them; post(id, event) calls each one with that id whose
// parameter accepts the event, on the main thread.
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object[]> subscriptions = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && method.getParameterTypes().length == 1) {
                subscriptions.add(new Object[]{subscriber, method, subscribe});
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i)[0] == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    public void post(int eventId, final Object event) {
        List<Object[]> targets = new ArrayList<>();
        synchronized (this) {
            for (Object[] subscription : subscriptions) {
                Method method = (Method) subscription[1];
                if (((Subscribe) subscription[2]).eventId() == eventId
                        && method.getParameterTypes()[0].isInstance(event)) {
                    targets.add(subscription);
                }
            }
        }
        for (final Object[] target : targets) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    try {
                        ((Method) target[1]).invoke(target[0], event);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(call);
            } else {
                call.run();
            }
        }
    }
}
