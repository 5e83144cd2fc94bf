// Stand-in for com.longevitysoft.android.xml.plist.domain.PListObject of android-plist-parser (not served
// here): the common type of every plist value.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
