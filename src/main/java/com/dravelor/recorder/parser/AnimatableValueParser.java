package com.dravelor.recorder.parser;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatablePointValue;
import com.airbnb.lottie.model.animatable.AnimatableShapeValue;
import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.parser.PointFParser;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.Keyframe;
import com.dravelor.recorder.animation.Interpolators;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an animated property object ({"k": value} or {"k": [keyframes]}) into Lottie's animatable
 * values. Lottie keeps its own readers for points and shapes package-private, so the shape parsers
 * of this package read them here.
 */
class AnimatableValueParser {
  private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
  /** Keeps a handle's y within reason, as Lottie does; x must stay within 0..1 for an easing curve. */
  private static final float MAX_CP_VALUE = 100;

  private AnimatableValueParser() {}

  static AnimatablePointValue parsePoint(JsonReader reader, LottieComposition composition)
      throws IOException {
    return new AnimatablePointValue(
        parse(reader, Utils.dpScale(), composition, PointFParser.INSTANCE::parse));
  }

  @SuppressWarnings("unchecked")
  static AnimatableShapeValue parseShapeData(JsonReader reader, LottieComposition composition)
      throws IOException {
    return new AnimatableShapeValue(
        parse(reader, Utils.dpScale(), composition, (ValueParser<ShapeData>) ShapeDataParser.INSTANCE));
  }

  private static <T> List<Keyframe<T>> parse(JsonReader reader, float scale,
      LottieComposition composition, ValueParser<T> valueParser) throws IOException {
    List<Keyframe<T>> keyframes = new ArrayList<>();
    if (reader.peek() == JsonToken.STRING) {
      composition.addWarning("Lottie doesn't support expressions.");
      return keyframes;
    }

    reader.beginObject();
    while (reader.hasNext()) {
      if (!reader.nextName().equals("k")) {
        reader.skipValue();
      } else if (reader.peek() != JsonToken.BEGIN_ARRAY) {
        keyframes.add(new Keyframe<>(valueParser.parse(reader, scale)));
      } else {
        reader.beginArray();
        if (reader.peek() == JsonToken.NUMBER) {
          // A static value that is itself an array of numbers ([x, y]); the value parser reads
          // the numbers from inside the array.
          keyframes.add(new Keyframe<>(valueParser.parse(reader, scale)));
        } else {
          while (reader.hasNext()) {
            keyframes.add(parseKeyframe(reader, scale, composition, valueParser));
          }
        }
        reader.endArray();
      }
    }
    reader.endObject();

    // The file gives only start frames: each keyframe ends where the next begins, and a last
    // keyframe without a value only marks the end of the one before it.
    for (int i = 0; i < keyframes.size() - 1; i++) {
      Keyframe<T> keyframe = keyframes.get(i);
      keyframe.endFrame = keyframes.get(i + 1).startFrame;
      if (keyframe.endValue == null && keyframes.get(i + 1).startValue != null) {
        Keyframe<T> ended = new Keyframe<>(composition, keyframe.startValue,
            keyframes.get(i + 1).startValue, keyframe.interpolator, keyframe.startFrame,
            keyframe.endFrame);
        ended.pathCp1 = keyframe.pathCp1;
        ended.pathCp2 = keyframe.pathCp2;
        keyframes.set(i, ended);
      }
    }
    if (!keyframes.isEmpty() && keyframes.get(keyframes.size() - 1).startValue == null) {
      keyframes.remove(keyframes.size() - 1);
    }
    return keyframes;
  }

  private static <T> Keyframe<T> parseKeyframe(JsonReader reader, float scale,
      LottieComposition composition, ValueParser<T> valueParser) throws IOException {
    float startFrame = 0;
    T startValue = null;
    T endValue = null;
    PointF cp1 = null;
    PointF cp2 = null;
    boolean hold = false;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "t":
          startFrame = (float) reader.nextDouble();
          break;
        case "s":
          startValue = valueParser.parse(reader, scale);
          break;
        case "e":
          endValue = valueParser.parse(reader, scale);
          break;
        case "o":
          cp1 = readHandle(reader);
          break;
        case "i":
          cp2 = readHandle(reader);
          break;
        case "h":
          hold = reader.nextInt() == 1;
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    Interpolator interpolator;
    if (hold) {
      // A hold keyframe keeps its start value until the next keyframe.
      endValue = startValue;
      interpolator = LINEAR_INTERPOLATOR;
    } else if (cp1 != null && cp2 != null) {
      interpolator = Interpolators.cubicBezier(cp1.x, cp1.y, cp2.x, cp2.y);
    } else {
      interpolator = LINEAR_INTERPOLATOR;
    }
    return new Keyframe<>(composition, startValue, endValue, interpolator, startFrame, null);
  }

  /** An easing handle {"x": n or [n, ...], "y": n or [n, ...]}, clamped to a usable curve. */
  private static PointF readHandle(JsonReader reader) throws IOException {
    float x = 0;
    float y = 0;
    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "x":
          x = JsonUtils.readFloat(reader);
          break;
        case "y":
          y = JsonUtils.readFloat(reader);
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return new PointF(Math.max(0f, Math.min(1f, x)),
        Math.max(-MAX_CP_VALUE, Math.min(MAX_CP_VALUE, y)));
  }
}
