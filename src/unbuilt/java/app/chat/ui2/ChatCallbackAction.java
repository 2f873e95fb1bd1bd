/*
 * Performs one of two launches on a stored LauncherWrapper, chosen by the index given at
 * construction. Index 0 launches a request routed to ChatRoute.INSTANCE; any other index launches
 * with DocumentUploads.allowedMimeTypes.
 */
package app.chat.ui2;

import app.activityresult.LaunchRequest;
import app.chat.ChatRoute;
import app.chat.model.DocumentUploads;
import app.navigation2.LauncherWrapper;

public final class ChatCallbackAction implements b4.a_2 {
    public final int index;
    public final LauncherWrapper callback;

    public ChatCallbackAction(LauncherWrapper launcherWrapper, int i) {
        this.index = i;
        this.callback = launcherWrapper;
    }

    @Override
    public final Object a() {
        Object unit = O3.B_2.a;
        switch (this.index) {
            case 0:
                // A fresh LaunchRequest is built on every call, so repeated calls never share a
                // request object.
                LaunchRequest request = new LaunchRequest();
                request.route = ChatRoute.INSTANCE;
                this.callback.launch(request);
                return unit;
            default:
                // Taken by every index other than 0, negatives included.
                this.callback.launch(DocumentUploads.allowedMimeTypes);
                return unit;
        }
    }
}
