/*
 * Draws the footer bar of the scenario player and turns taps on its four buttons (history,
 * bookmark, mypage, menu) into actions. initButtons lays the buttons out once and registers them
 * in a UIButtonManager under ids 1 to 4. On each draw, the enabled state of every button is
 * recomputed from the scene manager's current chain object and the "isCommonPrologue" preference.
 * The bar is painted only when that object is not busy, and the result is recorded in the hidden
 * flag. handleEvent reads that flag so it only consumes touches on a bar that is actually shown.
 * History and bookmark are toggles that close the other overlay scenes before opening their own.
 */
package com.solrodex.smap.scenario;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.smap.scenario.novels.ChainsObject;
import com.solrodex.smap.scenario.novels.actions.OpenAction;
import com.solrodex.smap.scenario.novels.core.NovelsBitmapFactory;
import com.solrodex.smap.scenario.novels.core.ScenarioPreferences;
import com.solrodex.smap.scenario.novels.core.Scene;
import com.solrodex.smap.scenario.novels.core.SceneArgs;
import com.solrodex.smap.scenario.novels.core.SceneManager;
import com.solrodex.smap.scenario.novels.core.UIButtonManager;
import com.solrodex.smap.scenario.novels.ui.ImageButton;
import com.solrodex.smap.scenario.scene.BookmarkSaveScene;
import com.solrodex.smap.scenario.scene.BookmarkScene;
import com.solrodex.smap.scenario.scene.HistoryScene;
import com.solrodex.smap.utils.GlobalPreferences;

public class MenuBar extends Scene {

    /**
     * Set once in the constructor and cleared by dispose. The open, close, draw and event methods
     * all dereference it, so none of them may run after dispose.
     */
    private SceneManager sceneManager = null;
	private ImageButton historyButton;
	private ImageButton bookmarkButton;
	private ImageButton mypageButton; 
	private ImageButton menuButton;
	/**
	 * Keyed by the ids 1 to 4 that handleEvent switches on; changing an id here means changing the
	 * matching case there.
	 */
	private UIButtonManager buttons;
	/**
	 * Written by draw on every frame and read by handleEvent, so it always reflects the last drawn
	 * frame.
	 */
	private boolean hidden = false;

	public MenuBar( SceneManager manager ) {
		sceneManager = manager;
		// Builds the buttons immediately, so the footer bitmap must be loadable and the screen
		// width known when the bar is constructed.
		this.initButtons();
	}

    /**
     * Acts as a toggle. It first closes any open bookmark or bookmark-save scene so that only one
     * overlay is shown, then opens history if none exists, or closes the existing one. Tapping the
     * button twice therefore opens and then closes the history.
     */
    private void openHistory() {
	    BookmarkScene openedBookmark = (BookmarkScene)this.sceneManager.findScene( BookmarkScene.class.getSimpleName() );
	    if (openedBookmark != null) {
    		openedBookmark.close();
	    }
	    BookmarkSaveScene openedBookmarkSave = (BookmarkSaveScene)this.sceneManager.findScene( BookmarkSaveScene.class.getSimpleName() );
	    if (openedBookmarkSave != null) {
    		openedBookmarkSave.close();
	    }
		if( !this.sceneManager.hasScene( HistoryScene.class.getSimpleName() ) ) {
			Scene history = new HistoryScene();
			history.addAction( new OpenAction(history) );

			// Raises the new scene one step above its default z-order so it draws over the scene
			// it is attached to.
			history.setZOrder( history.getZOrder() + 1 );
			// Attaches the overlay to the chain's current object, not to this bar.
			SceneManager.attach( this.sceneManager.getChain().getCurrent(), history );
		}
		else {
			HistoryScene openedHistory = (HistoryScene)this.sceneManager.findScene( HistoryScene.class.getSimpleName() );
			openedHistory.close();
		}
	}
	/**
	 * Mirror of openHistory: it closes history and bookmark-save first, then toggles the bookmark
	 * scene. Scenes are looked up by simple class name.
	 */
	private void openBookmark() {
	    HistoryScene openedHistory = (HistoryScene)this.sceneManager.findScene( HistoryScene.class.getSimpleName() );
        if (openedHistory != null) {
		    openedHistory.close();
        }

        BookmarkSaveScene openedBookmarkSave = (BookmarkSaveScene)this.sceneManager.findScene( BookmarkSaveScene.class.getSimpleName() );
        if (openedBookmarkSave != null) {
		    openedBookmarkSave.close();
        }

		if( !this.sceneManager.hasScene( BookmarkScene.class.getSimpleName() ) ) {
			Scene bookmark = new BookmarkScene(this.sceneManager);
			bookmark.addAction( new OpenAction(bookmark) );
            
			bookmark.setZOrder( bookmark.getZOrder() + 1 );
			SceneManager.attach( this.sceneManager.getChain().getCurrent(), bookmark );
		}
		else {
			BookmarkScene openedBookmark =  (BookmarkScene)this.sceneManager.findScene( BookmarkScene.class.getSimpleName() );
			openedBookmark.close();
		}
	}

