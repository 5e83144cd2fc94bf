// Stand-in for com.longevitysoft.android.xml.plist.PListXMLParser of android-plist-parser (not served
// here): a small XML plist parser on Android's XmlPullParser. parse(InputStream) reads the document
// (dict, array, key, string, integer, real, true, false, date, data) and gives the PList to the handler.
// With no handler set, parse throws IllegalStateException; a malformed document gives IOException.
package com.longevitysoft.android.xml.plist;

import android.util.Base64;
import android.util.Xml;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Data;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.longevitysoft.android.xml.plist.domain.True;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(InputStream is) throws IOException {
        if (handler == null) {
            throw new IllegalStateException("no handler set");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            parser.nextTag(); // <plist>
            PList plist = new PList();
            if (parser.nextTag() == XmlPullParser.START_TAG) {
                plist.setRootElement(readValue(parser));
            }
            handler.setPlist(plist);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    /** Reads the value whose start tag is current; ends on its end tag. */
    private static PListObject readValue(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            Dict dict = new Dict();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String key = parser.nextText(); // <key>
                parser.nextTag();
                dict.putConfig(key, readValue(parser));
            }
            return dict;
        } else if ("array".equals(tag)) {
            Array array = new Array();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                array.add(readValue(parser));
            }
            return array;
        } else if ("true".equals(tag)) {
            parser.nextTag();
            return new True();
        } else if ("false".equals(tag)) {
            parser.nextTag();
            return new False();
        }
        String text = parser.nextText();
        if ("string".equals(tag)) {
            return new com.longevitysoft.android.xml.plist.domain.String(text);
        } else if ("integer".equals(tag)) {
            return new com.longevitysoft.android.xml.plist.domain.Integer(Integer.valueOf(text.trim()));
        } else if ("real".equals(tag)) {
            return new Real(Float.valueOf(text.trim()));
        } else if ("date".equals(tag)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new com.longevitysoft.android.xml.plist.domain.Date(format.parse(text.trim()));
        } else if ("data".equals(tag)) {
            return new Data(new String(Base64.decode(text, Base64.DEFAULT), "UTF-8"));
        }
        throw new XmlPullParserException("unknown plist element <" + tag + ">", parser, null);
    }
}
