package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrodex.smap.scenario.Option;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.ui.BannerView;
import com.solrodex.smap.utils.GlobalPreferences;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestCase {

    @Test
    public void menuButtonsOpenTheirScreensAndBackClosesIt() throws Exception {
        MenuListActivity menu = launch(MenuListActivity.class, null);
        assertEquals(View.GONE, view(menu, "iv_openingMovie").getVisibility());
        String[][] buttons = {{"iv_quickStartGuide", "StartupGuideListActivity"}, {"iv_settings", "SettingsActivity"},
            {"iv_friendBonus", "InviteActivity"}, {"iv_crmap", "PersonCorrelationDiagramActivity"},
            {"iv_faq", "FaqListActivity"}, {"iv_policies", "TermOfUseActivity"}};
        for (String[] button : buttons) {
            click(menu, button[0]);
            // getShortClassName drops the package and keeps a leading dot for classes directly in
            // it, and substring(1) removes that dot; a class in a subpackage would keep its
            // subpackage prefix and fail the check.
            assertEquals(button[1], nextStarted(menu).getComponent().getShortClassName().substring(1));
        }
        // Only the key-up of back is sent, and that alone finishes the menu.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void nameRegistrationRejectsBadNamesAndStartsThePrologue() throws Exception {
        NameRegistrationActivity screen = launch(NameRegistrationActivity.class, null);
        EditText first = (EditText) view(screen, "et_firstName");
        first.setText("");
        // An empty first name gets the name-change error dialog.
        click(screen, "iv_registBtn");
        assertEquals(string(screen, "dialog_msg_settings_name_change_error"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        first.setText("Xidiot");
        click(screen, "iv_registBtn");
        // A rejected name is quoted in the message and leaves the name unregistered.
        assertEquals("The name \"Xidiot\" cannot be used.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(Option.getInstance().isNameRegistered());

        first.setText("Sam");
        click(screen, "iv_registBtn");
        assertTrue(Option.getInstance().isNameRegistered());
        // A good name registers, starts the prologue scenario and finishes the registration
        // screen.
        StartActivity prologue = open(screen, StartActivity.class);
        assertEquals("prologue", prologue.getIntent().getStringExtra("scenarioId"));
        assertTrue(screen.isFinishing());
        // The incentive POST is handled on the server's own thread, so the list is polled rather
        // than checked at once.
        waitFor(() -> server.incentives.contains("1"));
    }

    @Test
    public void saveNameAndRegisterFinishesTheFirstLaunch() throws Exception {
        NameRegistrationActivity screen = launch(NameRegistrationActivity.class, null);
        // Called directly with no name typed; the stored names then read Alex and Morgan, and the
        // prologue counts as done.
        screen.saveNameAndRegister();
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        assertEquals("Alex", preferences.getString("firstName"));
        assertEquals("Morgan", preferences.getString("lastName"));
        assertEquals("true", preferences.getValue("isCommonPrologue"));
        assertEquals("true", preferences.getString("isCommonPrologue"));
        InitialDataLoadActivity loader = open(screen, InitialDataLoadActivity.class);
        // Registration leads through the initial data load to MyPage, with incentives 1 and 2 both
        // recorded.
        open(loader, MyPageActivity.class);
        waitFor(() -> server.incentives.contains("1") && server.incentives.contains("2"));
    }

    @Test
    public void termsOfUsePreferTheDeployedPage() throws Exception {
        TermOfUseActivity asset = launch(TermOfUseActivity.class, null);
        assertEquals("file:///android_asset/policy/html_tou.html",
                shadowOf((WebView) view(asset, "wv_mainView")).getLastLoadedUrl());

        File deployed = new File(app.getFilesDir(), "policy/html_tou.html");
        deployed.getParentFile().mkdirs();
        // An empty file is enough: once it exists under the files folder, a new launch loads it
        // instead of the asset.
        deployed.createNewFile();
        TermOfUseActivity local = launch(TermOfUseActivity.class, null);
        assertEquals("file://" + deployed.getAbsolutePath(), shadowOf((WebView) view(local, "wv_mainView")).getLastLoadedUrl());
    }

    @Test
    public void newsDetailLoadsThePageOfItsNews() {
        NewsDetailActivity detail = launch(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("newsId", "n2"));
        // The page path is the files folder, then content/news/, then the newsId, then .html.
        assertEquals("file://" + app.getFilesDir() + "/content/news/n2.html",
                shadowOf((WebView) view(detail, "wv_mainView")).getLastLoadedUrl());
    }

    @Test
    public void myPageButtonsOpenWhatTheyName() throws Exception {
        MyPageActivity myPage = loadData();
        String[][] screens = {{"layout_news", "NewsListActivity"}, {"iv_mypage", "BuyStoryInfoActivity"},
            {"iv_startBtn", "BuyStoryInfoActivity"}, {"iv_bookmarkBtn", "LoadBookMarkActivity"},
            {"iv_photoBtn", "PhotoInfoActivity"}, {"iv_mailboxBtn", "MailInfoActivity"}, {"iv_menuBtn", "MenuListActivity"}};
        for (String[] button : screens) {
            click(myPage, button[0]);
            // The view id is the failure message, so a failure names the button that broke.
            assertEquals(button[0], button[1], nextStarted(myPage).getComponent().getShortClassName().substring(1));
        }
        // A lone ACTION_DOWN on the news text opens news n2.
        view(myPage, "tv_news").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("n2", nextStarted(myPage).getStringExtra("newsId"));

        String[][] links = {{"iv_applinkBtn", "banner_url_see_all_apps"}, {"iv_likeBtn", "like_url"},
            {"iv_facebookBtn", "facebook_url"}, {"iv_twitterBtn", "twitter_url"}};
        for (String[] link : links) {
            click(myPage, link[0]);
            Intent intent = nextStarted(myPage);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(string(myPage, link[1]), intent.getDataString());
        }
        click(myPage, "iv_mailBtn");
        Intent mail = nextStarted(myPage);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(string(myPage, "mail_subject"), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // leaving MyPage releases the banner it loaded
        ActivityController<MyPageActivity> shown = Robolectric.buildActivity(MyPageActivity.class).setup();
        // Built through a controller so the activity can be destroyed later; child 1 of the banner
        // is its image, which loads asynchronously and is awaited before destroy.
        ImageView bannerImage = (ImageView) ((BannerView) view(shown.get(), "bv_Banner")).getChildAt(1);
        waitFor(() -> bannerImage.getDrawable() != null);
        shown.destroy();
        assertNull(bannerImage.getDrawable());

        // the banner cannot load while the server is down: a tap on it tells so
        server.stop();
        server = null;
        MyPageActivity offline = launch(MyPageActivity.class, null);
        BannerView banner = (BannerView) view(offline, "bv_Banner");
        // With no server, child 1 of the banner's first child still opens an ACTION_VIEW link.
        assertTrue(((ViewGroup) banner.getChildAt(0)).getChildAt(1).performClick());
        assertEquals(Intent.ACTION_VIEW, nextStarted(offline).getAction());
        assertTrue(banner.getChildAt(1).performClick());
        assertEquals(string(offline, "dialog_msg_need_internet_access"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Back on MyPage finishes it without starting another screen.
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(offline.isFinishing());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
