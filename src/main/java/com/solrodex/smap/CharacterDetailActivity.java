/*
 * Shows one character's intro image for the character named by the characterId extra, looked up in
 * LoadDataManager. A copy stored in the app's content folder under the intro key name is shown at
 * once. Without one, a progress layout is shown and DownloadImageTask is started with the intro
 * URL, key name, update value and size. The page title is formatted with the character's first
 * name.
 */
package com.solrodex.smap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.DownloadImageTask;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.item.CharacterItem;
import com.solrodex.smap.utils.FileUtils;

public class CharacterDetailActivity extends BaseActivity {
    
	/**
	 * Picks the stored bitmap or a download, and each branch decides which of the image view and
	 * the progress layout is visible.
	 */
	private void showCharacterImage(CharacterItem chara){
    	
    	// ビューを取得
    	ImageView imageView = (ImageView)this.findViewById(resourceHelper.getIdentifier("iv_charaDetail", "id"));
    	imageView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    	// プログレス画像ビュー取得
        LinearLayout progressLayout = (LinearLayout) this.findViewById(resourceHelper.getIdentifier("layout_detailProgress", "id"));
        
    	// 該当画像があるか
        Bitmap bm = FileUtils.loadBitmap(chara.getCharacterIntroKeyName(), this.getFilesDir().getAbsolutePath() + "/content/");
        
        if (bm != null){
            
            imageView.setImageBitmap(null);
            imageView.setImageBitmap(bm);
            progressLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            
            fitImageView(imageView, imageView.getDrawable(), SgpUtility.getDisplayWidth(this));
        
        } else {
            
            progressLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            try {
                imageView.setTag(chara.getCharacterIntroUrl());
                // The task takes all four arguments as strings, so the update and size values go
                // through String.valueOf.
                new DownloadImageTask(this, imageView, progressLayout, null).execute(
                        chara.getCharacterIntroUrl(), chara.getCharacterIntroKeyName(), 
                        String.valueOf(chara.getCharacterIntroUpdate()), String.valueOf(chara.getCharacterIntroSize()));

            } catch (Exception e) {
                // If starting the task throws, the progress layout is hidden and the image view is
                // shown again.
                progressLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            fitImageView(imageView, imageView.getDrawable(), SgpUtility.getDisplayWidth(this));
        }
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("character_detail_activity_layout"));
        
        String characterId = getIntent().getStringExtra("characterId");
        CharacterItem item = LoadDataManager.getInstance().getCharacter(characterId);
        
        // The first name is the single argument to the page title's format.
        String[] params = {item.getFirstName()};
        setPageTitle("page_title_character_detail", params);
        
        // キャラクター画像を表示
        showCharacterImage(item);
        
        
    }

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
    
}
