/*
 * Activity that only displays the activity_updation layout, with no logic beyond the default
 * lifecycle.
 */
package com.elvoto.enmart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class UpdateScreen extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updation);
    }
}
