/*
 * First-run screen where the user types a first and last name, shown under scaled title and label
 * images. Both fields start with default names from string resources. The register button checks
 * the pair's validity first, then each name against the forbidden-word checks, and stops with an
 * alert at the first failure. A name that passes is stored in Option, incentive "1" is registered
 * with the current time, and onNameRegistered takes over. saveNameAndRegister is a separate path
 * that stores the field contents without checks, sets the isCommonPrologue flag, registers
 * incentives "1" and "2", and moves to InitialDataLoadActivity.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.GameIncentiveRegistrationApi;
import com.solrodex.smap.scenario.Option;
import com.solrodex.smap.utils.GlobalPreferences;

/**
 * 名前登録画面
 */
public class NameRegistrationActivity extends BaseActivity {

    /**
     * Keyイベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back release goes to handleBackKey and is not passed on, so the default back behaviour
        // does not close this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            handleBackKey();
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("name_registration_activity_layout"));

        // タイトル
        ImageView title = (ImageView) findViewById(getViewId("iv_title"));
        title.setImageDrawable(resourceHelper.getDrawable("x01_09_text_00"));
        // Images here fit display width minus 24, and each gets its own margin array: the title
        // and first-name label use {0,30,0,20}, the other labels {0,20,0,20}, and the button
        // {10,50,10,20}.
        fitImageViewWithMargins(title, title.getDrawable(), SgpUtility.getDisplayWidth(this) - 24,
              new Integer[]{0,30,0,20});

        // 名
        ImageView first = (ImageView) findViewById(getViewId("iv_firstName"));
        first.setImageDrawable(resourceHelper.getDrawable("x01_09_first_name"));
        // サイズ
        fitImageViewWithMargins(first, first.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
              new Integer[]{0,30,0,20});

        // 姓
        ImageView last = (ImageView) findViewById(getViewId("iv_lastName"));
        last.setImageDrawable(resourceHelper.getDrawable("x01_09_last_name"));
        fitImageViewWithMargins(last, last.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
              new Integer[]{0,20,0,20});

        // テキスト
        ImageView maxlength = (ImageView) findViewById(getViewId("iv_maxlength"));
        maxlength.setImageDrawable(resourceHelper.getDrawable("x01_09_text_01"));
        fitImageViewWithMargins(maxlength, maxlength.getDrawable(), SgpUtility.getDisplayWidth(context) - 24,
              new Integer[]{0,20,0,20});

        EditText etFirst = (EditText) findViewById(getViewId("et_firstName"));
        // Prefilled from string resources, so the fields never open empty; a user who just taps
        // register submits these defaults.
        etFirst.setText(resourceHelper.getString("first_name"));
        etFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, getEditTextSize());
        setupEditText(etFirst);


        EditText etLast = (EditText) findViewById(getViewId("et_lastName"));
        etLast.setText(resourceHelper.getString("last_name"));
        etLast.setTextSize(TypedValue.COMPLEX_UNIT_PX, getEditTextSize());
        setupEditText(etLast);

        ImageView registBtn = (ImageView) findViewById(getViewId("iv_registBtn"));
        registBtn.setImageDrawable(resourceHelper.getDrawable("x01_09_btn_registration"));
        // サイズ
        fitImageViewWithMargins(registBtn, registBtn.getDrawable(), SgpUtility.getDisplayWidth(this) - 24,
              new Integer[]{10,50,10,20});
        registBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstName = ((EditText) findViewById(getViewId("et_firstName"))).getText().toString();
                String lastName = ((EditText) findViewById(getViewId("et_lastName"))).getText().toString();

                // The order matters: the combined validity check runs before either forbidden-word
                // check, so a malformed name shows the change-error message even if it also
                // contains a forbidden word.
                if (!isValidName(firstName, lastName)) {
                    String msg = resourceHelper.getString("dialog_msg_settings_name_change_error");
                    SgpUtility.showAlert(context, msg);
                    return;
                }

                if (!isAllowedFirstName(firstName)) {
                    String msg = resourceHelper.getString("dialog_msg_settings_name_ngword_error");
                    // The resource text is used as a format string and receives the rejected name,
                    // so the alert names the offending part.
                    SgpUtility.showAlert(context, String.format(msg, firstName));
                    return;
                }

                if (!isAllowedLastName(lastName)) {
                    String msg = resourceHelper.getString("dialog_msg_settings_name_ngword_error");
                    SgpUtility.showAlert(context, String.format(msg, lastName));
                    return;
                }

                // The name is stored before the incentive call, with "1" as the code and the
                // current time in milliseconds.
                Option.getInstance().setName(firstName, lastName);
                new GameIncentiveRegistrationApi(NameRegistrationActivity.this).register("1", System.currentTimeMillis());

                onNameRegistered();
            }
        });

        // ALWAYS_HIDDEN keeps the soft keyboard closed whenever this window gains focus, until the
        // user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void saveNameAndRegister() {
        final GlobalPreferences globalPreferences = GlobalPreferences.getInstance();

        final EditText firstNameEdit = (EditText)findViewById(getViewId("et_firstName"));
        String firstName = firstNameEdit.getText().toString();
        final EditText lastNameEdit = (EditText)findViewById(getViewId("et_lastName"));
        String lastName = lastNameEdit.getText().toString();
        // Unlike the register button's handler, the names are stored here with no validity or
        // forbidden-word checks.
        Option.getInstance().setName(firstName, lastName);
        globalPreferences.setValue("isCommonPrologue", "true");
        globalPreferences.saveValue("isCommonPrologue", "true");

        final GameIncentiveRegistrationApi api = new GameIncentiveRegistrationApi(NameRegistrationActivity.this);
        api.register("1", System.currentTimeMillis());
        // Two registrations, each with its own currentTimeMillis reading, so their timestamps may
        // differ by a few milliseconds.
        api.register("2", System.currentTimeMillis());
        final Intent nextIntent = new Intent(getApplicationContext(), InitialDataLoadActivity.class);
        startActivity(nextIntent);
        // Finishing after starting InitialDataLoadActivity removes this screen from the back
        // stack.
        finish();
    }

}
