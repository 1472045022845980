/*
 * Builds request IDs as the current epoch millis, an underscore, then a random UUID, so IDs differ
 * even within the same millisecond.
 */
package com.torsavio.united.international.ads.statistics;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 *  unique ID for each request
 */
public final class RequestIdGenerator {

    @NotNull
    public  static final  String generateRequestId() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID();
    }
}
