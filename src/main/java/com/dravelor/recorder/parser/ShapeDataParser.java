/*
 * Turns a JSON shape object into a ShapeData made of cubic curves, using the vertices ("v"),
 * in-tangents ("i"), out-tangents ("o") and a closed flag ("c"). The tangents are offsets: each
 * curve's control points are the previous vertex plus its out-tangent and the current vertex plus
 * its in-tangent. Points are scaled by the given scale as they are read.
 */
package com.dravelor.recorder.parser;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapeDataParser implements ValueParser {
  public static final ShapeDataParser INSTANCE = new ShapeDataParser();

  private ShapeDataParser() {}

  @Override public com.airbnb.lottie.model.content.ShapeData parse(JsonReader reader, float scale)
      throws IOException {
    // The shape data object may be wrapped in an array.
    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
      reader.beginArray();
    }

    List<PointF> pointsArray = null;
    List<PointF> inTangents = null;
    List<PointF> outTangents = null;
    boolean closed = false;
    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "c":
          closed = reader.nextBoolean();
          break;
        case "v":
          pointsArray = JsonUtils.readPoints(reader, scale);
          break;
        case "i":
          inTangents = JsonUtils.readPoints(reader, scale);
          break;
        case "o":
          outTangents = JsonUtils.readPoints(reader, scale);
          break;
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();

    // Consumes the closing bracket only when an array is open right after the object.
    if (reader.peek() == JsonToken.END_ARRAY) {
      reader.endArray();
    }

    // Without vertices and both tangent lists the shape cannot be built.
    if (pointsArray == null || inTangents == null || outTangents == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }

    // With no vertices, returns an open shape at the origin with no curves.
    if (pointsArray.isEmpty()) {
      return new com.airbnb.lottie.model.content.ShapeData(new PointF(), false, Collections.<com.airbnb.lottie.model.CubicCurveData>emptyList());
    }

    int length = pointsArray.size();
    // The first vertex is the start point, and each curve stores only its end point, so the path
    // starts from this vertex.
    PointF vertex = pointsArray.get(0);
    List<com.airbnb.lottie.model.CubicCurveData> curves = new ArrayList<>(length);
    // Builds one curve for each pair of neighbouring vertices, so n vertices give n-1 curves. e.g.
    // vertices (0,0),(10,0) with out-tangent (2,0) at 0 and in-tangent (-3,0) at 1 give controls
    // (2,0) and (7,0), ending at (10,0). Both tangent lists need at least as many entries as there
    // are vertices.
    for (int i = 1; i < length; i++) {
      PointF point = pointsArray.get(i);
      PointF prevPoint = pointsArray.get(i - 1);
      PointF cp1 = outTangents.get(i - 1);
      PointF cp2 = inTangents.get(i);
      PointF shapeCp1 = com.airbnb.lottie.utils.MiscUtils.addPoints(prevPoint, cp1);
      PointF shapeCp2 = com.airbnb.lottie.utils.MiscUtils.addPoints(point, cp2);
      curves.add(new com.airbnb.lottie.model.CubicCurveData(shapeCp1, shapeCp2, point));
    }
    // A closed shape gets one more curve from the last vertex back to the first, giving n curves
    // in all.
    if (closed) {
      PointF point = pointsArray.get(0);
      PointF prevPoint = pointsArray.get(length - 1);
      PointF cp1 = outTangents.get(length - 1);
      PointF cp2 = inTangents.get(0);
      PointF shapeCp1 = com.airbnb.lottie.utils.MiscUtils.addPoints(prevPoint, cp1);
      PointF shapeCp2 = com.airbnb.lottie.utils.MiscUtils.addPoints(point, cp2);
      curves.add(new com.airbnb.lottie.model.CubicCurveData(shapeCp1, shapeCp2, point));
    }

    return new com.airbnb.lottie.model.content.ShapeData(vertex, closed, curves);
  }
}
