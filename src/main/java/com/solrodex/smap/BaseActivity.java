/*
 * Serves as the base every screen here extends. onCreate sets the context, the name-based resource
 * helper, the preferences, the database and the session, and the other methods depend on those
 * fields being set. Views, dimensions, flags and strings are looked up by resource name through
 * ResourceHelper, so a renamed resource fails only at run time. Launch state is read from
 * GlobalPreferences, Option and the scenario files, and every way into a scenario ends in
 * openScenario, which starts StartActivity with an id and a free flag. Subclasses must call
 * super.onCreate before anything else, since the fields are null until then.
 */
package com.solrodex.smap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpSessionInfo;
import com.solrodex.smap.api.ScenarioDownloadApi;
import com.solrodex.smap.common.DatabaseManager;
import com.solrodex.smap.constants.ScenarioConstants;
import com.solrodex.smap.item.CharacterItem;
import com.solrodex.smap.item.ScenarioItem;
import com.solrodex.smap.scenario.Option;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.utils.FileUtils;
import com.solrodex.smap.utils.GlobalPreferences;
import com.solrodex.smap.utils.ResourceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * The base of every screen: the header, resources by name, image sizing, the launch state and
 * the ways into a scenario.
 */
public class BaseActivity extends Activity {

    /** Value in memory: "true" after the app data failed to load. */
    public static final String KEY_SYSTEM_ERROR = "systemError";

