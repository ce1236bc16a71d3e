/*
 * Base for Robolectric tests of the app. Before each test it starts the test server on the port of
 * the app's server_url string if none is running, then resets shared singletons, download flags
 * and the billing flag. Its helpers drive screens by resource-id name. Robolectric only records
 * the activities an activity asks to start, so open takes the next recorded intent and builds that
 * activity itself. waitFor idles the main looper in a loop, which lets work that background
 * threads post back to the main thread run.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;


import com.solrodex.sgp.SgpBilling;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.utils.FileUtils;
import com.solrodex.smap.utils.GlobalPreferences;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * Runs the app under Robolectric against the server stand-in, doing the host's part: it opens
 * the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static so that one server serves every test of a class. A test that stops it sets this to
     * null, so the next setup starts a fresh server.
     */
    static AppServer server;

    protected Context app;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            int port = Uri.parse(app.getString(app.getResources().getIdentifier("server_url", "string", app.getPackageName()))).getPort();
            server = AppServer.start(port, new File("stubs/server-data"));
        }
        // The server outlives single tests, so its incentives are emptied each time.
        server.incentives.clear();
        // Reflection swaps LoadDataManager's singleton for a new instance made through its
        // no-argument constructor, so data loaded by an earlier test does not carry over.
        Field data = LoadDataManager.class.getDeclaredField("instance");
        data.setAccessible(true);
        data.set(null, data.getType().getDeclaredConstructor().newInstance());
        // These static flags outlive activities, and a download left marked as running by one test
        // would block downloads in the next.
        MyPageActivity.scenarioDownloading = false;
        BuyStoryDetailActivity.isDownloading = false;
        StoryDetailActivity.isDownloading = false;
        // Purchases fail by default; a test that needs a paid purchase sets the flag itself.
        SgpBilling.setPaidForTest(false);
    }

    /** Test classes may run in sandboxes of their own, each with its own server field. */
    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked after each idle and before the deadline test, so a condition
        // that already holds returns even when time has run out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, as its intent. */
    protected static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** Waits until the activity starts another one, and opens that one as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity from, Class<T> expected) throws ClassNotFoundException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = nextStarted(from);
        // Compares fully qualified class names; on a mismatch the failure message is the class
        // that was actually started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        // setup drives the new activity through create, start and resume, as the system would.
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static View view(Activity activity, String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    protected static void click(Activity activity, String idName) {
        // performClick returns false when the view has no click listener, so this also fails for a
        // view that is found but not clickable.
        assertTrue(idName, view(activity, idName).performClick());
    }

    protected static String string(Activity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /** A returning user's MyPage, showing all data loaded from the server. */
    protected MyPageActivity loadData() throws IOException {
        returningUser();
        MyPageActivity myPage = launch(MyPageActivity.class, null);
        waitFor(() -> view(myPage, "layout_news") != null);
        return myPage;
    }

    /** Content deployed, name registered and the common prologue done: a returning user. */
    protected void returningUser() throws IOException {
        // Saving the app's own app_id as the deployed id makes the app treat the content as
        // already unpacked, so no deployment runs.
        GlobalPreferences preferences = GlobalPreferences.init(app);
        preferences.saveValue(FileUtils.KEY_DEPLOYED_APP_ID, app.getString(app.getResources().getIdentifier("app_id", "string", app.getPackageName())));
        preferences.saveValue("firstName", "Alex");
        // Set in memory as well as saved, because saveValue alone is not seen by the current
        // instance's getValue.
        preferences.setValue("isCommonPrologue", "true");
        preferences.saveValue("isCommonPrologue", "true");
        File prologue = new File(app.getFilesDir(), "scenario/prologue");
        prologue.getParentFile().mkdirs();
        // An empty prologue file is enough for the prologue scenario to count as present.
        prologue.createNewFile();
    }
}
