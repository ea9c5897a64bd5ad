/*
 * On creation, calls the Activity superclass handler, then sets the content view from a single
 * layout resource id.
 */
package com.pritelix.driver.a0;

import android.app.Activity;
import android.os.Bundle;

import com.pritelix.driver.R;

public class B1Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_pritelix_driver_a0_activity_b1);
    }
}