    /**
     * Set in onCreate; every by-name lookup below goes through it, so none of them may run before
     * super.onCreate.
     */
    protected ResourceHelper resourceHelper;
    protected Context context;
    protected Activity activity;
    /**
     * The concrete subclass's simple name, so entries from debugLog and trackScreen show which
     * screen wrote them.
     */
    protected String tag;
    protected SgpSessionInfo sessionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields point at this screen, for code that wants it as a Context or as an Activity.
        context = this;
        activity = this;
        tag = getClass().getSimpleName();
        resourceHelper = new ResourceHelper(this);
        // These are set up here so that later getInstance calls from any screen find them ready.
        GlobalPreferences.init(this);
        DatabaseManager.init(this);
        sessionInfo = SgpSessionInfo.getInstance(this);
    }

    // ---- header

    public void setPageTitle(String name, Object... args) {
        ((TextView) findViewById(getViewId("tv_pageTitle"))).setText(String.format(resourceHelper.getString(name), args));
    }

    /**
     * Makes the back button visible and has it finish this screen, which returns to the screen
     * beneath it in the task.
     */
    public void initHeader() {
        View back = findViewById(getViewId("iv_backBtn"));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
    }

    /**
     * Makes the menu button visible; a tap opens MenuListActivity with no extras.
     */
    public void setupMenus() {
        View menu = findViewById(getViewId("iv_menuBtn"));
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(v -> startMenu(null));
    }

    /** A screen that shows only the header: its title and the back button. */
    protected void setupSimplePage(String titleName) {
        // The layout must hold tv_pageTitle and iv_backBtn, which the next two calls look up by
        // name.
        setContentView(resourceHelper.getLayoutId("simple_activity_layout"));
        // The null array passes String.format no arguments, so the title string must carry no
        // specifier that needs one.
        setPageTitle(titleName, (Object[]) null);
        initHeader();
    }

    // ---- resources by name

    public int getViewId(String name) {
        // The id is found by name at run time, so a typo in the name is not caught when building.
        return resourceHelper.getIdentifier(name, "id");
    }

    public int getResourceId(String name) {
        // Same lookup as getViewId: the name is resolved among resources of type id.
        return getViewId(name);
    }

    public int getDrawableId(String name) {
        return resourceHelper.getIdentifier(name, "drawable");
    }

    public int getColorByName(String name) {
        // The color is read against this screen's theme, so colors that depend on the theme follow
        // it.
        return getResources().getColor(resourceHelper.getIdentifier(name, "color"), getTheme());
    }

    private float getDimension(String name) {
        // getDimension returns pixels already scaled for the screen density; for example 16dp
        // reads as 32.0 on a density-2 screen.
        return getResources().getDimension(resourceHelper.getIdentifier(name, "dimen"));
    }

    public float getTitleTextSize() {
        return getDimension("title_text_size");
    }

    public float getLabelTextSize() {
        return getDimension("label_text_size");
    }

    public float getEditTextSize() {
        return getDimension("edit_text_size");
    }

    public float getDefaultTextSize() {
        return getDimension("default_text_size");
    }

    public int getLabelDrawablePadding() {
        // The cast truncates, so a padding of 10.5 pixels becomes 10.
        return (int) getDimension("label_drawable_padding");
    }

    public Drawable getScaledDrawable(String name, int size) {
        Drawable drawable = resourceHelper.getDrawable(name);
        // The bounds become a size-by-size square, which matters where the drawable is drawn by
        // its bounds, as in a TextView compound drawable; the aspect is not kept.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    private boolean getBool(String name) {
        return getResources().getBoolean(resourceHelper.getIdentifier(name, "bool"));
    }

    public boolean hasBanner() {
        return getBool("has_banner");
    }

    public boolean isCharacterNameShown() {
        return getBool("show_character_name");
    }

    public boolean isCharacterNameInChapter() {
        return getBool("character_name_in_chapter");
    }

    // ---- image sizing

    /** Sets the view to width and the height that keeps the drawable's aspect. */
    public void fitImageView(ImageView imageView, Drawable drawable, int width) {
        // A null drawable, or one with no intrinsic width, gives no aspect, and a zero width would
        // divide by zero, so the view is left as it is.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        // Integer math keeps the aspect: a 400x300 drawable at width 1080 gives 1080*300/400 =
        // 810.
        params.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        imageView.setLayoutParams(params);
    }

    /** fitImageView, with the margins {left, top, right, bottom}. */
    public void fitImageViewWithMargins(ImageView imageView, Drawable drawable, int width, Integer[] margins) {
        fitImageView(imageView, drawable, width);
        // The cast needs the parent to give margin-capable layout params; fitImageView has already
        // set the width and height on this same object.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        imageView.setLayoutParams(params);
    }

    public void setRoundedCorners(ImageView imageView, Drawable drawable, int width, Integer[] margins, final int radius) {
        fitImageViewWithMargins(imageView, drawable, width, margins);
        // The outline is computed from the view's current size each time it is asked for, so the
        // corners follow later size changes.
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline would only shape the shadow; with it, the image itself is
        // cut to the rounded rectangle.
        imageView.setClipToOutline(true);
    }

    public void scaleImageView(ImageView imageView, Drawable drawable, int width) {
        // Same as fitImageView: the width is set and the height follows the drawable's aspect.
        fitImageView(imageView, drawable, width);
    }

    // ---- logging

    public void debugLog(String msg) {
        Log.d(tag, msg);
    }

    /** Analytics has no service here: the screen is logged. */
    public void trackScreen(String name) {
        Log.i(tag, "screen: " + name);
    }

    public String getLaunchStatus() {
        // A single log line; each flag is read fresh from the preferences, the prologue file and
        // Option at the moment of the call.
        return "initialized=" + isInitialized() + " firstLaunch=" + isFirstLaunch() + " prologueLoaded="
                + isPrologueLoaded() + " storyStarted=" + Option.getInstance().isStoryStarted();
    }

    // ---- data

    public String getScenarioTitle(ScenarioItem item) {
        return item.getTitle();
    }

    public boolean isCharacterAvailable(CharacterItem item) {
        // A character counts as available once it has at least one scenario.
        return !item.getScenarios().isEmpty();
    }

    // ---- names

    private int getNameMaxLength() {
        // This one integer resource is the limit for both isValidName and setupEditText's input
        // filter, so the two stay in step.
        return getResources().getInteger(resourceHelper.getIdentifier("name_max_length", "integer"));
    }

    public boolean isValidName(String firstName, String lastName) {
        int max = getNameMaxLength();
        // Both names need a non-whitespace character and at most max chars. With max 8, "Anna" and
        // "Smithers" pass, while "Smithersen" (10 chars) fails.
        return StringUtils.isNotBlank(firstName) && StringUtils.isNotBlank(lastName)
                && firstName.length() <= max && lastName.length() <= max;
    }

    /**
     * First and last names are checked against the same word list.
     */
    public boolean isAllowedFirstName(String name) {
        return isAllowedName(name);
    }

    public boolean isAllowedLastName(String name) {
        return isAllowedName(name);
    }

    private boolean isAllowedName(String name) {
        // A name is refused when any word of the ng_words array occurs anywhere in it, with case
        // matching. For example, a listed "ab" also refuses "Gabe".
        for (String word : getResources().getStringArray(resourceHelper.getIdentifier("ng_words", "array"))) {
            if (name.contains(word)) {
                return false;
            }
        }
        return true;
    }

    public void setupEditText(EditText editText) {
        editText.setSingleLine(true);
        // Blocks typing past the same limit that isValidName checks.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getNameMaxLength())});
    }

    public void onNameRegistered() {
        // The prologue download runs in the background while this screen closes at once; the
        // prologue is opened later from the download callback.
        startCommonPrologue();
        finish();
    }

    // ---- launch state

    /** The bundled content is deployed for this app id. */
    public boolean isInitialized() {
        // True only when the app id stored under FileUtils' deployed key matches this app's id.
        return SgpAppBean.getInstance(this).getAppId()
                .equals(GlobalPreferences.getInstance().getString(FileUtils.KEY_DEPLOYED_APP_ID));
    }

    public boolean isFirstLaunch() {
        // Any stored value other than the string "true", including none at all, counts as a first
        // launch.
        return !"true".equals(GlobalPreferences.getInstance().getValue("isCommonPrologue"));
    }

    public boolean isPrologueLoaded() {
        // Checks only that the prologue file exists under files/scenario/, not whether it is
        // marked out of date.
        return ScenarioDownloadApi.getScenarioFile(this, resourceHelper.getString("common_prologue_id")).exists();
    }

    /** Downloads the common prologue, then opens it. */
    public void startCommonPrologue() {
        // The listener runs on the main thread and opens the prologue as free whenever the
        // download reports an id.
        new ScenarioDownloadApi(this, (code, scenarioId, message) -> {
            if (scenarioId != null) {
                openScenario(scenarioId, true);
            }
        }).download(resourceHelper.getString("common_prologue_id"));
    }

    /** Opens the story in progress, or the common prologue when none is stored. */
    public void startStory() {
        // When Option says a story was started, the id saved under KEY_SCENARIO_ID opens as not
        // free. Otherwise the common prologue opens as free, without being downloaded first.
        if (Option.getInstance().isStoryStarted()) {
            openScenario(GlobalPreferences.getInstance().getString(ScenarioConstants.KEY_SCENARIO_ID), false);
        } else {
            openScenario(resourceHelper.getString("common_prologue_id"), true);
        }
    }

    public boolean hasSystemError() {
        // LoadDataManager sets this to "true" when loading fails; clearSession writes an empty
        // string, which reads as no error.
        return "true".equals(GlobalPreferences.getInstance().getValue(KEY_SYSTEM_ERROR));
    }

    public void clearSession() {
        GlobalPreferences.getInstance().setValue(KEY_SYSTEM_ERROR, "");
        sessionInfo.clear();
    }

    public void restartApplication() {
        Intent intent = new Intent(this, MyPageActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every screen of the task and makes MyPage its
        // only one, so back cannot return to the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void exitApp() {
        // Only this screen closes; other screens in the task stay.
        finish();
    }

    public void handleBackKey() {
        finish();
    }

    // ---- scenarios

    public void openScenario(String scenarioId, boolean free) {
        Intent intent = new Intent(this, StartActivity.class);
        // The id and the flag reach StartActivity only through these two extra keys.
        intent.putExtra("scenarioId", scenarioId);
        intent.putExtra("free", free);
        startActivity(intent);
    }

    public void onScenarioDownloaded(String scenarioId) {
        // A null id, which the download listener gives after an I/O failure, opens nothing.
        if (scenarioId != null) {
            openScenario(scenarioId, false);
        }
    }

    /** Stores whether the local copy of the scenario is out of date. */
    public void notifyScenarioUpdated(String scenarioId, boolean updated) {
        // Saved as "true" or "false" under the prefix plus the id; ScenarioDownloadApi downloads
        // again when it reads "true" or when the file is missing.
        GlobalPreferences.getInstance().saveValue(ScenarioDownloadApi.KEY_OUT_OF_DATE + scenarioId, String.valueOf(updated));
    }

    public void startMypage(Bundle extras) {
        start(MyPageActivity.class, extras);
    }

    public void startMenu(Bundle extras) {
        start(MenuListActivity.class, extras);
    }

    private void start(Class<?> screen, Bundle extras) {
        Intent intent = new Intent(this, screen);
        // Extras are optional; with null the screen starts with none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    // ---- social buttons

    private void openUrl(String name) {
        // The URL string resource is opened with ACTION_VIEW, so whichever app handles its scheme
        // shows it; startActivity throws ActivityNotFoundException if no app can.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resourceHelper.getString(name))));
    }

    public void onLikeClicked() {
        openUrl("like_url");
    }

    public void onFacebookClicked() {
        openUrl("facebook_url");
    }

    public void onTwitterClicked() {
        openUrl("twitter_url");
    }

    public void onMailClicked() {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps; no recipient is
        // set, only the subject and body from resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, resourceHelper.getString("mail_subject"));
        intent.putExtra(Intent.EXTRA_TEXT, resourceHelper.getString("mail_body"));
        startActivity(intent);
    }
}
