/*
 * Wraps every adapter Gson asks for in CustomGsonTypeAdapter, so each deserialized type is checked
 * for PostInitialization.
 */
package com.lordador.securityapp.app.data.api.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class CustomGsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        // getDelegateAdapter skips this factory and returns the next matching adapter, which stops
        // the wrapper from wrapping itself.
        TypeAdapter<T> originalTypeAdapter = gson.getDelegateAdapter(this, type);

        // wrap originalTypeAdapter
        TypeAdapter<T> customTypeAdapter = new CustomGsonTypeAdapter(originalTypeAdapter, gson);

        return customTypeAdapter;

    }
}
