/*
 * Parses JSON into the given class with Gson while skipping every field declared protected. A new
 * Gson is built on each call.
 */
package com.wy.xringapp.tools;

import java.lang.reflect.Modifier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonTool {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PROTECTED).create();
        return gson.fromJson(json, classOfT);
    }
}
