/*
 * Covers buying and reading stories through the stories list, story detail and character detail
 * screens, plus scenario downloads and their result callback. Purchases go through SgpBilling,
 * whose paid flag setup sets to false, so a buy fails unless a test sets the flag. Rows of the
 * story list are built straight from the adapter and their buttons clicked, and purchase results
 * arrive asynchronously, so tests wait on the loaded item's purchased state.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solrodex.sgp.SgpBilling;
import com.solrodex.smap.api.ScenarioDownloadApi;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.constants.ScenarioConstants;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.utils.GlobalPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestCase {

    /**
     * Loads the returning user's data first, so the stories screen has characters and scenarios to
     * list.
     */
    private BuyStoryDetailActivity stories(String characterId) throws Exception {
        loadData();
        return launch(BuyStoryDetailActivity.class, new Intent(app, BuyStoryDetailActivity.class).putExtra("characterId", characterId));
    }

    /**
     * Builds a new row view from the adapter and finds the button by the id the activity resolves,
     * without laying the list out.
     */
    private static View rowButton(BuyStoryDetailActivity stories, int row, String idName) {
        ListView list = (ListView) view(stories, "lv_storyDetailList");
        return list.getAdapter().getView(row, null, list).findViewById(stories.getViewId(idName));
    }

    @Test
    public void storiesScreenOpensAboutStoriesAndScenarios() throws Exception {
        BuyStoryDetailActivity stories = stories("c1");
        click(stories, "iv_aboutBtn");
        assertEquals(CharacterDetailActivity.class.getName(), nextStarted(stories).getComponent().getClassName());

        rowButton(stories, 1, "iv_storyBtn").performClick();
        Intent detail = nextStarted(stories);
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 of character c1's list is scenario c1_s3.
        assertEquals("c1_s3", detail.getStringExtra("scenarioId"));

        // Row 2's buy button is expected to have no click handler at all.
        assertFalse(rowButton(stories, 2, "iv_buyReadBtn").performClick());

        // Two quick taps on the free button must start only one scenario, as the empty queue
        // checked below shows.
        click(stories, "iv_freeBtn");
        click(stories, "iv_freeBtn");
        StartActivity free = open(stories, StartActivity.class);
        assertEquals("c1_s1", free.getIntent().getStringExtra("scenarioId"));
        // The free scenario is started with the free extra set to true.
        assertTrue(free.getIntent().getBooleanExtra("free", false));
        assertTrue(ScenarioDownloadApi.getScenarioFile(app, "c1_s1").exists());
        assertNull(shadowOf(stories).getNextStartedActivity());

        // Row 0 is c1_s2, which the test data marks as bought, so its button reads it with free
        // set to false.
        rowButton(stories, 0, "iv_buyReadBtn").performClick();
        StartActivity bought = open(stories, StartActivity.class);
        assertEquals("c1_s2", bought.getIntent().getStringExtra("scenarioId"));
        assertFalse(bought.getIntent().getBooleanExtra("free", true));
    }

    @Test
    public void anUnpaidPurchaseShowsTheError() throws Exception {
        BuyStoryDetailActivity stories = stories("c1");
        // Unpaid, this buy must show the purchase error, leave no progress dialog showing and keep
        // c1_s3 unbought.
        rowButton(stories, 1, "iv_buyReadBtn").performClick();
        assertEquals(string(stories, "dialog_msg_purchase_error"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertFalse(LoadDataManager.getInstance().getScenarioItem("c1_s3").isPurchased());
    }

    @Test
    public void aPaidPurchaseIsRegisteredAndTheRowTurnsIntoRead() throws Exception {
        BuyStoryDetailActivity stories = stories("c2");
        // Paid is switched on only after the screen has loaded, just before the tap.
        SgpBilling.setPaidForTest(true);
        rowButton(stories, 1, "iv_buyReadBtn").performClick();
        // Registration finishes off the main thread, so the test waits on the item rather than on
        // the dialog.
        waitFor(() -> LoadDataManager.getInstance().getScenarioItem("c2_s3").isPurchased());
        assertEquals(string(stories, "dialog_msg_purchase_complete"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After the purchase the same row button reads the story instead of buying it.
        rowButton(stories, 1, "iv_buyReadBtn").performClick();
        assertEquals("c2_s3", open(stories, StartActivity.class).getIntent().getStringExtra("scenarioId"));
    }

    @Test
    public void storyDetailBuysAndReads() throws Exception {
        loadData();
        Intent intent = new Intent(app, StoryDetailActivity.class).putExtra("characterId", "c1").putExtra("scenarioId", "c1_s3");
        StoryDetailActivity detail = launch(StoryDetailActivity.class, intent);
        // Purchase data that isn't JSON comes first and must leave the screen able to complete the
        // real purchase after it.
        detail.onIabSuccess("not json", "signature");
        SgpBilling.setPaidForTest(true);
        click(detail, "iv_buyReadBtn");
        waitFor(() -> LoadDataManager.getInstance().getScenarioItem("c1_s3").isPurchased());
        // This screen reports success in a toast, not a dialog.
        assertEquals(string(detail, "dialog_msg_purchase_complete"), ShadowToast.getTextOfLatestToast());
        click(detail, "iv_buyReadBtn");
        assertEquals("c1_s3", open(detail, StartActivity.class).getIntent().getStringExtra("scenarioId"));

        // a product the server does not hold is refused
        detail.onIabSuccess("{\"productId\":\"unknown\"}", "signature");
        waitFor(() -> string(detail, "dialog_msg_purchase_error").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void detailImagesComeFromContentOrAreDownloaded() throws Exception {
        loadData();
        File intro = new File(app.getFilesDir(), "content/c2_intro.png");
        // c2's intro image is not in content beforehand, so the character screen has to download
        // it.
        assertFalse(intro.exists());
        CharacterDetailActivity chara = launch(CharacterDetailActivity.class,
                new Intent(app, CharacterDetailActivity.class).putExtra("characterId", "c2"));
        // The image becomes visible once the download ends, and the progress layout is then gone.
        waitFor(() -> view(chara, "iv_charaDetail").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(chara, "layout_detailProgress").getVisibility());
        assertTrue(intro.exists());

        // Copying the downloaded image under the story's name lets the story screen show it at
        // once, with no progress layout.
        Files.copy(intro.toPath(), new File(app.getFilesDir(), "content/c2_s2.png").toPath());
        StoryDetailActivity story = launch(StoryDetailActivity.class,
                new Intent(app, StoryDetailActivity.class).putExtra("characterId", "c2").putExtra("scenarioId", "c2_s2"));
        assertEquals(View.VISIBLE, view(story, "iv_storyDetail").getVisibility());
        assertEquals(View.GONE, view(story, "layout_detailProgress").getVisibility());
    }

    @Test
    public void myPageResumesTheStoryInProgress() throws Exception {
        // Saved before loading, so MyPage's start button resumes c2_s2 and downloads its file
        // first.
        GlobalPreferences.init(app).saveValue(ScenarioConstants.KEY_SCENARIO_ID, "c2_s2");
        MyPageActivity myPage = loadData();
        click(myPage, "iv_startBtn");
        StartActivity story = open(myPage, StartActivity.class);
        assertEquals("c2_s2", story.getIntent().getStringExtra("scenarioId"));
        assertTrue(ScenarioDownloadApi.getScenarioFile(app, "c2_s2").exists());
    }

    @Test
    public void downloadsAnswerByTheLocalCopyAndTheServer() throws Exception {
        MyPageActivity myPage = loadData();
        // An array so the callback lambda can write the result code and scenario id for the test
        // to read.
        String[] answer = new String[2];
        ScenarioDownloadApi api = new ScenarioDownloadApi(myPage, (code, id, message) -> {
            answer[0] = String.valueOf(code);
            answer[1] = id;
        });
        File local = ScenarioDownloadApi.getScenarioFile(app, "c1_s1");
        local.getParentFile().mkdirs();
        // The local copy holds marker text; while the scenario is not marked as updated, download
        // keeps it.
        Files.write(local.toPath(), "local".getBytes(StandardCharsets.UTF_8));
        api.download("c1_s1");
        waitFor(() -> answer[0] != null);
        assertEquals("local", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        // Once marked as updated, the next download replaces the local copy with the server's
        // text.
        myPage.notifyScenarioUpdated("c1_s1", true);
        answer[0] = null;
        api.download("c1_s1");
        waitFor(() -> answer[0] != null);
        assertEquals("scenario c1_s1\n", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        answer[0] = null;
        // An id the server lacks gives code 404 with that id, and no file is left behind.
        api.download("missing");
        waitFor(() -> answer[0] != null);
        assertEquals("404", answer[0]);
        assertEquals("missing", answer[1]);
        assertFalse(ScenarioDownloadApi.getScenarioFile(app, "missing").exists());

        // With the server down, the callback still fires, but with a null scenario id.
        server.stop();
        server = null;
        answer[0] = null;
        api.download("c1_s2");
        waitFor(() -> answer[0] != null);
        assertNull(answer[1]);
    }
}
