// Stands in for org.json.XML of org.json:json (whose jar would clash with Android's own org.json): toJSONObject only.
package org.json;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Converts XML text to a JSONObject the way org.json does: an element becomes a key; its attributes
 * and child elements become the keys of its object, and its text the key "content"; an element with
 * text only becomes that text, an empty one ""; a repeated element becomes a JSONArray. Values stay strings.
 */
public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        Deque<JSONObject> elements = new ArrayDeque<JSONObject>();
        Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
        elements.push(new JSONObject());
        texts.push(new StringBuilder());
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(string));
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    JSONObject element = new JSONObject();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Attribute values and, below, element text are stored as given, whereas
                        // org.json's XML turns text such as 123 or true into numbers and booleans.
                        element.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    elements.push(element);
                    texts.push(new StringBuilder());
                } else if (event == XmlPullParser.TEXT) {
                    // Text split by child elements is joined here into one content string, while
                    // org.json's XML keeps each piece, so mixed content there can give a content
                    // array.
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    JSONObject element = elements.pop();
                    String text = texts.pop().toString().trim();
                    if (text.length() > 0) {
                        element.accumulate("content", text);
                    }
                    Object value = element.length() == 0 ? "" : element.length() == 1 && element.has("content") ? element.get("content") : element;
                    elements.peek().accumulate(parser.getName(), value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException(e.getMessage());
        }
        return elements.pop();
    }
}
