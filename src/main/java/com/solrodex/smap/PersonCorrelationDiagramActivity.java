/*
 * Shows the simple layout with the person correlation diagram title and a back button.
 */
package com.solrodex.smap;

import android.os.Bundle;

public class PersonCorrelationDiagramActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSimplePage("page_title_person_correlation_diagram");
    }
}
