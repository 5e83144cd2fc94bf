// Stand-in for com.longevitysoft.android.xml.plist.PListXMLHandler of android-plist-parser (not served
// here): holds the PList that PListXMLParser.parse built.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {
    private PList plist;

    public PList getPlist() {
        return plist;
    }

    void setPlist(PList plist) {
        this.plist = plist;
    }
}
