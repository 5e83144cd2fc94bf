// Stand-in for io.rong.imkit.utils.SystemUtils of the RongCloud IM kit (chat service not available here):
// the name of the process the context runs in.
package io.rong.imkit.utils;

import android.content.Context;

public class SystemUtils {

    /** The app runs in one process, named by its application info (by default the package name). */
    public static String getCurProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }
}
