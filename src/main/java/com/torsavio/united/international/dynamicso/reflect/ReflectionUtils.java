/*
 * Looks up a field or method by name, starting at the instance's runtime class and climbing
 * superclasses until one declares it, then makes it accessible. If no class up to Object declares
 * it, a NoSuchFieldException or NoSuchMethodException naming the runtime class is thrown.
 */
package com.torsavio.united.international.dynamicso.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionUtils {

    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        Class<?> temp = instance.getClass();
        while (temp != null) {
            try {
                // getDeclaredField sees only this class's own members, hence the manual climb; the
                // first match wins, so a subclass field hides a same-named superclass field.
                Field field = temp.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                temp = temp.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        Class<?> temp = instance.getClass();
        while (temp != null) {
            try {
                // Parameter types must match the declaration exactly; a method declared with a
                // supertype of a given type is not found.
                Method method = temp.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                temp = temp.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in " + instance.getClass());
    }
}
