/*
 * Stand-in for the AJX script engine: a script function handed to a module, called back with one
 * value (a String, null, a Boolean or a JSONObject).
 */
package com.autonavi.minimap.ajx3.core;

public interface JsFunctionCallback {
    void callback(Object value);
}