	/**
	 * Always false, so the two enabled checks below depend only on their other arguments.
	 */
	private boolean isLocked() {
		return false;
	}

	public void initButtons() {
		NovelsBitmapFactory factory = NovelsBitmapFactory.getInstance();
		this.buttons = new UIButtonManager();

		Bitmap menubar = factory.getBitmap( "commons/x00_01_footer_android.png" );
        final ScenarioPreferences pref = ScenarioPreferences.getInstance();
        // Stores the footer height so that draw and handleEvent can place and hit-test the bar
        // without reloading the bitmap.
        pref.setMenuBarHeight(menubar.getHeight());
        
		// layout is designed for a 640px wide screen
		final float sizeAdjust = GlobalPreferences.getInstance().getScreenWidth() / 640.0f;

		final int y = this.getHeight() - menubar.getHeight();
		// Centres the 80-unit button height vertically inside the footer bitmap. For example, with
		// a 150 px footer and sizeAdjust 1.6875, the button height is 135, so baseMargin is (150 -
		// 135) / 2 = 7.
		final int baseMargin = (menubar.getHeight() - (int)(80.0f * sizeAdjust) ) / 2;
		final int buttonWidth = (int)(110.0f * sizeAdjust);
		final int buttonHeight = (int)(80.0f * sizeAdjust);
		// Splits the leftover width into five equal gaps: one before each button and one after the
		// last. For a 1080 px screen, sizeAdjust is 1.6875 and buttonWidth is 185, so buttonMargin
		// is (1080 - 740) / 5 = 68. This places the buttons at x = 68, 321, 574 and 827, leaving a
		// right gap of 68.
		final int buttonMargin = (GlobalPreferences.getInstance().getScreenWidth() - buttonWidth * 4) / 5;

        this.historyButton = new ImageButton( (buttonWidth * 0) + (buttonMargin * 1), y + baseMargin, buttonWidth, buttonHeight );
		this.historyButton.setImage( 0, factory.getBitmap( "commons/x00_01_history_android.png", sizeAdjust ));
		this.historyButton.setImage( 1, factory.getBitmap( "commons/x00_01_history_on_android.png", sizeAdjust ));

		String isCommonPrologue = GlobalPreferences.getInstance().getValue( "isCommonPrologue" );
		// When the preference is not "true", the bookmark, mypage and menu buttons get disabled
		// artwork. Both of their state images are the same bitmap, so a press shows no visual
		// change.
		if( isCommonPrologue.equals("true") ) {
	        this.bookmarkButton = new ImageButton( (buttonWidth * 1) + (buttonMargin * 2), y + baseMargin, buttonWidth, buttonHeight );
			this.bookmarkButton.setImage( 0, factory.getBitmap( "commons/x00_01_bookmark_android.png", sizeAdjust ));
			this.bookmarkButton.setImage( 1, factory.getBitmap( "commons/x00_01_bookmark_on_android.png", sizeAdjust ));
	
			this.mypageButton = new ImageButton( (buttonWidth * 2) + (buttonMargin * 3), y + baseMargin, buttonWidth, buttonHeight );
			this.mypageButton.setImage( 0, factory.getBitmap( "commons/x00_01_mypage_android.png", sizeAdjust ));
			this.mypageButton.setImage( 1, factory.getBitmap( "commons/x00_01_mypage_on_android.png", sizeAdjust ));
	
			this.menuButton = new ImageButton( (buttonWidth * 3) + (buttonMargin * 4), y + baseMargin, buttonWidth, buttonHeight );
			this.menuButton.setImage( 0, factory.getBitmap( "commons/x00_01_menu_android.png", sizeAdjust ));
			this.menuButton.setImage( 1, factory.getBitmap( "commons/x00_01_menu_on_android.png", sizeAdjust ));
		}
		else {
	        this.bookmarkButton = new ImageButton( (buttonWidth * 1) + (buttonMargin * 2), y + baseMargin, buttonWidth, buttonHeight );
			this.bookmarkButton.setImage( 0, factory.getBitmap( "commons/x00_01_bookmark_disabled_android.png", sizeAdjust ));
			this.bookmarkButton.setImage( 1, factory.getBitmap( "commons/x00_01_bookmark_disabled_android.png", sizeAdjust ));
	
			this.mypageButton = new ImageButton( (buttonWidth * 2) + (buttonMargin * 3), y + baseMargin, buttonWidth, buttonHeight );
			this.mypageButton.setImage( 0, factory.getBitmap( "commons/x00_01_mypage_disabled_android.png", sizeAdjust ));
			this.mypageButton.setImage( 1, factory.getBitmap( "commons/x00_01_mypage_disabled_android.png", sizeAdjust ));
	
			this.menuButton = new ImageButton( (buttonWidth * 3) + (buttonMargin * 4), y + baseMargin, buttonWidth, buttonHeight );
			this.menuButton.setImage( 0, factory.getBitmap( "commons/x00_01_menu_disabled_android.png", sizeAdjust ));
			this.menuButton.setImage( 1, factory.getBitmap( "commons/x00_01_menu_disabled_android.png", sizeAdjust ));
		}

		// Registration order and ids must match the cases in handleEvent and the get(1) to get(4)
		// calls in draw.
		buttons.add(1, this.historyButton);
		buttons.add(2, this.bookmarkButton);
		buttons.add(3, this.mypageButton);
		buttons.add(4, this.menuButton);
	}

