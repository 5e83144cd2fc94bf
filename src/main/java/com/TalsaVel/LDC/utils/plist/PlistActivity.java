/*
 * Reads the SpecialList.plist asset when init runs, walks its tree depth-first and logs the
 * collected text under the tag 123. Each scalar becomes one line in sb. Each dictionary key is
 * written as "key : " just before its value, so a nested value continues on the same line. Parsing
 * runs synchronously on whichever thread calls init, while PlistUtil does the same walk off-thread
 * through callbacks.
 */
package com.TalsaVel.LDC.utils.plist;

import android.util.Log;

import com.TalsaVel.LDC.base.BaseActivity;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Data;
import com.longevitysoft.android.xml.plist.domain.Date;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.True;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PlistActivity extends BaseActivity {
    /**
     * Never cleared, so a second init call appends to the text of the first run.
     */
    private StringBuffer sb = new StringBuffer();

    @Override
    public void init() {
        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        try {
            // Parse errors are only printed, and the code carries on to read whatever plist the
            // handler holds.
            parser.parse(getAssets().open("SpecialList.plist"));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
        PListObject rootElement = actualPList.getRootElement();
        parsePListObject(rootElement);

        Log.d("123", sb.toString());
    }

    /**
     * Dispatches on the node's runtime type; a node that matches none of the types, null included,
     * adds nothing.
     */
    private void parsePListObject(PListObject pListObject) {
        if (pListObject instanceof Dict) {
            Dict dict = (Dict) pListObject;
            parseDict(dict);
        } else if (pListObject instanceof Array) {
            Array array = (Array) pListObject;
            parseArray(array);
        } else if (pListObject instanceof Date) {
            Date date = (Date) pListObject;
            parseDate(date);
        } else if (pListObject instanceof com.longevitysoft.android.xml.plist.domain.String) {
            com.longevitysoft.android.xml.plist.domain.String myString = (com.longevitysoft.android.xml.plist.domain.String) pListObject;
            System.out.println("String====" + myString.getValue());
            sb.append(myString.getValue() + "\n");
        } else if (pListObject instanceof com.longevitysoft.android.xml.plist.domain.Integer) {
            com.longevitysoft.android.xml.plist.domain.Integer myInteger = (com.longevitysoft.android.xml.plist.domain.Integer) pListObject;
            System.out.println("Integer====" + myInteger.getValue());
            sb.append(myInteger.getValue() + "\n");
        } else if (pListObject instanceof Real) {
            Real myReal = (Real) pListObject;
            System.out.println("Real====" + myReal.getValue());
            sb.append(myReal.getValue() + "\n");
        } else if (pListObject instanceof False) {
            False myFalse = (False) pListObject;
            System.out.println("False====" + myFalse.getValue());
            sb.append(myFalse.getValue() + "\n");
        } else if (pListObject instanceof True) {
            True myTrue = (True) pListObject;
            System.out.println("True====" + myTrue.getValue());
            sb.append(myTrue.getValue() + "\n");
        } else if (pListObject instanceof Data) {
            Data data = (Data) pListObject;
            System.out.println("Data====" + data.getValue());

            sb.append(data.getValue() + "\n");
        }
    }

    private void parseDate(Date date) {

        java.util.Date value = date.getValue();
        // Uses the device's default time zone and locale, so the same date can print differently
        // on other devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(value);
        System.out.println("Date====" + format);
        sb.append(format + "\n");
    }

    private void parseArray(Array noteArray) {
        for (int k = 0; k < noteArray.size(); k++) {
            PListObject pListObject = noteArray.get(k);
            // 重复调用parsePListObject()
            parsePListObject(pListObject);
        }
    }

    /**
     * Example: a dict {name: A, size: 2} adds the lines "name : A" and "size : 2" in the map's
     * iteration order. A nested dict under the key outer gives "outer : inner : v".
     */
    private void parseDict(Dict dict) {
        Map<String, PListObject> notes = dict.getConfigMap();
        Set<String> keySet = notes.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String tempKey = iterator.next();
            PListObject pListObject = notes.get(tempKey);
            sb.append(tempKey + " : ");
            // 重复调用parsePListObject()
            parsePListObject(pListObject);
        }

    }
}
