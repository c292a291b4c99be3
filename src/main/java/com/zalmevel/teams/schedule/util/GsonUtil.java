/*
 * Converts between JSON text and Java objects through the single ObjectMapper held by
 * JacksonMapper. Each call here reconfigures that shared mapper, and the change stays in place for
 * every later user of it. Reading ignores unknown properties, and writing leaves out null and
 * empty values. Failures are printed and swallowed, so callers get null or an empty list instead
 * of an exception.
 */
package com.zalmevel.teams.schedule.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @功能: Json 与 JsonBean Java对象之间的转换
 */
public class GsonUtil {
    /**
     * @功能: 把一段Json数据转换成指定的Java对象
     */
    public static <T> T getObject(String json,Class<T> clazz){
        // Stays null when parsing fails, so callers must check the result for null.
        T t = null;
        ObjectMapper mapper=JacksonMapper.getInstance();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            t = mapper.readValue(json, clazz);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * @功能: 把一段Json数据转换成指定的Java对象集合
     */
    public static <T> ArrayList<T> getObjects(String json,Class<T> clazz){
        ArrayList<T> objects = new ArrayList<T>();
        ObjectMapper mapper=JacksonMapper.getInstance();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            // Builds an ArrayList-of-clazz type so each element is bound to clazz; if parsing
            // fails, the empty list created above is returned.
            objects = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return objects;
    }

    /**
     * @功能: 把一个Json数据对象转换成Json字符串
     */
    public static String toJson(Object obj){
        String result = null;
        ObjectMapper mapper=JacksonMapper.getInstance();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Replaces the NON_NULL setting just made; NON_EMPTY also omits nulls, plus empty strings,
        // collections and maps.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        try {
            result = mapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Describes the parameterized type List of mType, with no owner type, for APIs that take a
     * java.lang.reflect.Type.
     */
    public static class ListOfJson<T> implements ParameterizedType {
        private Class<?> mType;

        public ListOfJson(Class<T> mType) {
            this.mType = mType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] { mType };
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
