/*
 * Parses a plist asset on a new background thread and reports its contents to a PlistCallBack
 * instead of building text. The walk is depth-first. A dictionary key is reported through dict()
 * before its value, scalars arrive through text() as strings, and an array goes to arr() only
 * after all its elements. over() follows the walk. Every callback runs on the worker thread, so UI
 * changes must be posted to the main thread.
 */
package com.TalsaVel.LDC.utils.plist;

import android.content.Context;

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

public class PlistUtil {
    /**
     * Returns at once; the caller learns of completion only through over(). For example, a root
     * {a: [1, 2]} yields dict("a"), text("1"), text("2"), arr with that array, then over().
     */
    public static void parse(Context context, String fileName, PlistCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PListXMLParser parser = new PListXMLParser();
                PListXMLHandler handler = new PListXMLHandler();
                parser.setHandler(handler);
                try {
                    parser.parse(context.getAssets().open(fileName));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
                // A missing or malformed file leaves no plist: nothing is reported but over().
                if (actualPList != null) {
                    PListObject rootElement = actualPList.getRootElement();
                    parsePListObject(rootElement, callBack);
                }

                callBack.over();
            }
        }).start();

    }

    private static void parsePListObject(PListObject pListObject, PlistCallBack callBack) {
        if (pListObject instanceof Dict) {
            Dict dict = (Dict) pListObject;
            parseDict(dict, callBack);
        } else if (pListObject instanceof Array) {
            Array array = (Array) pListObject;
            parseArray(array, callBack);
            // Receives the same Array object that was just walked, so a callback can also read its
            // elements directly.
            callBack.arr(array);
        } else if (pListObject instanceof Date) {
            Date date = (Date) pListObject;
            parseDate(date, callBack);
        } else if (pListObject instanceof com.longevitysoft.android.xml.plist.domain.String) {
            com.longevitysoft.android.xml.plist.domain.String myString = (com.longevitysoft.android.xml.plist.domain.String) pListObject;
            System.out.println("String====" + myString.getValue());
            callBack.text(myString.getValue());
        } else if (pListObject instanceof com.longevitysoft.android.xml.plist.domain.Integer) {
            com.longevitysoft.android.xml.plist.domain.Integer myInteger = (com.longevitysoft.android.xml.plist.domain.Integer) pListObject;
            System.out.println("Integer====" + myInteger.getValue());
            // Non-string scalars become text by string concatenation, so text() cannot tell a
            // number or boolean from a string with the same characters.
            callBack.text("" + myInteger.getValue());
        } else if (pListObject instanceof Real) {
            Real myReal = (Real) pListObject;
            System.out.println("Real====" + myReal.getValue());
            callBack.text("" + myReal.getValue());
        } else if (pListObject instanceof False) {
            False myFalse = (False) pListObject;
            System.out.println("False====" + myFalse.getValue());
            callBack.text("" + myFalse.getValue());
        } else if (pListObject instanceof True) {
            True myTrue = (True) pListObject;
            System.out.println("True====" + myTrue.getValue());
            callBack.text("" + myTrue.getValue());
        } else if (pListObject instanceof Data) {
            Data data = (Data) pListObject;
            System.out.println("Data====" + data.getValue());
            callBack.text("" + data.getValue());
        }
    }

    private static void parseDate(Date date, PlistCallBack callBack) {

        java.util.Date value = date.getValue();
        // Formatted with the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(value);
        System.out.println("Date====" + format);
        callBack.text("" + format);
    }

    private static void parseArray(Array noteArray, PlistCallBack callBack) {
        for (int k = 0; k < noteArray.size(); k++) {
            PListObject pListObject = noteArray.get(k);
            // 重复调用parsePListObject()
            parsePListObject(pListObject, callBack);
        }
    }

    /**
     * Every key is reported in the map's iteration order, and the events for its value come right
     * after it.
     */
    private static void parseDict(Dict dict, PlistCallBack callBack) {
        Map<String, PListObject> notes = dict.getConfigMap();
        Set<String> keySet = notes.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String tempKey = iterator.next();
            PListObject pListObject = notes.get(tempKey);
            callBack.dict(tempKey);
            // 重复调用parsePListObject()
            parsePListObject(pListObject, callBack);
        }

    }
}
