/*
 * Shows the simple layout with the startup guide list title and a back button.
 */
package com.solrodex.smap;

import android.os.Bundle;

public class StartupGuideListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePage("page_title_startup_guide_list");
    }
}
