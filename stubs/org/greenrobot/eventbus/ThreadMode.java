// Stand-in for the event bus with event ids that the app was built against (not on any registry).
package org.greenrobot.eventbus;

public enum ThreadMode {
    /** Called on the main thread. */
    MAIN
}
