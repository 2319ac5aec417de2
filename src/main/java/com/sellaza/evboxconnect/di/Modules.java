package com.sellaza.evboxconnect.di;

import i.b.a.b;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import com.sellaza.evboxconnect.remote.di.ApiModule;
import com.sellaza.evboxconnect.core.di.AppModulesKt;

public final class Modules {
    private static final List<Function1<b, i.b.b.a.a>> modules = CollectionsKt.plus(
            CollectionsKt.plus(CollectionsKt.emptyList(), ApiModule.getApiModules()),
            AppModulesKt.getGetModules());

    /**
     * Built once when the class loads: API modules first, then app modules; every call returns
     * that same list.
     */
    public static final List<Function1<b, i.b.b.a.a>> getModules() {
        return modules;
    }
}
