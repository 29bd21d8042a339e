package com.solvino.hurry.utils.injection;

import com.solvino.hurry.ui.UiComponent;

/**
 * Provides the UI component builder.
 */
public interface ComponentProvider {
    /**
     * Whether each call returns a fresh builder is up to the implementer.
     */
    UiComponent.Builder getComponent();
}
