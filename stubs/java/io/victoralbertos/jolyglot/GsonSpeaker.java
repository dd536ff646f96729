// Stands in for Jolyglot's GsonSpeaker (io.victoralbertos.jolyglot), RxCache's JSON writer, which no registry here serves; it works over Gson.
package io.victoralbertos.jolyglot;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns the cached data into JSON and back, for the type the provider method declares.
 */
public class GsonSpeaker {

    private final Gson gson = new Gson();

    public String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
