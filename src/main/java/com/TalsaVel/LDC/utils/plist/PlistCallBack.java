/*
 * Receives a plist walk as a flat stream of events that ends with over().
 */
package com.TalsaVel.LDC.utils.plist;

import com.longevitysoft.android.xml.plist.domain.Array;

public interface PlistCallBack {
    void dict(String key);

    void arr(Array array);

    void text(String text);

    void over();
}
