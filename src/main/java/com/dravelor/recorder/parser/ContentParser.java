package com.dravelor.recorder.parser;

import android.util.JsonReader;

import com.airbnb.lottie.model.animatable.AnimatableShapeValue;

import java.io.IOException;

class ContentParser {
  /**
   * The reader must already be inside the object. Without "ind" the index is 0, and without "ks"
   * the shape passed on is null.
   */
  static com.airbnb.lottie.model.content.ShapePath parseContent(JsonReader reader, com.airbnb.lottie.LottieComposition composition)
      throws IOException {
    String name = null;
    int index = 0;
    AnimatableShapeValue transform = null;

    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "nm":
          name = reader.nextString();
          break;
        case "ind":
          index = reader.nextInt();
          break;
        case "ks":
          transform = AnimatableValueParser.parseShapeData(reader, composition);
          break;
        default:
          reader.skipValue();
      }
    }

    return new com.airbnb.lottie.model.content.ShapePath(name, index, transform);
  }
}
