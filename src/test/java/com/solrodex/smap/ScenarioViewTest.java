/*
 * Opens StartActivity on a scenario under Robolectric's native graphics and checks it as a player
 * would. Touches go to the activity's content view, and results are read from pixels of a bitmap
 * that view is drawn into, either at a bar button or at one point of the scene. openScenario fills
 * the fields that every other helper reads, so each test calls it first.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrodex.smap.constants.ScenarioConstants;
import com.solrodex.smap.scenario.MenuBar;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.novels.core.SceneManager;
import com.solrodex.smap.utils.GlobalPreferences;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The scenario view as a person sees it: its frames are drawn and its pixels read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenarioViewTest extends AppTestCase {

    private static final int HISTORY = 0;
    private static final int BOOKMARK = 1;
    private static final int MYPAGE = 2;
    private static final int MENU = 3;

    private StartActivity scenario;
    private View view;
    private int width;
    private int height;

    private void openScenario(String scenarioId, boolean free) {
        scenario = launch(StartActivity.class, new Intent(app, StartActivity.class)
                .putExtra("scenarioId", scenarioId).putExtra("free", free));
        view = ((ViewGroup) scenario.findViewById(android.R.id.content)).getChildAt(0);
        width = GlobalPreferences.getInstance().getScreenWidth();
        height = GlobalPreferences.getInstance().getScreenHeight();
    }

    private void promptlyCommonPrologueDone() {
        GlobalPreferences.init(app).setValue("isCommonPrologue", "true");
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // All five passes paint the same bitmap, so pixels read afterwards show the fifth pass;
        // drawing that changes between passes is sampled after several passes rather than the
        // first.
        for (int i = 0; i < 5; i++) {
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** The button's top-left corner, as MenuBar lays the buttons out. */
    private int[] corner(int button) {
        // With a 640-wide screen, sizeAdjust is 1, buttons are 110 wide and each of the five gaps
        // is (640 - 440) / 5 = 40, so button 1 starts at x = 110 + 80 + 2 = 192. The y value
        // centres the 80-high button in a 96-pixel band at the bottom that is not scaled. The
        // added 2 keeps the sampled pixel inside the button's edge.
        float sizeAdjust = width / 640f;
        int buttonWidth = (int) (110 * sizeAdjust);
        int buttonMargin = (width - buttonWidth * 4) / 5;
        return new int[] {buttonWidth * button + buttonMargin * (button + 1) + 2,
            height - 96 + (96 - (int) (80 * sizeAdjust)) / 2 + 2};
    }

    private void tap(float x, float y) {
        // A DOWN and an UP at one point make a tap; the frame drawn after it puts the tap's effect
        // on screen before the next pixel is read.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    private void tapButton(int button) {
        tap(corner(button)[0] + 4, corner(button)[1] + 4);
    }

    private void tapScene() {
        tap(width / 2f, height / 3f);
    }

    private void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, each within 4, and alpha is ignored, so
        // 0xFF3B6EA5 accepts 0xFF3C6DA3.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 4);
        }
    }

    private int buttonPixel(int button) {
        return frame().getPixel(corner(button)[0], corner(button)[1]);
    }

    private int scenePixel() {
        return frame().getPixel(width / 2, height / 3);
    }

    private MenuBar menuBar() throws Exception {
        // sceneManager is private, so it is read by reflection; each call wraps the activity's own
        // scene manager in a new MenuBar, which reports on the panels the taps opened.
        Field manager = StartActivity.class.getDeclaredField("sceneManager");
        manager.setAccessible(true);
        return new MenuBar((SceneManager) manager.get(scenario));
    }

    @Test
    public void theBarShowsAfterTheFirstTapWithBookmarkDisabledBeforeThePrologue() throws Exception {
        // Before any tap the button corner reads black, so the bar is not drawn yet. With
        // isCommonPrologue unset, bookmark and menu then read grey, and taps on bookmark and
        // MyPage open no panel and start nothing.
        openScenario("c1_s1", true);
        assertColor(Color.BLACK, buttonPixel(HISTORY));
        tapScene();
        assertColor(0xFF3B6EA5, buttonPixel(HISTORY));
        assertColor(Color.rgb(72, 72, 72), buttonPixel(BOOKMARK));
        assertColor(Color.rgb(72, 72, 72), buttonPixel(MENU));

        tapButton(BOOKMARK);
        tapButton(MYPAGE);
        assertFalse(menuBar().closeBookmark());
        assertColor(Color.BLACK, scenePixel());
        assertNull(shadowOf(scenario).getNextStartedActivity());
    }

    @Test
    public void panelsOpenCloseAndReplaceEachOther() throws Exception {
        // Setting the flag before launch enables the bar, so bookmark now reads blue.
        promptlyCommonPrologueDone();
        openScenario("c1_s1", true);
        tapScene();
        assertColor(0xFF3B6EA5, buttonPixel(BOOKMARK));
        // Each channel is scaled by 220/255 in integer math: 30, 60, 120 become 25, 51, 103, and
        // 120, 40, 70 become 103, 34, 60, as a colour laid at alpha 220 over the black scene
        // reads.
        int history = Color.rgb(30 * 220 / 255, 60 * 220 / 255, 120 * 220 / 255);
        int bookmark = Color.rgb(120 * 220 / 255, 40 * 220 / 255, 70 * 220 / 255);

        tapButton(HISTORY);
        assertColor(history, scenePixel());
        tapButton(HISTORY);
        assertColor(Color.BLACK, scenePixel());

        tapButton(HISTORY);
        // Bookmark replaces the open history panel, so closeHistory finds nothing and returns
        // false, while closeBookmark closes the open panel and returns true.
        tapButton(BOOKMARK);
        assertColor(bookmark, scenePixel());
        assertFalse(menuBar().closeHistory());
        assertTrue(menuBar().closeBookmark());
        assertColor(Color.BLACK, scenePixel());

        tapButton(MYPAGE);
        assertEquals(MyPageActivity.class.getName(), shadowOf(scenario).getNextStartedActivity().getComponent().getClassName());
        tapButton(MENU);
        assertEquals(MenuListActivity.class.getName(), shadowOf(scenario).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCommonPrologueEndsInMyPageAndTheBarKeepsItsTouches() throws Exception {
        openScenario("prologue", true);
        tapScene();
        // A tap at the bottom-left corner lands on the bar, which keeps it: the prologue neither
        // ends nor sets its flag, which still reads as the empty string.
        tap(1, height - 2);
        assertNull(shadowOf(scenario).getNextStartedActivity());
        assertEquals("", GlobalPreferences.getInstance().getValue("isCommonPrologue"));

        tapScene();
        assertEquals("true", GlobalPreferences.getInstance().getValue("isCommonPrologue"));
        assertEquals("true", GlobalPreferences.getInstance().getString("isCommonPrologue"));
        assertEquals(MyPageActivity.class.getName(), shadowOf(scenario).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scenario.isFinishing());
    }

    @Test
    public void aStoryWithUnreadMailEndsInYouHaveGotMail() throws Exception {
        loadData();
        openScenario("c1_s2", false);
        assertEquals("c1_s2", GlobalPreferences.getInstance().getString(ScenarioConstants.KEY_SCENARIO_ID));
        assertEquals("Aoi", GlobalPreferences.getInstance().getString("NOW_ADV_CHARACTER"));
        tapScene();
        tapScene();
        Intent mail = shadowOf(scenario).getNextStartedActivity();
        assertEquals("c1", mail.getStringExtra("characterId"));

        // The same intent is launched twice: skipping finishes only the mail screen and leaves the
        // story running, while going to the mailbox finishes both and starts MailBoxActivity for
        // c1.
        YouHaveGotMailActivity skipped = launch(YouHaveGotMailActivity.class, mail);
        TextView message = (TextView) view(skipped, "tv_getMailMessageText");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(string(skipped, "you_have_got_mail_message"), message.getText().toString());
        click(skipped, "iv_skipMailBoxBtn");
        assertTrue(skipped.isFinishing());
        assertFalse(scenario.isFinishing());

        YouHaveGotMailActivity shown = launch(YouHaveGotMailActivity.class, mail);
        click(shown, "iv_gotoMailBoxBtn");
        assertTrue(scenario.isFinishing());
        assertTrue(shown.isFinishing());
        Intent mailbox = shadowOf(shown).getNextStartedActivity();
        assertEquals(MailBoxActivity.class.getName(), mailbox.getComponent().getClassName());
        assertEquals("c1", mailbox.getStringExtra("characterId"));
    }
}
