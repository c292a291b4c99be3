/*
 * Lazily creates one ObjectMapper and returns that same instance, with its settings, to every
 * caller.
 */
package com.zalmevel.teams.schedule.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonMapper {
    private static ObjectMapper sInstance;

    public static ObjectMapper getInstance() {
        if (sInstance == null) {
            sInstance = new ObjectMapper();

        }
        return sInstance;
    }


}
