/*
 * Supplies the sync DataSource by delegating to UiModule.getDataSource, which constructs a
 * DriveDataSource, and null-checks the result.
 */
package com.solvino.hurry.ui;

import com.solvino.hurry.model.sync.DataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataSourceFactory implements Factory<DataSource> {
    private static final boolean assertionsOff;
    private final UiModule module;

    static {
        assertionsOff = true;
    }

    public DataSourceFactory(UiModule module) {
        if (!assertionsOff && module == null) {
            throw new AssertionError();
        } else {
            this.module = module;
        }
    }

    @Override
    public DataSource get() {
        // Nothing is cached here: each get() reaches the module again and receives a freshly
        // constructed DriveDataSource rather than a shared one.
        return (DataSource) Preconditions.checkNotNull(this.module.getDataSource(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DataSource> create(UiModule module) {
        return new DataSourceFactory(module);
    }
}
