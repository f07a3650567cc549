/*
 * Adds a null check to Gson reading. For every type, it wraps the adapter Gson would otherwise
 * use, lets that adapter read the value, then walks the object's declared fields. If any field
 * marked @Nonnull is null, it throws JsonSyntaxException. Writing passes straight through to the
 * wrapped adapter.
 */
package com.quariren.android.json.validation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.annotation.Nonnull;

public class NonNullTypeAdapterFactory<T> implements TypeAdapterFactory {

    public static TypeAdapterFactory newInstance() {
        return new NonNullTypeAdapterFactory<>();
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapper reads with the next adapter in
        // line instead of calling itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T object = delegate.read(in);

                // A JSON null reads as null and is returned without any checks.
                if (object != null) {
                    // Only the runtime class's own fields are checked; fields inherited from
                    // superclasses are not returned here.
                    Field[] declaredFields = object.getClass().getDeclaredFields();
                    boolean isAccessible;

                    for (Field declaredField : declaredFields) {
                        try {
                            isAccessible = declaredField.isAccessible();

                            if (!isAccessible) {
                                declaredField.setAccessible(true);
                            }

                            if (declaredField.isAnnotationPresent(Nonnull.class)) {
                                // A @Nonnull field that ends up null stops parsing. For example, a
                                // field called name given as null in the JSON throws with the
                                // message "name == null".
                                if (declaredField.get(object) == null) {
                                    throw new JsonSyntaxException(declaredField.getName() + " == null");
                                }
                            }

                            // Accessibility is turned back off only for fields that were not
                            // accessible before.
                            if (!isAccessible) {
                                declaredField.setAccessible(false);
                            }
                        } catch (IllegalAccessException e) {
                            // A reflective access failure is raised again as JsonSyntaxException,
                            // so callers deal with a single exception type.
                            throw new JsonSyntaxException(e.getMessage());
                        }
                    }
                }

                return object;
            }
        };
    }
}
