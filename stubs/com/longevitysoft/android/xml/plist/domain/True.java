// Stand-in for com.longevitysoft.android.xml.plist.domain.True of android-plist-parser (not served here):
// a <true/> value.
package com.longevitysoft.android.xml.plist.domain;

public class True extends PListObject {

    public java.lang.Boolean getValue() {
        return true;
    }
}
