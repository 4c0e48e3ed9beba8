/*
 * Parses a font-family XML resource into one of two results: a FontProviderResult describing a
 * downloadable-font request, or a FontFamilyList of fonts declared as child font elements. parse
 * moves to the first start tag and hands it to parseFontFamilyElement, which requires a
 * font-family element and calls readFontFamily. That method picks between the two forms from the
 * provider attributes and uses readFont, loadCertificates and skipElement to consume the rest of
 * the element. Each reader leaves the parser on the end tag of the element it read, and the loops
 * that call it depend on that.
 */
package com.dravelor.recorder.res;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.RestrictTo;
import android.support.compat.R;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.support.v4.provider.FontRequest;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FontResourceParser {

    /**
     * Marker interface with no methods, shared by the two result forms that parse can return.
     */
    public interface FontResult {
    }

    public final static class FontFamilyList implements FontResult {
        private final FontFile[] fonts;

        public FontFamilyList(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            return fonts;
        }
    }

    /**
     * Holds the provider request together with the fetch strategy and timeout read from the
     * font-family attributes; when those attributes are absent, they default to 1 and 500 ms.
     */
    public final static class FontProviderResult implements FontResult {
        private final FontRequest request;
        private final int fetchStrategy;
        private final int timeout;

        public FontProviderResult(FontRequest request,
                int fetchStrategy, int timeoutInMillis) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeoutInMillis;
        }

        public FontRequest getRequest() {
            return request;
        }

        public int getFetchStrategy() {
            return fetchStrategy;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    /**
     * Describes one font child: fileName is the string form of its font attribute, and resourceId
     * is that attribute's resource reference, or 0 when there is none.
     */
    public final static class FontFile {
        private final String fileName;
        private int weight;
        private boolean italic;
        private int resourceId;

        public FontFile(String fileName, int weight, boolean italic, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Skips every event before the root start tag; if END_DOCUMENT comes first, the document has
     * no elements and parsing throws.
     */
    public static FontResult parse(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseFontFamilyElement(parser, resources);
    }

    private static FontResult parseFontFamilyElement(XmlPullParser parser,
            Resources resources) throws XmlPullParserException, IOException {

        FontResult result = null;
        // require throws XmlPullParserException unless the current event is a font-family start
        // tag, so a document with any other root fails here.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        String tag = parser.getName();
        if (tag.equals("font-family")) {
            result = readFontFamily(parser, resources);
        } else {
            skipElement(parser);
        }
        return result;
    }

    private static FontResult readFontFamily(XmlPullParser parser,
            Resources resources) throws XmlPullParserException, IOException {
        // All provider attributes are read from the current start tag, and the array is recycled,
        // before the parser advances into the children.
        TypedArray a = resources.obtainAttributes(
                Xml.asAttributeSet(parser), R.styleable.FontFamily);
        String authority = a.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = a.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = a.getString(R.styleable.FontFamily_fontProviderQuery);
        int certsId = a.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        int fetchStrategy = a.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int timeoutMs = a.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        a.recycle();

        // The family is treated as a provider request only when authority, package and query are
        // all set, and any child elements are then consumed and ignored. If any of the three is
        // missing, the element is read as a list of fonts instead.
        if (authority != null && providerPackage != null && query != null) {
            // Skip everything until the end.
            while (parser.next() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }
            List<List<byte[]>> certs = loadCertificates(resources, certsId);
            return new FontProviderResult(new FontRequest(authority,
                    providerPackage, query, certs), fetchStrategy, timeoutMs);
        }
        List<FontFile> fonts = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String tag = parser.getName();
            if (tag.equals("font")) {
                fonts.add(readFont(parser, resources));
            } else {
                skipElement(parser);
            }
        }

        // A family with no font children yields null rather than an empty FontFamilyList.
        return fonts.isEmpty() ? null :
                new FontFamilyList(fonts.toArray(new FontFile[fonts.size()]));
    }

    /**
     * Returns an empty list when certsId is 0 or names an empty array. The first entry sets the
     * layout: a nonzero resource id there means an array of string-array references, each becoming
     * one certificate set; otherwise certsId is itself a string array and forms the only set. For
     * example, an array that references two string arrays gives a list of two lists.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int certsId) {
        List<List<byte[]>> certs = null;
        if (certsId != 0) {
            TypedArray typedArray = resources.obtainTypedArray(certsId);
            if (typedArray.length() > 0) {
                certs = new ArrayList<>();
                boolean isList = typedArray.getResourceId(0, 0) != 0;
                if (isList) {
                    // We have multiple sets of signatures. Iterate over them all.
                    for (int i = 0; i < typedArray.length(); i++) {
                        int certId = typedArray.getResourceId(i, 0);
                        String[] array = resources.getStringArray(certId);
                        certs.add(decodeCertificates(array));
                    }
                } else {
                    // We only have a single set of certs.
                    String[] array = resources.getStringArray(certsId);
                    certs.add(decodeCertificates(array));
                }
            }
            typedArray.recycle();
        }
        return certs != null ? certs : Collections.<List<byte[]>>emptyList();
    }

    /**
     * Decodes each string from Base64 with default flags into one byte array, keeping the input
     * order.
     */
    private static List<byte[]> decodeCertificates(String[] array) {
        List<byte[]> result = new ArrayList<>();
        for (String s : array) {
            result.add(Base64.decode(s, Base64.DEFAULT));
        }
        return result;
    }

    private static FontFile readFont(XmlPullParser parser,
            Resources resources) throws XmlPullParserException, IOException {
        TypedArray a = resources.obtainAttributes(
                Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);
        // For weight, style and font, the app-namespace attribute wins when present, and the
        // android: one is used otherwise. Weight defaults to 400, and italic is true only when the
        // style value is 1.
        int weightAttr = a.hasValue(R.styleable.FontFamilyFont_fontWeight)
                ? R.styleable.FontFamilyFont_fontWeight
                : R.styleable.FontFamilyFont_android_fontWeight;
        int styleAttr = a.hasValue(R.styleable.FontFamilyFont_fontStyle)
                ? R.styleable.FontFamilyFont_fontStyle
                : R.styleable.FontFamilyFont_android_fontStyle;
        int weight = a.getInt(weightAttr, 400);
        boolean isItalic = 1 == a.getInt(styleAttr, 0);
        int indexAttr = a.hasValue(R.styleable.FontFamilyFont_font)
                ? R.styleable.FontFamilyFont_font
                : R.styleable.FontFamilyFont_android_font;
        int resourceId = a.getResourceId(indexAttr, 0);
        String filename = a.getString(indexAttr);
        a.recycle();

        // Skip everything until the end.
        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }
        return new FontFile(filename, weight, isItalic, resourceId);
    }

    /**
     * Expects the parser on a start tag and counts nesting depth. For <a><b/></a> entered at a,
     * the start of b raises depth to 2, its end lowers it to 1, and the end of a brings it to 0,
     * leaving the parser on a's end tag.
     */
    private static void skipElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
