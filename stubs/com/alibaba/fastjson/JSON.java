/*
 * Stand-in for the JSON library's com.alibaba.fastjson.JSON: only the calls this project makes,
 * handed on to jackson-databind.
 */
package com.alibaba.fastjson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;

public final class JSON {

    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * @return the text read as the given type, or null for null or empty text
     * @throws JSONException when the text is not JSON or doesn't fit the type
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        return parseObject(text, (Type) clazz);
    }

    public static <T> T parseObject(String text, Type type) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(text, MAPPER.getTypeFactory().constructType(type));
        } catch (JsonProcessingException ex) {
            throw new JSONException(ex.getOriginalMessage(), ex);
        }
    }

    public static String toJSONString(Object object) {
        try {
            // Null fields are written here; fastjson leaves them out by default.
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException ex) {
            throw new JSONException(ex.getOriginalMessage(), ex);
        }
    }

    private JSON() {
    }
}
