// Stand-in for com.longevitysoft.android.xml.plist.domain.Data of android-plist-parser (not served here):
// a <data> value: its base64 content decoded, as text (UTF-8).
package com.longevitysoft.android.xml.plist.domain;

public class Data extends PListObject {
    private java.lang.String value;

    public Data(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}
