/*
 * Looks up a string resource through the application-wide context held by BaseApplication.
 */
package callara.client.android.library.utils;

import callara.client.android.library.BaseApplication;

public class PetStringUtil {
    public static String getString(int resId) {
        return BaseApplication.app.getString(resId);
    }

}
