/*
 * Stand-in for the AJX script engine: marks a module method that scripts may call, by name and
 * invoke mode.
 */
package com.autonavi.minimap.ajx3.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AjxMethod {
    String value();

    String invokeMode();
}
