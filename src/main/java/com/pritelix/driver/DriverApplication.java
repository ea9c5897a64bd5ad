/*
 * Runs once per process at start-up, preparing MMKV so later code can open its stores.
 */
package com.pritelix.driver;

import android.app.Application;

import com.tencent.mmkv.MMKV;

public class DriverApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // MMKV must be started before ajx.localStorage opens any store.
        MMKV.initialize(this);
    }
}
