/*
 * Supplies Gson type adapters for plain classes, caching one adapter per class in a static map
 * that every factory instance shares. Both create and getAdapter go through getOrCreateAdapter,
 * which returns a cached adapter, else builds one from a registered creator, else falls back to
 * reflection on classes annotated EfficientJson. The reflective path needs a public (Gson,
 * HashMap, HashMap) constructor and public writeJson, getEfficiencyJsonFields and
 * getDefaultEfficiencyJsonValue methods, which it wraps in a ReflectEfficiencyJsonAdapter.
 * Creators passed to any constructor go into a static map, so they apply to every instance.
 */
package com.torsavio.united.json.efficiency.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.torsavio.united.json.efficiency.EfficiencyJsonConfig;
import com.torsavio.united.json.efficiency.annotation.EfficientJson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EfficiencyJsonAdapterFactory implements TypeAdapterFactory
{
    /**
     * Static and keyed by raw class, so an adapter built through any instance or getAdapter is
     * reused afterwards; the first Gson passed in for a class is the one its cached adapter was
     * built with.
     */
    private static ConcurrentHashMap<Class<?>, AbstractEfficiencyJsonAdapter<?>> adapterCache = new ConcurrentHashMap<>();

    /**
     * Creators registered through constructors; a later registration for the same class replaces
     * the earlier one through putAll.
     */
    private static ConcurrentHashMap<Class<?>, IEfficiencyJsonAdapterCreator> creatorCache = new ConcurrentHashMap<>();

    public EfficiencyJsonAdapterFactory()
    {
        this(null);
    }

    /**
     * A null map registers nothing; entries are merged into the static creatorCache rather than
     * kept per instance.
     */
    public EfficiencyJsonAdapterFactory(Map<Class<?>, IEfficiencyJsonAdapterCreator> creatorCache)
    {
        if (creatorCache != null)
        {
            EfficiencyJsonAdapterFactory.creatorCache.putAll(creatorCache);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only raw Class types are handled; parameterized types such as List<String> get null,
        // which tells Gson to ask its other factories.
        if (type.getType() instanceof Class<?>) {
            Class<T> key = (Class<T>) type.getType();
            return (TypeAdapter<T>) getOrCreateAdapter(gson, key, creatorCache.get(key));
        }
        return null;
    }

    public static <T> AbstractEfficiencyJsonAdapter<T> getAdapter(Gson gson, Class<T> key)
    {
        return getOrCreateAdapter(gson, key, creatorCache.get(key));
    }

    /**
     * Lookup order is cache, then creator, then reflection. A null result is not cached, so a
     * class without EfficientJson and without a creator is checked again on every call.
     */
    private static <T> AbstractEfficiencyJsonAdapter<T> getOrCreateAdapter(Gson gson, Class<T> key, IEfficiencyJsonAdapterCreator creator)
    {
        AbstractEfficiencyJsonAdapter<T> adapter = (AbstractEfficiencyJsonAdapter<T>)adapterCache.get(key);
        if (adapter != null)
        {
            return adapter;
        }
        else
        {
            if (creator != null)
            {
                adapter = creator.create(gson);
            }
            else
            {
                adapter = createReflectAdapter(gson, key);
            }
            if (adapter != null)
            {
                adapterCache.put(key, adapter);
                return adapter;
            }
        }
        return null;
    }

    /**
     * Returns null when the class lacks EfficientJson; for an annotated class, any missing public
     * constructor or method, or a failure while invoking getEfficiencyJsonFields, becomes an
     * IllegalStateException.
     */
    private static <T> AbstractEfficiencyJsonAdapter<T> createReflectAdapter(Gson gson, Class<T> key)
    {
        AbstractEfficiencyJsonAdapter<T> result = null;
        EfficientJson efficientJson = key.getAnnotation(EfficientJson.class);
        if (efficientJson != null) try
        {
            Constructor<T> gsonConstructor = key.getConstructor(Gson.class, HashMap.class, HashMap.class);
            if (!gsonConstructor.isAccessible())
            {
                gsonConstructor.setAccessible(true);
            }
            Method reflectMethod = key.getMethod("writeJson", Gson.class, JsonWriter.class);
            if (!reflectMethod.isAccessible())
            {
                reflectMethod.setAccessible(true);
            }
            Method getFieldsMethod = key.getMethod("getEfficiencyJsonFields");
            if (!getFieldsMethod.isAccessible())
            {
                getFieldsMethod.setAccessible(true);
            }
            // getDefaultEfficiencyJsonValue takes one parameter whose type is the class itself.
            Method getDefaultFieldMethod = key.getMethod("getDefaultEfficiencyJsonValue", key);
            if (!getDefaultFieldMethod.isAccessible())
            {
                getDefaultFieldMethod.setAccessible(true);
            }
            // Invoked with a null receiver, so getEfficiencyJsonFields must be static; its result
            // is cast to a raw Map.
            Object getFieldsResult = getFieldsMethod.invoke(null);
            Map fields = (Map)getFieldsResult;
            result = new ReflectEfficiencyJsonAdapter<>(gson, key, fields, reflectMethod, getDefaultFieldMethod,
                    gsonConstructor, findNoArgConstructor(key, efficientJson.useDefaultConstructor()), efficientJson.useDefaultConstructor());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("EfficientJson修饰的类找不到对应的预置方法", e);
        }
        return result;
    }

    /**
     * Returns null when defaults are not requested or no public no-arg constructor exists; that
     * lookup failure is printed only when DEBUG is on.
     */
    private static <T> Constructor<T> findNoArgConstructor(Class<T> key, boolean useDefaultConstructor)
    {
        Constructor<T> nullConstructor = null;
        if (useDefaultConstructor) try
        {
            nullConstructor = key.getConstructor();
        }
        catch (Exception e)
        {
            if (EfficiencyJsonConfig.DEBUG)
            {
                new IllegalStateException("注解声明使用默认值，但是并未找到无参构造器", e).printStackTrace();
            }
        }
        return nullConstructor;
    }
}
