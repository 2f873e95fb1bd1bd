package app.navigation2;

import O3.B_2;

import app.navigation2.a_2;

import app.activityresult.c_2;
import app.activityresult.h_2;

public final class LauncherWrapper extends c_2 {

    /**
     * Read on every call, so a launcher set after construction is still used.
     */
    public final a_2 launcherHolder;

    public LauncherWrapper(a_2 holder) {
        this.launcherHolder = holder;
    }

    // Forwards the input to the held launcher; fails if none has been set yet.
    public final void a(Object obj) {
        h_2 launcher = this.launcherHolder.a;
        B_2 result;
        if (launcher != null) {
            launcher.a(obj);
            result = B_2.a;
        } else {
            result = null;
        }
        // A null result means no launcher was set. The call throws instead of dropping the input
        // without notice.
        if (result == null) {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }
}
