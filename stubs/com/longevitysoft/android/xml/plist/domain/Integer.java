// Stand-in for com.longevitysoft.android.xml.plist.domain.Integer of android-plist-parser (not served here):
// a <integer> value.
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {
    private java.lang.Integer value;

    public Integer(java.lang.Integer value) {
        this.value = value;
    }

    public java.lang.Integer getValue() {
        return value;
    }
}
