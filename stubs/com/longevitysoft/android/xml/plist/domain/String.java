// Stand-in for com.longevitysoft.android.xml.plist.domain.String of android-plist-parser (not served here):
// a <string> value.
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {
    private java.lang.String value;

    public String(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}
