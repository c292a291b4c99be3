/*
 * Jackson serializer that writes a Boolean as the JSON number 1 for true or 0 for false, instead
 * of a JSON boolean.
 */
package com.zalmevel.teams.schedule.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class NumericBooleanSerializer extends JsonSerializer<Boolean> {

  @Override
  public void serialize(Boolean value, JsonGenerator generator,
      SerializerProvider provider) throws IOException {
    generator.writeNumber(value ? 1 : 0);
  }
}
