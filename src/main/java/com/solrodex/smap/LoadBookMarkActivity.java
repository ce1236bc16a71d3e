/*
 * Shows the simple layout with the load bookmark title and a back button.
 */
package com.solrodex.smap;

import android.os.Bundle;

public class LoadBookMarkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePage("page_title_load_bookmark");
    }
}
