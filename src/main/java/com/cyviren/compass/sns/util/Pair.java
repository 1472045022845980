/*
 * Serializable holder of two values in final fields. Equality and hashing use both elements and
 * treat null as equal to null, so pairs can serve as map or set keys.
 */
package com.cyviren.compass.sns.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * 数据容器
 */
public class Pair<F, S> implements Serializable {
    private static final long serialVersionUID = -7997156669829572043L;

    /**
     * 第一个元素
     */
    public final F first;

    /**
     * 第二个元素
     */
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof accepts any Pair subclass, and generics are erased, so
        // Pair<String,Integer>("a",1) equals Pair<Object,Object>("a",1).
        if (!(o instanceof Pair)) {
            return false;
        }
        try {
            Pair<?, ?> another = (Pair<?, ?>) o;
            return (first == null ? another.first == null : first.equals(another.first))
                    && (second == null ? another.second == null : second.equals(another.second));
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Example: with both elements null, (0 + 31) * 31 + 0 = 961. Swapping two unequal elements
        // usually changes the hash.
        return (Objects.hashCode(first) + 31) * 31 + Objects.hashCode(second);
    }
}
