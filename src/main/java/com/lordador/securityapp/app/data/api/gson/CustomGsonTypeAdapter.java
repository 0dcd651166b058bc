/*
 * Wraps another Gson adapter: after that adapter reads a value, any result implementing
 * PostInitialization gets performPostInitialization called, and writing passes straight through.
 */
package com.lordador.securityapp.app.data.api.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CustomGsonTypeAdapter extends TypeAdapter {

    public TypeAdapter originalTypeAdapter;
    public Gson gson;

    public CustomGsonTypeAdapter(TypeAdapter o, Gson g) {
        originalTypeAdapter = o;
        gson = g;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        // The whole value is read into a tree because the delegate's fromJsonTree needs one. For
        // JSON null the result comes back null, so the instanceof check skips the hook.
        JsonElement tree = new JsonParser().parse(in);

        Object result = this.originalTypeAdapter.fromJsonTree(tree);
        if (result instanceof PostInitialization) {
            ((PostInitialization) result).performPostInitialization();
        }

        return result;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        JsonElement tree = this.originalTypeAdapter.toJsonTree(value);

        // Writes the delegate's tree with Gson's own JsonElement support, so the output matches
        // the delegate's serialization.
        gson.toJson(tree, out);
    }
}