	@Override
	public void draw( SceneArgs args, PointF origin ) {
		Paint pnt = new Paint();
		pnt.setColor(Color.BLACK);
		pnt.setTypeface(Typeface.SERIF);

        final int left = (int)origin.x;
        // The top edge is recomputed from the current height on each frame. The button positions,
        // by contrast, were fixed in initButtons.
        final int top = this.getHeight() - ScenarioPreferences.getInstance().getMenuBarHeight();
        final int w = this.getWidth();
        final int h = ScenarioPreferences.getInstance().getMenuBarHeight();

		ChainsObject currentObject = this.sceneManager.getChain().getCurrent();
		final boolean isRoot = this.sceneManager.isRoot( currentObject );
		boolean isLastline = false;
		boolean isBusy = false;
		// A root chain object is always treated as busy, so the bar is hidden and history and
		// bookmark are disabled there. Otherwise, "last line" means the current scene has no next
		// scene.
		if( !isRoot ) {
			isLastline = ((Scene)currentObject).getNext() == null;
			isBusy = ((Scene)currentObject).isBusy();
		} else {
			isBusy = true;
		}

		String isCommonPrologue = GlobalPreferences.getInstance().getValue( "isCommonPrologue" );
        boolean enabledCommonPrologue = isCommonPrologue.equals("true");
				
		this.buttons.get(1).setEnabled(isHistoryEnabled(isRoot, isLastline, isBusy));
		this.buttons.get(2).setEnabled(isBookmarkEnabled(isRoot, isLastline, isBusy, enabledCommonPrologue));
		// Mypage and menu ignore the scene state and follow only the preference.
		this.buttons.get(3).setEnabled(enabledCommonPrologue);
		this.buttons.get(4).setEnabled(enabledCommonPrologue);

		// The bar and buttons are drawn only when the scene is not busy. In that case hidden is
		// set to false, which lets handleEvent consume touches on the bar.
		if(!isBusy) {
			this.hidden = false;
			Bitmap menubar = NovelsBitmapFactory.getInstance().getBitmap( "commons/x00_01_footer_android.png" );
			args.drawBitmap( menubar,
			       		new Rect( 0, 0, menubar.getWidth(), menubar.getHeight()),
		       			new Rect( left, top, left + w, top + h ),
				        pnt );
            
            this.buttons.draw(args, origin);
		}
		else {
		    this.hidden = true;
		}
	}
	
