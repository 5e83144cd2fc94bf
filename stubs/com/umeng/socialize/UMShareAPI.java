// Stand-in for com.umeng.socialize.UMShareAPI of the Umeng share SDK (no sharing service here):
// one instance; no share or login is ever pending, so activity results are not its concern.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
