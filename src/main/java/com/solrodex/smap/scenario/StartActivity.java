/*
 * Shows one scenario. onCreate sets up the preferences and the bitmap factory, stores the story in
 * progress unless the intent marks it free, builds a SceneManager with the menu bar as an overlay,
 * and installs ScenarioView. ScenarioView draws frames while any scene action runs. It forwards
 * each touch to the SceneManager, and an ACTION_UP that passes every scene advances the chain.
 * When the chain has no next link, the common prologue goes on to MyPage, and any other scenario
 * whose character has unread mail opens the mail screen.
 */
package com.solrodex.smap.scenario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.YouHaveGotMailActivity;
import com.solrodex.smap.common.DatabaseManager;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.constants.ScenarioConstants;
import com.solrodex.smap.item.ScenarioItem;
import com.solrodex.smap.scenario.novels.core.NovelsBitmapFactory;
import com.solrodex.smap.scenario.novels.core.Scene;
import com.solrodex.smap.scenario.novels.core.SceneArgs;
import com.solrodex.smap.scenario.novels.core.SceneManager;
import com.solrodex.smap.utils.GlobalPreferences;

/**
 * The scenario view: the opened scenario's scenes under the menu bar. A tap that no scene takes
 * moves the scenario on; a tap on its last scene ends it.
 */
public class StartActivity extends BaseActivity {

    private static StartActivity instance;

    private SceneManager sceneManager;
    private String scenarioId;

    public static StartActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Must come before storeStoryInProgress, which saves into the preferences, and before any
        // scene asks GlobalPreferences for the screen size.
        GlobalPreferences.init(this).attach(this);
        // Each onCreate replaces the factory, so bitmaps cached by an earlier instance are not
        // reused.
        NovelsBitmapFactory.init(this);

        scenarioId = getIntent().getStringExtra("scenarioId");
        // The extra defaults to false, so an intent without it is treated as a story and stored.
        if (!getIntent().getBooleanExtra("free", false)) {
            storeStoryInProgress();
        }
        // The chain starts at its root; this plain Scene, which draws nothing, becomes the root's
        // next link.
        sceneManager = new SceneManager(new Scene());
        sceneManager.add(new MenuBar(sceneManager));
        setContentView(new ScenarioView(this));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void storeStoryInProgress() {
        // If the id is not in the loaded data, nothing is saved and any earlier story in progress
        // stays stored.
        ScenarioItem item = LoadDataManager.getInstance().getScenarioItem(scenarioId);
        if (item != null) {
            GlobalPreferences preferences = GlobalPreferences.getInstance();
            preferences.saveValue(ScenarioConstants.KEY_SCENARIO_ID, scenarioId);
            preferences.saveValue(ScenarioConstants.KEY_STORY_TITLE, item.getTitle());
            preferences.saveValue(ScenarioConstants.KEY_CHAPTER_TITLE, item.getChapterTitle());
            preferences.saveValue("NOW_ADV_CHARACTER", LoadDataManager.getInstance().getFirstName(item.getCharacterId()));
        }
    }

    private void onTap() {
        // With the single Scene built in onCreate, the first tap moves from the root onto it. The
        // second tap finds no next link and ends the scenario.
        if (!sceneManager.getChain().moveNext()) {
            endScenario();
        }
    }

    /** The common prologue ends in MyPage; a story whose character has unread mail tells of it. */
    private void endScenario() {
        // The return below keeps the prologue from also running the unread-mail check.
        if (scenarioId.equals(resourceHelper.getString("common_prologue_id"))) {
            GlobalPreferences.getInstance().setValue("isCommonPrologue", "true");
            GlobalPreferences.getInstance().saveValue("isCommonPrologue", "true");
            startMypage(null);
            finish();
            return;
        }
        ScenarioItem item = LoadDataManager.getInstance().getScenarioItem(scenarioId);
        // The activity is not finished on this path, so it stays underneath the mail screen.
        if (item != null && DatabaseManager.getInstance().hasUnreadMail(sessionInfo.getUserId(), item.getCharacterId())) {
            Intent intent = new Intent(this, YouHaveGotMailActivity.class);
            intent.putExtra("characterId", item.getCharacterId());
            startActivity(intent);
        }
    }

    private class ScenarioView extends View {

        ScenarioView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // draw returns true while any scene action runs, so frames keep being scheduled until
            // every action ends. After that, the view redraws only on the next invalidate.
            if (sceneManager.draw(new SceneArgs(canvas))) {
                postInvalidateOnAnimation();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN and MOVE still reach the scenes so buttons can track a press. Only an UP that
            // no scene stopped moves the story on.
            if (sceneManager.handleEvent(new SceneArgs(event)) && event.getActionMasked() == MotionEvent.ACTION_UP) {
                onTap();
            }
            // Redraws after every touch so a button's pressed image shows at once.
            invalidate();
            // Returning true keeps the view receiving the rest of each gesture after ACTION_DOWN.
            return true;
        }
    }
}
