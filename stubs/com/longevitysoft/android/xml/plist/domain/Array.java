// Stand-in for com.longevitysoft.android.xml.plist.domain.Array of android-plist-parser (not served here):
// an <array>, its values in document order.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.List;

public class Array extends PListObject {
    private List<PListObject> values = new ArrayList<PListObject>();

    public void add(PListObject value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    public PListObject get(int index) {
        return values.get(index);
    }
}
