/*
 * Builds the menu screen as a column of image buttons, each scaled to the display width minus 10
 * with the same margin array, and each opening another screen when tapped. The opening-movie
 * button appears only when resourceHelper reports an opening movie, and the C.R.MAP button only
 * when its drawable resolves. The guide, settings, friend bonus, FAQ and terms buttons are set up
 * unconditionally. Releasing the back key runs handleBackKey in place of the default back
 * handling.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;

/**
 * メニュー設定画面
 */
public class MenuListActivity extends BaseActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of BACK is intercepted; the key-down still reaches super. The default
        // Activity back action is never reached, because the up event is consumed here and super
        // is not called for it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            handleBackKey();
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("menu_activity_layout"));
        setPageTitle("page_title_menu", (Object[]) null);
        initHeader();


        // オープニングムービー

        ImageView openingMovie = (ImageView) findViewById(getViewId("iv_openingMovie"));

        // With no opening movie the button is set GONE, so it takes no space and the buttons below
        // move up.
        if (resourceHelper.getOpeningMovie() != null) {
            // Every button on this screen uses display width minus 10 and margins {5,2,5,0}, so
            // changing one without the others breaks the column alignment.
            openingMovie.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_movie"));
            // サイズ
            fitImageViewWithMargins(openingMovie, openingMovie.getDrawable(), SgpUtility.getDisplayWidth(context) - 10,
                  new Integer[]{5,2,5,0});

            openingMovie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MenuListActivity.this, OpeningMovieActivity.class);
                    // The request code travels as a plain extra to OpeningMovieActivity;
                    // startActivity is used, so no result comes back to this screen.
                    intent.putExtra("request_code", 1);
                    startActivity(intent);
                }
            });
        } else {
            openingMovie.setVisibility(View.GONE);
        }


        // はじめてガイド

        ImageView startUpGuide = (ImageView) findViewById(getViewId("iv_quickStartGuide"));
        startUpGuide.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_guide"));
        // サイズ
        fitImageViewWithMargins(startUpGuide, startUpGuide.getDrawable(), SgpUtility.getDisplayWidth(context) - 10,
              new Integer[]{5,2,5,0});
        startUpGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuListActivity.this, StartupGuideListActivity.class);
                startActivity(intent);
            }
        });

        // アプリ設定

        ImageView settings = (ImageView) findViewById(getViewId("iv_settings"));
        settings.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_set"));
        // サイズ
        fitImageViewWithMargins(settings, settings.getDrawable(), SgpUtility.getDisplayWidth(context) - 10,
              new Integer[]{5,2,5,0});
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuListActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });


        // フレンドボーナス

        ImageView friendBonus = (ImageView) findViewById(getViewId("iv_friendBonus"));
        friendBonus.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_friendbonus"));
        // サイズ
        fitImageViewWithMargins(friendBonus, friendBonus.getDrawable(), SgpUtility.getDisplayWidth(context) - 10,
              new Integer[]{5,2,5,0});
        friendBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuListActivity.this, InviteActivity.class);
                startActivity(intent);
            }
        });


        // C.R.MAP

        ImageView crmap = (ImageView) findViewById(getViewId("iv_crmap"));
        // Unlike the other buttons, C.R.MAP's presence depends on whether this drawable resolves
        // to non-null, so builds without that image hide the entry entirely.
        Drawable crmapImg = resourceHelper.getDrawable("x04_01_btn_crmap");
        if (crmapImg != null) {
            crmap.setImageDrawable(crmapImg);
            // サイズ
            fitImageViewWithMargins(crmap, crmap.getDrawable(), SgpUtility.getDisplayWidth(context) - 10,
                  new Integer[]{5,2,5,0});
            crmap.setVisibility(View.VISIBLE);
            crmap.invalidate();
            crmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MenuListActivity.this, PersonCorrelationDiagramActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the missing button leaves no gap between FAQ and the
            // buttons above it.
            crmap.setVisibility(View.GONE);
            crmap.invalidate();
        }


        // よくある質問

        ImageView faq = (ImageView) findViewById(getViewId("iv_faq"));
        faq.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_faq"));
        // サイズ
        fitImageViewWithMargins(faq, faq.getDrawable(), SgpUtility.getDisplayWidth(context) - 10,
              new Integer[]{5,2,5,0});
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuListActivity.this, FaqListActivity.class);
                startActivity(intent);
            }
        });


        // 利用規約

        ImageView policies = (ImageView) findViewById(getViewId("iv_policies"));
        policies.setImageDrawable(resourceHelper.getDrawable("x04_01_btn_policie"));
        // サイズ
        fitImageViewWithMargins(policies, policies.getDrawable(), SgpUtility.getDisplayWidth(context) - 10,
              new Integer[]{5,2,5,0});
        policies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuListActivity.this, TermOfUseActivity.class);
                startActivity(intent);
            }
        });
    }
}
