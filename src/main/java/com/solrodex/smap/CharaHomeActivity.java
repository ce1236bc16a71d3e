/*
 * Shows the simple layout with the chara home title and a working back button.
 */
package com.solrodex.smap;

import android.os.Bundle;

public class CharaHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePage("page_title_chara_home");
    }
}