	@Override
	public boolean handleEvent( SceneArgs args ) {
	    // Must run before getTappedId so that the tapped id reflects this event.
	    this.buttons.handleEvent(args);

        switch(this.buttons.getTappedId()) {
	    case 1:
    		if( this.historyButton.isTapped() ) {
				this.openHistory();
	        	// Stops the event from reaching other scenes once history has been toggled. The
	        	// mypage and menu cases do not do this.
	        	args.setPropagate(false);
    		}
	        break;
	    case 2:
	        if( this.bookmarkButton.isTapped() ) {
				this.openBookmark();
	        	args.setPropagate(false);
	        }
	        break;
	    case 3:
	        if( mypageButton.isTapped() ) {
	            // Hands control to StartActivity with a null argument. The tap still propagates to
	            // other scenes.
	            StartActivity.getInstance().startMypage(null);
	        }
	        break;
	    case 4:
	        if( menuButton.isTapped() ) {
	            StartActivity.getInstance().startMenu(null);
	        }
	        break;
        }

		// touches on the drawn bar area are consumed
		if( !this.hidden &&
				args.isTouchInside( 0,  this.getHeight() - ScenarioPreferences.getInstance().getMenuBarHeight(), this.getWidth(), ScenarioPreferences.getInstance().getMenuBarHeight() ) ) {
			args.consume();
		} 

		// Returns false while any button is being touched and true otherwise.
		return !buttons.isTouched();
	}

	/**
	 * Example: not root, on the last line and not busy gives true. Any busy frame, including every
	 * frame at the root, gives false.
	 */
	public boolean isHistoryEnabled(boolean isRoot, boolean isLastline, boolean isBusy) {
		return !isLocked() && !isRoot && isLastline && !isBusy;
	}
	
	/**
	 * Same as isHistoryEnabled, with the extra condition that the "isCommonPrologue" preference is
	 * "true".
	 */
	public boolean isBookmarkEnabled(boolean isRoot, boolean isLastline, boolean isBusy, boolean isCommonPrologue) {
		return !isLocked() && !isRoot && isLastline && !isBusy && isCommonPrologue;
	}
	
	/**
	 * Returns true only if a history scene was found and closed. It leaves the bookmark scenes
	 * untouched.
	 */
	public boolean closeHistory() {
		boolean closed = false;
		final HistoryScene opened = (HistoryScene)this.sceneManager.findScene( HistoryScene.class.getSimpleName() );

		if( opened != null ) {
			closed = true;
			opened.close();
		}

		return closed;
	}

	/**
	 * Returns true only if a bookmark scene was found and closed. A bookmark-save scene is not
	 * affected.
	 */
	public boolean closeBookmark() {
		boolean closed = false;
		final BookmarkScene opened = (BookmarkScene)this.sceneManager.findScene( BookmarkScene.class.getSimpleName() );

		if( opened != null ) {
			closed = true;
			opened.close();
		}

		return closed;
	}

	@Override
	public void dispose() {
		// Only drops the manager reference. The buttons and their bitmaps stay referenced by this
		// object.
		this.sceneManager = null;
	}
}
