// Stand-in for com.longevitysoft.android.xml.plist.domain.False of android-plist-parser (not served here):
// a <false/> value.
package com.longevitysoft.android.xml.plist.domain;

public class False extends PListObject {

    public java.lang.Boolean getValue() {
        return false;
    }
}
