/*
 * Abstract network settings exposing an optional OkHttp Dns and a request filter. The filter is a
 * four-argument function that receives a string, the interceptor chain, the request and a URL
 * builder, and produces the response; subclasses must define hashCode.
 */
package com.torsavio.united.international.ads.network;

import kotlin.jvm.functions.Function4;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NetworkConfig {

    @Nullable
    public final  Dns getDns() {
        throw null;
    }

    @NotNull
    public final  Function4<String, Interceptor.Chain, Request, HttpUrl.Builder, Response> getRequestFilter() {
        throw null;
    }

    @Override
    public abstract int hashCode();

}
