/*
 * Converts java.util.Date to and from JSON strings. One DateFormatter instance handles both
 * parsing and formatting, so a written date uses the same pattern that reading expects.
 */
package com.cytaza.chime.sdk.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.cytaza.chime.sdk.util.DateFormatter;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class DateTypeAdapter implements JsonDeserializer, JsonSerializer<Date> {

  private final DateFormatter formatter = new DateFormatter();

  @Override
  public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    return parseDate(json, typeOfT, context);
  }

  public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // JsonNull, objects and arrays are rejected here. A JSON number or boolean is also a
    // JsonPrimitive, so it passes this check and reaches the formatter as its string form.
    if (json instanceof JsonPrimitive) {
      String date = json.getAsString();
      Date result;
      try {
        result = formatter.parse(date);
      } catch (ParseException e) {
        // Formatter failures become JsonSyntaxException, with the offending text as the message
        // and the ParseException as the cause.
        throw new JsonSyntaxException(date, e);
      }

      return result;
    } else {
      throw new JsonParseException("The date should be a string value");
    }
  }

  @Override
  public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(formatter.format(src));
  }
}
