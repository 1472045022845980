package com.torsavio.united.json.efficiency.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for a class marked EfficientJson that carries its own JSON methods: writing calls the
 * object's writeJson(Gson, JsonWriter); reading collects the members named in its
 * getEfficiencyJsonFields() map (JSON name to type) and hands them, with the defaults from
 * getDefaultEfficiencyJsonValue when a no-arg constructor is used, to its (Gson, HashMap, HashMap)
 * constructor. Members that the map does not name are skipped.
 */
final class ReflectEfficiencyJsonAdapter<T> extends AbstractEfficiencyJsonAdapter<T> {
    private final Gson gson;
    private final Class<T> type;
    private final Map<String, Type> fields;
    private final Method writeJson;
    private final Method getDefaultValue;
    private final Constructor<T> gsonConstructor;
    private final Constructor<T> noArgConstructor;
    private final boolean useDefaultConstructor;

    @SuppressWarnings("unchecked")
    ReflectEfficiencyJsonAdapter(Gson gson, Class<T> type, Map fields, Method writeJson, Method getDefaultValue,
                                 Constructor<T> gsonConstructor, Constructor<T> noArgConstructor,
                                 boolean useDefaultConstructor) {
        this.gson = gson;
        this.type = type;
        this.fields = fields == null ? new HashMap<String, Type>() : (Map<String, Type>) fields;
        this.writeJson = writeJson;
        this.getDefaultValue = getDefaultValue;
        this.gsonConstructor = gsonConstructor;
        this.noArgConstructor = noArgConstructor;
        this.useDefaultConstructor = useDefaultConstructor;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        try {
            writeJson.invoke(value, gson, out);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IOException("cannot write " + type.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        HashMap<String, Object> values = new HashMap<>();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            Type fieldType = fields.get(name);
            if (fieldType == null) {
                in.skipValue();
            } else {
                values.put(name, gson.fromJson(in, fieldType));
            }
        }
        in.endObject();
        try {
            HashMap<String, Object> defaults = new HashMap<>();
            if (useDefaultConstructor && noArgConstructor != null) {
                T defaultObject = noArgConstructor.newInstance();
                Object result = getDefaultValue.invoke(defaultObject, defaultObject);
                if (result instanceof Map) {
                    defaults.putAll((Map<String, Object>) result);
                }
            }
            return gsonConstructor.newInstance(gson, values, defaults);
        } catch (ReflectiveOperationException e) {
            throw new JsonParseException("cannot build " + type.getName(), e);
        }
    }
}
