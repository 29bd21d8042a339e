/*
 * Dagger factory that supplies a FileLogger by calling DependencyProvider.getLogger() on each
 * get() or b(), failing with a NullPointerException on a null logger.
 */
package com.solvino.hurry.utils.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.solvino.hurry.utils.FileLogger;

public final class FileLoggerFactory implements Factory<FileLogger> {
    private static final boolean assertionsDisabled;
    private final DependencyProvider module;

    static {
        // Set to true, so the null check in the constructor never throws; a null module fails on
        // the first get().
        assertionsDisabled = true;
    }

    public FileLoggerFactory(DependencyProvider module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
    }

    public FileLogger b() {
        return get();
    }

    public FileLogger get() {
        return Preconditions.checkNotNull(this.module.getLogger(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<FileLogger> create(DependencyProvider module) {
        return new FileLoggerFactory(module);
    }
}
