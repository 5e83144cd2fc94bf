// Stand-in for com.longevitysoft.android.xml.plist.domain.Date of android-plist-parser (not served here):
// a <date> value.
package com.longevitysoft.android.xml.plist.domain;

public class Date extends PListObject {
    private java.util.Date value;

    public Date(java.util.Date value) {
        this.value = value;
    }

    public java.util.Date getValue() {
        return value;
    }
}
