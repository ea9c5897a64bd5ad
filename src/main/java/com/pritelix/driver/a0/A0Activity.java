/*
 * On creation, runs the Activity superclass handler first, then fills the screen from one fixed
 * layout resource id.
 */
package com.pritelix.driver.a0;

import android.app.Activity;
import android.os.Bundle;

import com.pritelix.driver.R;

public class A0Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_pritelix_driver_a0_activity_a0);
    }
}
