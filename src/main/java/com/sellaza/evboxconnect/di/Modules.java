/*
 * Builds the list of Koin module factories once, when the class is loaded: the API modules
 * followed by the app modules, appended to an empty list. getModules returns that same list each
 * time.
 */
package com.sellaza.evboxconnect.di;

import org.koin.core.KoinContext;
import org.koin.dsl.context.ModuleDefinition;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import com.sellaza.evboxconnect.remote.di.ApiModule;
import com.sellaza.evboxconnect.core.di.AppModules;

public final class Modules {
    private static final List<Function1<KoinContext, ModuleDefinition>> modules = CollectionsKt.plus(
            CollectionsKt.plus(CollectionsKt.emptyList(), ApiModule.getApiModules()),
            AppModules.getModules());

    public static final List<Function1<KoinContext, ModuleDefinition>> getModules() {
        return modules;
    }
}
