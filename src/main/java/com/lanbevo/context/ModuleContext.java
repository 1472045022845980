/*
 * Base for a module descriptor: subclasses supply a creator function, event message names and a
 * URI, and register passes the instance to the shared RouteRegistry.
 */
package com.lanbevo.context;

import java.util.List;

import app.route.registry.RouteRegistry;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public abstract class ModuleContext {

    @NotNull
    private final List<String> DEPENDENCIES = CollectionsKt.emptyList();

    @NotNull
    public abstract Function0<Aggregatable> getCREATOR();

    @NotNull
    public List<String> getDEPENDENCIES() {
        return this.DEPENDENCIES;
    }

    @NotNull
    public abstract List<String> getEVENT_MSGS();

    @NotNull
    public abstract String getURI();

    public final void register() {
        RouteRegistry.INSTANCE.register(this);
    }
}
