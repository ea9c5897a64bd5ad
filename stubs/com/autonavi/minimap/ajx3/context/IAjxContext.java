/*
 * Stand-in for the AJX script engine (a host program no registry serves): the context it hands
 * to a module, with the one member ModuleLocalStorage calls.
 */
package com.autonavi.minimap.ajx3.context;

import android.content.Context;

public interface IAjxContext {
    Context getNativeContext();
}
