package com.jaldevel.drive.kernel.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Null-safe emptiness checks and list chunking. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /** A new ArrayList with the items, empty for null. */
    public static <T> ArrayList<T> toArrayList(Collection<? extends T> items) {
        return items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /** The list cut, in order, into chunks of at most size items; the last may be shorter. */
    public static List<?>[] partition(List<?> list, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be positive: " + size);
        }
        if (list == null || list.isEmpty()) {
            return new List<?>[0];
        }
        int count = (list.size() + size - 1) / size;
        List<?>[] chunks = new List<?>[count];
        for (int i = 0; i < count; i++) {
            chunks[i] = new ArrayList<>(list.subList(i * size, Math.min(list.size(), (i + 1) * size)));
        }
        return chunks;
    }
}
