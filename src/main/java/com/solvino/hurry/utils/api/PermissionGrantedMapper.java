/*
 * Extracts the success flag from a published permission result, so requestPermissions emits just
 * the Boolean.
 */
package com.solvino.hurry.utils.api;

import io.reactivex.functions.Function;

import kotlin.Pair;

final class PermissionGrantedMapper implements Function<Pair<String[], Boolean>, Boolean> {
    public static final PermissionGrantedMapper INSTANCE = new PermissionGrantedMapper();

    @Override
    public Boolean apply(Pair<String[], Boolean> t) {
        return t.getSecond();
    }
}
