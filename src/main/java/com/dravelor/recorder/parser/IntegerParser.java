/*
 * A stateless singleton ValueParser that reads one number, multiplies it by the scale and rounds
 * to the nearest int, e.g. 2.4 at scale 2 gives 5.
 */
package com.dravelor.recorder.parser;

import android.util.JsonReader;

import java.io.IOException;

public class IntegerParser implements ValueParser {
  public static final IntegerParser INSTANCE = new IntegerParser();

  private IntegerParser() {}

  @Override public Integer parse(JsonReader reader, float scale) throws IOException {
    return Math.round(JsonUtils.readFloat(reader) * scale);
  }
}
