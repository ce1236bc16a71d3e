/*
 * Drives MyPage and the news, character and mail screens against the server's test data, and
 * checks what they show, start and store. Most tests begin with loadData, which sets up a
 * returning user and waits until the news layout exists. Others first change saved values, files
 * or the server, then launch a screen and make assertions on views found by id name and on the
 * intents the screen starts.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.api.ScenarioDownloadApi;
import com.solrodex.smap.common.DatabaseManager;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.constants.ScenarioConstants;
import com.solrodex.smap.item.CharaHomeItem;
import com.solrodex.smap.item.CharacterItem;
import com.solrodex.smap.item.ScenarioItem;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.utils.GlobalPreferences;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DataTest extends AppTestCase {

    @Test
    public void aFailedDeploymentTellsAndRestarts() throws Exception {
        // A plain file named tmp sits where deployment needs a directory: mkdirs fails, the
        // archive copy throws IOException and the listener gets false. No deployed id is saved
        // here, so MyPage starts a deployment.
        new File(app.getFilesDir(), "tmp").createNewFile();
        MyPageActivity myPage = launch(MyPageActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(myPage, "DIALOG_MSG_FILE_DEPLOYMENT_ERROR"), shadowOf(dialog).getMessage());
        // Confirming the error dialog is expected to restart MyPage.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(myPage, MyPageActivity.class);
        // The policy file is one the archive would unpack, so its absence shows that the failed
        // run left nothing deployed.
        assertFalse(new File(app.getFilesDir(), "policy/html_tou.html").exists());
    }

    @Test
    public void myPageShowsTheLoadedDataAndTheStoryInProgress() throws Exception {
        GlobalPreferences preferences = GlobalPreferences.init(app);
        // These saved values describe a story in progress before MyPage loads.
        preferences.saveValue(ScenarioConstants.KEY_SCENARIO_ID, "c1_s2");
        preferences.saveValue(ScenarioConstants.KEY_STORY_TITLE, "Aoi Summer Festival");
        preferences.saveValue(ScenarioConstants.KEY_CHAPTER_TITLE, "Chapter 1");
        preferences.saveValue("NOW_ADV_CHARACTER", "Aoi");
        MyPageActivity myPage = loadData();

        assertEquals("Ren's new story is coming soon", ((TextView) view(myPage, "tv_news")).getText().toString());
        // The story title and chapter title are expected on two lines, joined by a newline.
        assertEquals("Aoi Summer Festival\nChapter 1", ((TextView) view(myPage, "tv_title")).getText().toString());
        assertNotNull(((ImageView) view(myPage, "iv_mypage")).getDrawable());
        // The MyPage image for the character of the story in progress is expected to have been
        // stored under content.
        assertTrue(new File(app.getFilesDir(), "content/c1_mypage.png").exists());
        // Of the three badges, the test data leaves album and mailbox unread and the general
        // unread icon hidden.
        assertEquals(View.VISIBLE, view(myPage, "uiv_albumUnread").getVisibility());
        assertEquals(View.GONE, view(myPage, "uiv_unreadIcon").getVisibility());
        assertEquals(View.VISIBLE, view(myPage, "uiv_mailBoxUnread").getVisibility());
        click(myPage, "iv_mypage");
        // Tapping the image opens a screen for c1, the character of the saved scenario c1_s2.
        assertEquals("c1", nextStarted(myPage).getStringExtra("characterId"));

        preferences.saveValue(ScenarioConstants.KEY_STORY_TITLE, "Aoi Winter Lights");
        // A chapter title of "0" is expected to be dropped, leaving only the story title, as the
        // next assertion checks.
        preferences.saveValue(ScenarioConstants.KEY_CHAPTER_TITLE, "0");
        // No waitFor is needed here because the data loaded by the first MyPage is still held by
        // LoadDataManager.
        MyPageActivity again = launch(MyPageActivity.class, null);
        assertEquals("Aoi Winter Lights", ((TextView) view(again, "tv_title")).getText().toString());
    }

    @Test
    public void aFirstLaunchAfterTheNameGoesOnWithThePrologueOrTheStory() throws Exception {
        returningUser();
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        // With the prologue flag empty in memory and the prologue file deleted, a first launch is
        // expected to download the prologue and start it.
        preferences.setValue("isCommonPrologue", "");
        File prologue = ScenarioDownloadApi.getScenarioFile(app, "prologue");
        prologue.delete();
        MyPageActivity myPage = launch(MyPageActivity.class, null);
        StartActivity started = open(myPage, StartActivity.class);
        assertEquals("prologue", started.getIntent().getStringExtra("scenarioId"));
        assertTrue(prologue.exists());

        // Once a scenario id is saved, the next launch goes straight to that scenario instead of
        // the prologue.
        preferences.saveValue(ScenarioConstants.KEY_SCENARIO_ID, "c2_s2");
        MyPageActivity again = launch(MyPageActivity.class, null);
        assertEquals("c2_s2", nextStarted(again).getStringExtra("scenarioId"));
    }

    @Test
    public void withTheServerDownMyPageShowsTheSystemError() throws Exception {
        // Setting the field to null makes the next test's setup start a new server.
        server.stop();
        server = null;
        returningUser();
        MyPageActivity myPage = launch(MyPageActivity.class, null);
        // A failed load is expected to restart MyPage first and then show the system error on the
        // restarted screen.
        MyPageActivity restarted = open(myPage, MyPageActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("A system error has occurred"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog clears the error flag and leads to one more restart, which the
        // next line opens.
        assertFalse(restarted.hasSystemError());
        open(restarted, MyPageActivity.class);
    }

    @Test
    public void newsListShowsEveryTitleAndOpensTheTappedPage() throws Exception {
        loadData();
        NewsListActivity news = launch(NewsListActivity.class, null);
        ListView list = (ListView) view(news, "lv_newsList");
        // The server data holds two news entries; row 1 is the welcome entry with id n1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Welcome to Smap Stories", ((TextView) row.findViewById(row.getResources()
                .getIdentifier("tv_newsItem", "id", app.getPackageName()))).getText().toString());
        // Taps position 1 with a row id of 0; the news id comes from the position, not from the
        // row id.
        list.performItemClick(row, 1, 0);
        assertEquals("n1", nextStarted(news).getStringExtra("newsId"));
    }

    @Test
    public void characterListShowsImagesAndOpensStoriesOrHome() throws Exception {
        loadData();
        BuyStoryInfoActivity characters = launch(BuyStoryInfoActivity.class, null);
        ListView list = (ListView) view(characters, "lv_characterList");
        View row = list.getAdapter().getView(1, null, list);
        ImageView image = (ImageView) row.findViewById(row.getResources().getIdentifier("iv_character", "id", app.getPackageName()));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        list.performItemClick(row, 1, 0);
        Intent stories = nextStarted(characters);
        assertEquals(BuyStoryDetailActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("c2", stories.getStringExtra("characterId"));

        // An item built from an empty JSON object is enough to make the same tap open the
        // character home instead of the story list.
        LoadDataManager.getInstance().getCharaHomeItems().add(new CharaHomeItem(new JSONObject()));
        list.performItemClick(row, 1, 0);
        assertEquals(CharaHomeActivity.class.getName(), nextStarted(characters).getComponent().getClassName());
    }

    @Test
    public void mailScreenShowsUnreadBadgesAndOpensTheMailbox() throws Exception {
        loadData();
        MailInfoActivity mail = launch(MailInfoActivity.class, null);
        ListView list = (ListView) view(mail, "lv_characterList");
        int badge = app.getResources().getIdentifier("uiv_unread", "id", app.getPackageName());
        // In the test data the first character has unread mail and the second does not, as the
        // loaded-data test also checks.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(badge).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(badge).getVisibility());
        list.performItemClick(second, 1, 0);
        Intent mailbox = nextStarted(mail);
        assertEquals(MailBoxActivity.class.getName(), mailbox.getComponent().getClassName());
        assertEquals("c2", mailbox.getStringExtra("characterId"));
    }

    @Test
    public void loadedDataKeepsEveryFieldAndMailsPerUser() throws Exception {
        MyPageActivity myPage = loadData();
        LoadDataManager data = LoadDataManager.getInstance();
        CharacterItem aoi = data.getCharacter("c1");
        assertEquals("c1_intro.png", aoi.getCharacterIntroKeyName());
        assertEquals(1765497600L, aoi.getCharacterIntroUpdate());
        assertTrue(data.hasPrologue("c1"));
        assertFalse(data.hasPrologue("c2"));
        ScenarioItem festival = data.getScenarioItem("c1_s2");
        assertEquals("c1", festival.getCharacterId());
        assertTrue(festival.isPurchased());
        // With a character id, the lookup returns the scenario only when it belongs to that
        // character; c1_s2 under c2 gives null.
        assertEquals(1, data.getScenarioItem("c1", "c1_s4").getReleaseStatus());
        assertEquals(null, data.getScenarioItem("c2", "c1_s2"));

        DatabaseManager mails = DatabaseManager.getInstance();
        // Mail state is kept per user id, so another user's id has no unread mail.
        String user = myPage.sessionInfo.getUserId();
        assertTrue(mails.hasUnreadMail(user, "c1"));
        assertFalse(mails.hasUnreadMail(user, "c2"));
        assertFalse(mails.hasUnreadMail("someone-else"));
        // Marking c1's one unread mail m1 as read leaves the user with no unread mail at all.
        mails.saveMail(user, "c1", "m1", true);
        assertFalse(mails.hasUnreadMail(user));
    }

    @Test
    public void savedValuesSurviveARestartAndMemoryOnesDoNot() throws Exception {
        GlobalPreferences preferences = GlobalPreferences.init(app);
        preferences.setValue("isCommonPrologue", "true");
        preferences.saveValue("firstName", "Sam");
        // Nulling the singleton acts as a restart: the launch below builds a new instance that
        // loads only what saveValue wrote.
        Field instance = GlobalPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MyPageActivity myPage = launch(MyPageActivity.class, null);
        // The memory-only prologue flag is gone, so the launch counts as a first launch while the
        // saved name is still there.
        assertTrue(myPage.isFirstLaunch());
        assertEquals("", GlobalPreferences.getInstance().getValue("isCommonPrologue"));
        assertEquals("Sam", GlobalPreferences.getInstance().getValue("firstName"));
    }
}
