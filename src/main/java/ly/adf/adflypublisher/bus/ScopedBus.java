package ly.adf.adflypublisher.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashSet;
import java.util.Set;

/**
 * A view of the one app-wide bus for a screen: objects registered through it are on the bus only
 * while the screen is resumed. Registered while paused, they are held and put on the bus at
 * resumed(); paused() takes them all off again.
 */
public class ScopedBus {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private final Set<Object> mObjects = new HashSet<>();
    private boolean mActive;

    public void register(Object obj) {
        // Added only once, so the bus never sees the same object registered twice.
        if (mObjects.add(obj) && mActive) {
            BUS.register(obj);
        }
    }

    public void unregister(Object obj) {
        if (mObjects.remove(obj) && mActive) {
            BUS.unregister(obj);
        }
    }

    public void paused() {
        if (!mActive) return;
        mActive = false;
        for (Object obj : mObjects) {
            BUS.unregister(obj);
        }
    }

    public void resumed() {
        if (mActive) return;
        mActive = true;
        for (Object obj : mObjects) {
            BUS.register(obj);
        }
    }
}
