// Stand-in for com.longevitysoft.android.xml.plist.domain.Dict of android-plist-parser (not served here):
// a <dict>, its entries kept sorted by key.
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;
import java.util.TreeMap;

public class Dict extends PListObject {
    private Map<java.lang.String, PListObject> configMap = new TreeMap<java.lang.String, PListObject>();

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }
}
