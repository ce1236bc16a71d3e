/*
 * Shows the simple layout with the settings title and a working back button.
 */
package com.solrodex.smap;

import android.os.Bundle;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePage("page_title_settings");
    }
}
