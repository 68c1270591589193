/*
 * Lazily creates the single UserManager shared by the SDK and its tests. Double-checked locking on
 * a volatile field gives every thread the same fully built instance.
 */
package com.garvevio.opensdk.util;

import com.garvevio.opensdk.UserManager;

public class UserHolder {
    private static volatile UserManager userManager;

    public static UserManager getUserManager() {
        if (userManager == null) {
            synchronized (UserHolder.class) {
                if (userManager == null) {
                    userManager = new UserManager();
                }
            }
        }
        return userManager;
    }
}
