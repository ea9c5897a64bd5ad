/*
 * When created, defers to the Activity superclass first and then shows one fixed layout resource
 * as its content.
 */
package com.pritelix.driver.a0;

import android.app.Activity;
import android.os.Bundle;

import com.pritelix.driver.R;

public class C2Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_pritelix_driver_a0_activity_c2);
    }
}
