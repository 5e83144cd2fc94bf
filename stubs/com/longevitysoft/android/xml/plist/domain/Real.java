// Stand-in for com.longevitysoft.android.xml.plist.domain.Real of android-plist-parser (not served here):
// a <real> value.
package com.longevitysoft.android.xml.plist.domain;

public class Real extends PListObject {
    private java.lang.Float value;

    public Real(java.lang.Float value) {
        this.value = value;
    }

    public java.lang.Float getValue() {
        return value;
    }
}
