/*
 * Marker annotation with no members that can only be placed on fields and is retained at runtime
 * for reflection.
 */
package com.solvino.hurry.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldOnly {
}
