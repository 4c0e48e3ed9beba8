/*
 * Reads XML attributes through a TypedArray only when the raw parser shows the attribute is
 * present in the Android namespace, and otherwise returns the caller's default or null. Each
 * getter takes both the attribute name, used for the presence check on the parser, and the
 * TypedArray index of that same attribute, so the two must refer to one attribute.
 * obtainStyledAttributes builds the TypedArray these getters read from.
 */
package com.dravelor.recorder.res;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AttributeReader {
    /**
     * The check uses the literal Android namespace URI, so an attribute set only in another
     * namespace is reported as absent.
     */
    public static boolean hasAttribute(XmlPullParser parser, String attrName) {
        return null != parser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName);
    }

    public static float getFloatAttribute(TypedArray typedArray, XmlPullParser parser,
                                           String attrName, int resId, float defaultVal) {
        // For example, if the element has no android:alpha, hasAttribute is false and defaultVal
        // is returned without reading the TypedArray, even when a theme would supply a value.
        if (hasAttribute(parser, attrName)) {
            return typedArray.getFloat(resId, defaultVal);
        }
        return defaultVal;
    }

    public static boolean getBooleanAttribute(TypedArray a, XmlPullParser parser, String attrName,
                                              int resId, boolean defaultVal) {
        if (hasAttribute(parser, attrName)) {
            return a.getBoolean(resId, defaultVal);
        }
        return defaultVal;
    }

    public static int getIntAttribute(TypedArray a, XmlPullParser parser, String attrName,
                                      int resId, int defaultVal) {
        if (hasAttribute(parser, attrName)) {
            return a.getInt(resId, defaultVal);
        }
        return defaultVal;
    }

    public static int getColorAttribute(TypedArray a, XmlPullParser parser, String attrName,
            int resId, int defaultVal) {
        if (hasAttribute(parser, attrName)) {
            return a.getColor(resId, defaultVal);
        }
        return defaultVal;
    }

    public static int getResourceIdAttribute(TypedArray a, XmlPullParser parser, String attrName,
                                             int resId, int defaultVal) {
        if (hasAttribute(parser, attrName)) {
            return a.getResourceId(resId, defaultVal);
        }
        return defaultVal;
    }

    // 如果属性不存在，则默认返回null
    public static String getStringAttribute(TypedArray a, XmlPullParser parser, String attrName,
            int resId) {
        if (hasAttribute(parser, attrName)) {
            return a.getString(resId);
        }
        return null;
    }

    public static TypedValue peekAttributeValue(TypedArray a, XmlPullParser parser, String attrName,
            int resId) {
        if (hasAttribute(parser, attrName)) {
            return a.peekValue(resId);
        }
        return null;
    }

    public static TypedArray obtainStyledAttributes(Resources res, Resources.Theme theme,
            AttributeSet set, int[] attributes) {
        // Without a theme, values come from the resources alone and theme attribute references are
        // not resolved. With a theme, no default style attribute or style resource is applied,
        // since both are passed as 0.
        if (theme == null) {
            return res.obtainAttributes(set, attributes);
        }
        return theme.obtainStyledAttributes(set, attributes, 0, 0);
    }
}
