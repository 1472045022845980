/*
 * Serializable pair of two final references whose equality and hash both depend on both members,
 * with null members allowed. Serialization only succeeds when both members are serializable too.
 */
package com.jaldevel.drive.sns.util;

import java.io.Serializable;
import java.util.Objects;

public class Pair<F, S> implements Serializable {
    private static final long serialVersionUID = -7997156669829572043L;
    public final F first;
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
        if (!(o instanceof Pair)) {
            return false;
        }
        try {
            Pair<?, ?> that = (Pair<?, ?>) o;
            // Null-safe comparison of each member: two nulls match, and otherwise the receiver's
            // own equals decides.
            return (first == null ? that.first == null : first.equals(that.first))
                    && (second == null ? that.second == null : second.equals(that.second));
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // If the hashes are 1 and 2, the result is (1+31)*31+2 = 994. A null member counts as 0.
        return (Objects.hashCode(first) + 31) * 31 + Objects.hashCode(second);
    }
}
