package com.dravelor.recorder.parser;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatablePathValue;
import com.airbnb.lottie.model.animatable.AnimatableSplitDimensionPathValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.parser.AnimatablePathValueParser;
import com.airbnb.lottie.parser.AnimatableValueParser;

import java.io.IOException;

/**
 * Reads a shape's position: either one animated point ("k") or separately animated x and y.
 */
class PositionParser {

    private PositionParser() {
    }

    static AnimatableValue<PointF, PointF> parsePosition(JsonReader reader, LottieComposition composition)
            throws IOException {
        AnimatablePathValue path = null;
        AnimatableFloatValue x = null;
        AnimatableFloatValue y = null;
        reader.beginObject();
        while (reader.peek() != JsonToken.END_OBJECT) {
            switch (reader.nextName()) {
                case "k":
                    path = AnimatablePathValueParser.parse(reader, composition);
                    break;
                case "x":
                    x = AnimatableValueParser.parseFloat(reader, composition);
                    break;
                case "y":
                    y = AnimatableValueParser.parseFloat(reader, composition);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        if (path != null) {
            return path;
        }
        return new AnimatableSplitDimensionPathValue(x, y);
    }
}
