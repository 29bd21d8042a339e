/*
 * Single-method callback that hands an int value to its implementer.
 */
package com.solvino.hurry.utils;

public interface ValueListener {
    void onValueChanged(int value);
}
