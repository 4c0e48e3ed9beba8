/*
 * Reads a JSON object's fields into a CircleShape: "nm" gives the name, "p" the position, "s" a
 * point value and "d" a code. The caller must already be inside the object, because this method
 * calls neither beginObject nor endObject.
 */
package com.dravelor.recorder.parser;

import android.graphics.PointF;
import android.util.JsonReader;

import com.airbnb.lottie.model.animatable.AnimatablePointValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;

import java.io.IOException;

class FillParser {
  static com.airbnb.lottie.model.content.CircleShape parseFill(JsonReader reader, com.airbnb.lottie.LottieComposition composition, int ldRatio)
      throws IOException {
    // The last flag is true only when the code equals 3; ldRatio sets it first and a "d" field
    // overrides it, e.g. d=2 gives false.
    boolean fillEnabled = ldRatio == 3;
    String name = null;
    AnimatableValue<PointF, PointF> position = null;
    AnimatablePointValue color = null;

    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "nm":
          name = reader.nextString();
          break;
        case "p":
          position = PositionParser.parsePosition(reader, composition);
          break;
        case "s":
          color = AnimatableValueParser.parsePoint(reader, composition);
          break;
        case "d":
          fillEnabled = reader.nextInt() == 3;
          break;
        default:
          reader.skipValue();
      }
    }

    return new com.airbnb.lottie.model.content.CircleShape(name, position, color, fillEnabled);
  }
}
