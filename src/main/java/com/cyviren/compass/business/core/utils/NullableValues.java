/*
 * Bundles one Long and three Integers, each of which may be null, into an immutable holder. Two
 * sets of getters read the same four fields, the named ones and the positional ones. For example,
 * getFirst and getLongValue return the same object.
 */
package com.cyviren.compass.business.core.utils;

import org.jetbrains.annotations.Nullable;

public final class NullableValues {

    @Nullable
    private final Long longValue;
    @Nullable
    private final Integer secondValue;
    @Nullable
    private final Integer thirdValue;
    @Nullable
    private final Integer fourthValue;

    /**
     * Stores the arguments as given with no checks, so any mix of nulls is accepted.
     */
    public NullableValues(@Nullable Long longValue, @Nullable Integer secondValue, @Nullable Integer thirdValue, @Nullable Integer fourthValue) {
        this.longValue = longValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    @Nullable
    public final Long getLongValue() {
        return this.longValue;
    }

    @Nullable
    public final Integer getSecondValue() {
        return this.secondValue;
    }

    @Nullable
    public final Integer getThirdValue() {
        return this.thirdValue;
    }

    @Nullable
    public final Integer getFourthValue() {
        return this.fourthValue;
    }

    // The positional names that Kotlin callers read (value.first ... value.fourth).

    @Nullable
    public final Long getFirst() {
        return this.longValue;
    }

    @Nullable
    public final Integer getSecond() {
        return this.secondValue;
    }

    @Nullable
    public final Integer getThird() {
        return this.thirdValue;
    }

    @Nullable
    public final Integer getFourth() {
        return this.fourthValue;
    }
}
