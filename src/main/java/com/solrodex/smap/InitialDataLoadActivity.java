package com.solrodex.smap;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hands on to MyPage, which loads the data.
 */
public class InitialDataLoadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing at once keeps this screen out of the back stack.
        startActivity(new Intent(this, MyPageActivity.class));
        finish();
    }
}
