// Stands in for the response cache library's JSON writer (io.b.a.a_2), which no registry here serves; it works over Gson.
package io.b.a;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns the cached data into JSON and back, for the type the provider method declares.
 */
public class a_2 {

    private final Gson gson = new Gson();

    public String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
