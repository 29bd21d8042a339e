package com.solvino.hurry.ui.base;

/**
 * Marker interface with no members; contract views such as AddContract.View extend it.
 */
public interface BaseView {
}
