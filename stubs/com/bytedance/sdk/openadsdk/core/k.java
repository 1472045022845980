/*
 * Stand-in for the Pangle ads SDK, which no package registry serves.
 * It loads no ad: every load reports "no fill" through the caller's onError.
 */
package com.bytedance.sdk.openadsdk.core;

/** The SDK's internal start hook that callers poke while it is not ready; here nothing starts. */
public final class k {
    private k() {
    }

    public static void a(int reason) {
    }
}
