/*
 * Shows a "you have got mail" screen with two image buttons. The background comes from an asset
 * named by a string resource; when that image cannot be loaded, a text message over a default
 * background is shown instead. "Go to mailbox" closes the StartActivity instance and this screen,
 * then opens MailBoxActivity with the same characterId extra; "skip" closes only this screen.
 * Releasing the back key is routed to handleBackKey.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.scenario.StartActivity;

import java.io.IOException;
import java.io.InputStream;

public class YouHaveGotMailActivity extends BaseActivity {

    /**
     * Returns null when the resource string is null or empty, or when opening or decoding the
     * asset throws; onCreate treats null as "use the default text".
     */
    public Drawable loadMailImage() {
        Drawable mailDrawable = null;
        String mail_imageFilePath = resourceHelper.getString("you_got_mail_img");
        
        if (mail_imageFilePath != null && mail_imageFilePath.length() != 0) {
            try {
                AssetManager assetManager = getResources().getAssets();
                
                InputStream inStream = assetManager.open(mail_imageFilePath);
                
                mailDrawable = Drawable.createFromStream(inStream, "");
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return mailDrawable;
    }
    
    @Override 
    public boolean dispatchKeyEvent (KeyEvent event) {
        // Only the release of the back key goes to handleBackKey; its press, and every other key,
        // still passes to the base class.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
                && event.getAction() == KeyEvent.ACTION_UP) {
            handleBackKey();
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    
    /**
     * Returns null if the asset cannot be opened or decoded, which leaves the button without an
     * image.
     */
    public Bitmap loadAssetBitmap(String filePath) {
        
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = getResources().getAssets().open(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
        }
        
        return bitmap;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("you_have_got_mail_activity_layout"));
        
        //============================================================
        // 画面構成要素取得
        //============================================================
        TextView textView_messageText = (TextView) findViewById(getViewId("tv_getMailMessageText"));
        ImageView imageView_mailBkImage = (ImageView) findViewById(getViewId("iv_mailBkImage"));

        //============================================================
        // メール画像読み込み
        //============================================================
        Drawable mailDrawable = loadMailImage();
        
        if (mailDrawable == null) {
            //============================================================
            // メール画像が存在しない場合、デフォルト利用
            //============================================================
            textView_messageText.setVisibility(View.VISIBLE);
            String mailText = resourceHelper.getString("you_have_got_mail_message");
            textView_messageText.setText(mailText);
            // The size is applied in raw pixels, as getDefaultTextSize returns it.
            textView_messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDefaultTextSize());
            textView_messageText.setTextColor(getColorByName("site_color"));
            // The default background is used only together with the text, so the message has
            // something behind it.
            imageView_mailBkImage.setImageDrawable(resourceHelper.getDrawable("x02_01_base"));
        } else {
            // The mail image carries its own content, so the text view is hidden.
            textView_messageText.setVisibility(View.GONE);
            imageView_mailBkImage.setImageDrawable(mailDrawable);
        }
        
        //============================================================
        // ポストを見にいくボタン
        //============================================================
        
        ImageView imageView_gotoMailBoxBtn = (ImageView) findViewById(getViewId("iv_gotoMailBoxBtn"));
        
        // Cleared before the asset bitmap is set.
        imageView_gotoMailBoxBtn.setImageBitmap(null);
        imageView_gotoMailBoxBtn.setImageBitmap(
                loadAssetBitmap("commons/x00_01_btn_mail_goto.png"));
        
        // Computed once and reused: both buttons are fitted to half the screen width, so on a
        // 720-pixel screen each gets 360.
        int screenWidth = SgpUtility.getScreenWidth(this);
        
        // The go button uses margins {5, 0, 5, 5}; the skip button below uses {5, 30, 5, 5},
        // keeping a gap between the two.
        super.fitImageViewWithMargins(imageView_gotoMailBoxBtn, imageView_gotoMailBoxBtn.getDrawable(), screenWidth / 2, new Integer[]{5, 0, 5, 5});
        
        imageView_gotoMailBoxBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MailBoxActivity.class);
            //  キャラクターIDを送る
                String characterId = getIntent().getStringExtra("characterId");
                intent.putExtra("characterId", characterId);
                
                // Both StartActivity and this screen are finished before the mailbox starts, so
                // neither stays behind it in the back stack.
                StartActivity.getInstance().finish();
                YouHaveGotMailActivity.this.finish();
                startActivity(intent);
            }
        });
        
        //============================================================
        // スキップボタン
        //============================================================
        
        ImageView imageView_skipMailBoxBtn = (ImageView) findViewById(getViewId("iv_skipMailBoxBtn"));
        
        imageView_skipMailBoxBtn.setImageBitmap(null);
        imageView_skipMailBoxBtn.setImageBitmap(
                loadAssetBitmap("commons/x00_01_btn_mail_skip.png"));
        
        super.fitImageViewWithMargins(imageView_skipMailBoxBtn, 
                imageView_skipMailBoxBtn.getDrawable(),
                screenWidth / 2, new Integer[]{5, 30, 5, 5});
        
        imageView_skipMailBoxBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping leaves StartActivity running, unlike the mailbox button.
                YouHaveGotMailActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        
        // Nothing is released here beyond what the base class does.
        super.onDestroy();
    }
}
