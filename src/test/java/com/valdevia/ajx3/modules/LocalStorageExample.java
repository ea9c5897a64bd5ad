/*
 * Walks one store through every kind of call and prints each result, so the console shows how
 * stored values, defaults and removals interact.
 */
package com.valdevia.ajx3.modules;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the AJX engine's part for ajx.localStorage in the app, under Robolectric:
 * mvn -q test -Dtest=LocalStorageExample
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageExample {

    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        ModuleLocalStorage storage = new ModuleLocalStorage(() -> app);

        // The callback receives the key, so this prints the key name rather than the value.
        storage.setItem("user", "name", "Ana", value -> System.out.println("setItem -> " + value));
        System.out.println("setItemSync(age, 30.0) -> " + storage.setItemSync("user", "age", 30.0));
        System.out.println("setDefaultItemsSync -> " + storage.setDefaultItemsSync("user",
                new String[] {"theme", "lang"}, new Object[] {"dark", "en"}));
        storage.getItem("user", "name", value -> System.out.println("getItem(name) -> " + value));
        System.out.println("getItemSync(theme) -> " + storage.getItemSync("user", "theme"));
        // Lists only name and age; the theme and lang defaults are not part of the result.
        storage.getAllItem("user", value -> System.out.println("getAllItems -> " + value));
        System.out.println("removeItemSync(name) -> " + storage.removeItemSync("user", "name"));
        System.out.println("getItemSync(name) -> " + storage.getItemSync("user", "name"));
        // Clear empties the stored values but leaves the defaults, so getAllItemsSync then prints
        // an empty object while the lang read still prints en.
        storage.clear("user", value -> System.out.println("clear -> " + value));
        System.out.println("getAllItemsSync -> " + storage.getAllItemsSync("user"));
        System.out.println("getItemSync(lang) -> " + storage.getItemSync("user", "lang"));
    }
}
