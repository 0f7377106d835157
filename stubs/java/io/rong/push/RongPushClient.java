// Stand-in for RongCloud Push 2.x: the conversation types a push notification names. No push service is
// here, so nothing is ever pushed.
package io.rong.push;

import java.util.Locale;

public class RongPushClient {

    public enum ConversationType {
        PRIVATE, GROUP, PUBLIC_SERVICE, SYSTEM;

        /** The lower-case name used in rong:// uris ("private"). */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
