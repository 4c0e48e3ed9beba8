/*
 * Reads the fields of a JSON object that the caller has already entered into a PolystarShape:
 * type, point count, position, rotation, and the inner and outer radius and roundedness. Fields
 * that are absent stay null and unknown fields are skipped. The reader is left at the end of the
 * object for the caller to close.
 */
package com.dravelor.recorder.parser;

import android.graphics.PointF;
import android.util.JsonReader;

import com.airbnb.lottie.model.content.PolystarShape;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.parser.AnimatableValueParser;

import java.io.IOException;

class PolystarShapeParser {
  static PolystarShape parsePolystar(
      JsonReader reader, com.airbnb.lottie.LottieComposition composition) throws IOException {
    String name = null;
    com.airbnb.lottie.model.animatable.AnimatableValue<PointF, PointF> position = null;
    PolystarShape.Type type = null;
    AnimatableFloatValue points = null;
    AnimatableFloatValue rotation = null;
    AnimatableFloatValue innerRadius = null;
    AnimatableFloatValue outerRadius = null;
    AnimatableFloatValue innerRoundedness = null;
    AnimatableFloatValue outerRoundedness = null;

    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "nm":
          name = reader.nextString();
          break;
        case "sy":
          // sy is an integer code that PolystarShape.Type.forValue turns into a type.
          type = PolystarShape.Type.forValue(reader.nextInt());
          break;
        case "pt":
          // The count, rotation and roundedness values pass false as the third argument, unlike
          // the two-argument calls for the radii at "or" and "ir"; keep each key with its own form
          // when editing.
          points = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case "p":
          position = PositionParser.parsePosition(reader, composition);
          break;
        case "r":
          rotation = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case "or":
          outerRadius = AnimatableValueParser.parseFloat(reader, composition);
          break;
        case "os":
          outerRoundedness = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case "ir":
          innerRadius = AnimatableValueParser.parseFloat(reader, composition);
          break;
        case "is":
          innerRoundedness = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        default:
          reader.skipValue();
      }
    }

    // The constructor takes position after points and the inner values before the outer ones,
    // which is not the order of the cases above.
    return new PolystarShape(
        name, type, points, position, rotation, innerRadius, outerRadius, innerRoundedness,
        outerRoundedness);
  }
}
