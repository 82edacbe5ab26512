// Stand-in for the OneSignal push SDK: logs only. Written for this project.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption { Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        /**
         * Only logs the settings. Unlike the OneSignal SDK, nothing is registered for push, so no
         * notifications arrive.
         */
        public void init() {
            Log.i(TAG, "init: in focus " + displayOption + ", unsubscribe when disabled " + unsubscribeWhenDisabled);
        }
    }
}
