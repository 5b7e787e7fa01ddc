/*
 * Annotation that names the resource a screen field binds to. It is kept at run time, because
 * BaseFragment reads it by reflection.
 */
package com.wellevia.global.base.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a screen's field to the view whose resource (of the given type, "id") has the given name.
 * BaseFragment fills the fields after inflating the screen's layout.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewMapping {
    /**
     * Resource type passed to getIdentifier, such as "id".
     */
    String type();

    /**
     * Resource name; BaseFragment throws when no view with this name is found.
     */
    String str_ID();
}
