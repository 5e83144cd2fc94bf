// Stand-in for com.longevitysoft.android.xml.plist.domain.PList of android-plist-parser (not served here):
// a parsed plist document, holding its one root value.
package com.longevitysoft.android.xml.plist.domain;

public class PList {
    private PListObject rootElement;

    public PListObject getRootElement() {
        return rootElement;
    }

    public void setRootElement(PListObject rootElement) {
        this.rootElement = rootElement;
    }
}
