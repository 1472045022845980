/*
 * Holds one built-in product record, created once when the class loads. getDefaultProduct hands
 * out that same shared instance on every call.
 */
package com.cyviren.compass.vip.model;

import com.cyviren.compass.vip.domain.job.server.response.ProductInfoResponse;

import org.jetbrains.annotations.NotNull;

public final class ProductDefaults {

    /**
     * Arguments are positional, so their order must match the ProductInfoResponse constructor
     * exactly.
     */
    @NotNull
    private static final ProductInfoResponse defaultProduct = new ProductInfoResponse(
            "month_sub_01",
            0.0,
            349.0,
            349.0,
            "USD",
            1,
            1,
            0,
            "svip",
            1,
            "12187135090581539740",
            "11982411062752049755",
            "vip2_1m_auto",
            0,
            0L,
            0L,
            0L,
            0L,
            null,
            0,
            "",
            null
    );


    @NotNull
    public static ProductInfoResponse getDefaultProduct() {
        return defaultProduct;
    }
}
