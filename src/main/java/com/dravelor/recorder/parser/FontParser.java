/*
 * Reads one whole JSON object, braces included, into a Font built from fFamily, fName, fStyle and
 * ascent; unknown fields are skipped, and missing ones stay null or 0.
 */
package com.dravelor.recorder.parser;

import android.util.JsonReader;

import com.airbnb.lottie.model.Font;

import java.io.IOException;

/** Parses a font from an animation. */
class FontParser {
  static Font parseFont(JsonReader reader) throws IOException {
    String name = null;
    String family = null;
    String style = null;
    float ascent = 0f;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "fFamily":
          family = reader.nextString();
          break;
        case "fName":
          name = reader.nextString();
          break;
        case "fStyle":
          style = reader.nextString();
          break;
        case "ascent":
          // ascent is read as a double and narrowed to float.
          ascent = (float) reader.nextDouble();
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    return new Font(family, name, style, ascent);
  }
}
