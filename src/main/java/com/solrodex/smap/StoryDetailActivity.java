/*
 * Shows one scenario's detail image and a buy, read or coming-soon button, chosen from the
 * ScenarioItem that LoadDataManager returns for the character and scenario IDs passed in the
 * Intent. The image is loaded from the app's files directory when cached there; otherwise
 * DownloadImageTask fetches it while a progress layout is shown. An unowned released scenario
 * starts a purchase. onIabSuccess then registers the purchase with PurchaseRegistScenarioApi, and
 * on success turns the button into a read button and marks the cached item purchased. The read
 * button starts ScenarioDownloadApi, guarded by the static isDownloading flag that
 * downloadListener clears.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.DownloadImageTask;
import com.solrodex.smap.api.PurchaseRegistScenarioApi;
import com.solrodex.smap.api.ScenarioDownloadApi;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.item.ScenarioItem;
import com.solrodex.smap.utils.FileUtils;
import com.solrodex.smap.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class StoryDetailActivity extends BaseBillingActivity {

    /**
     * 購入済み状態管理フラグ.
     */
    boolean isOwned = false;
    
    /**
     * Static, so it is shared by every instance of this activity: a download started from one
     * instance blocks read-button taps in another until downloadListener resets it.
     */
    static boolean isDownloading = false;
    
    /**
     * Set from Intent extras in onCreate and read later by the click handlers and the purchase
     * listener; getStringExtra gives null when the extra is absent.
     */
    String characterId;
    
    String scenarioId;
    
    /**
     * ストーリー画像を表示する。ローカルに存在しない場合はダウンロードする。
     * @param storyItem 表示するシナリオ
     */
    private void showStoryImage(ScenarioItem storyItem) {
        ImageView iv_storyDetail = (ImageView) findViewById(resourceHelper.getResourceId("iv_storyDetail", "id"));
        iv_storyDetail.setScrollBarStyle(ImageView.SCROLLBARS_INSIDE_OVERLAY);

        LinearLayout layout_detailProgress = (LinearLayout) findViewById(resourceHelper.getResourceId("layout_detailProgress", "id"));

        // Looks for the image file under the "content/" subdirectory of the files directory; a
        // null result takes the download branch below.
        Bitmap bmp = FileUtils.loadBitmap(storyItem.getImageFileName(), getFilesDir().getAbsolutePath() + "/content/");

        if (bmp != null) {
            iv_storyDetail.setImageBitmap(null);
            iv_storyDetail.setImageBitmap(bmp);
            
            layout_detailProgress.setVisibility(View.GONE);
            iv_storyDetail.setVisibility(View.VISIBLE);
            
            int screenWidth = SgpUtility.getScreenWidth(this);
            
            // Sized against the screen width using the drawable that was just set.
            fitImageView(iv_storyDetail, iv_storyDetail.getDrawable(), screenWidth);
        } else {
            layout_detailProgress.setVisibility(View.VISIBLE);
            iv_storyDetail.setVisibility(View.GONE);
            
            try {
                // The view carries the image URL as its tag before the task that receives the view
                // is started.
                iv_storyDetail.setTag(storyItem.getImageUrl());
                
                DownloadImageTask imageTask =
                        new DownloadImageTask(this, iv_storyDetail, layout_detailProgress, null);
                // Every task argument is a String, so width and height are converted; a width of
                // 640 is passed as "640".
                imageTask.execute(storyItem.getImageUrl(), storyItem.getImageFileName(),
                                   String.valueOf(storyItem.getImageWidth()),
                                   String.valueOf(storyItem.getImageHeight()));
            } catch (Exception e) {
                // If creating or starting the task throws, the spinner is hidden and the image
                // view is shown again, so the screen is not left on the progress layout.
                layout_detailProgress.setVisibility(View.GONE);
                iv_storyDetail.setVisibility(View.VISIBLE);
            }            
            // Runs right after the task is started, so it uses whatever drawable the view holds at
            // that moment, not the downloaded image.
            int screenWidth = SgpUtility.getScreenWidth(this);
            fitImageView(iv_storyDetail, iv_storyDetail.getDrawable(), screenWidth);
        }
    }
    
    /**
     * Parses the billing response as JSON to get productId, then sends it with the signature and
     * the raw response to PurchaseRegistScenarioApi; the listener below handles the server result.
     * If parsing throws, nothing is sent and the listener never runs.
     */
    @Override
    public void onIabSuccess(final String response, final String signature) {
        // ストーリー購入登録通信完了リスナー
        PurchaseRegistScenarioApi.OnPurchaseScenarioFinishedListener purchaseScenarioFinishedListener
            = new PurchaseRegistScenarioApi.OnPurchaseScenarioFinishedListener() {

            @Override
            public void onPurchaseScenarioFinished(boolean result, String productId) {
                debugLog("onRegistFinished: result: " + result);
                
                if (result) {
                    SgpUtility.showMessage(context,
                            resourceHelper.getString("dialog_msg_purchase_complete"));
                    // Records ownership so this instance now treats the scenario as bought.
                    isOwned = true;
                    //ボタン画像をダウンロードボタンに変更
                    ImageView iv_buyReadBtn = (ImageView) findViewById(resourceHelper.getResourceId("iv_buyReadBtn", "id"));
                    // Same rebinding as onCreate's owned branch: the read image replaces the buy
                    // image and the purchase handler is dropped, so a second tap cannot buy again.
                    iv_buyReadBtn.setImageResource(resourceHelper.getResourceId("x03_02_btn_read", "drawable"));
                    
                    //ダウンロード用リスナーのセット
                    iv_buyReadBtn.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // 連打防止チェック
                            if (!isDownloading) {
                                isDownloading = true;
                                ScenarioDownloadApi scenarioApi =
                                        new ScenarioDownloadApi(context, downloadListener);
                                scenarioApi.download(scenarioId);
                            }
                        }
                    });
                    
                    // Writes purchase status 1 into the cached item, the value onCreate reads as
                    // owned, so later lookups of these IDs see the scenario as bought.
                    LoadDataManager manager = LoadDataManager.getInstance();
                    ScenarioItem item = manager.getScenarioItem(characterId, scenarioId);
                    item.setPurchaseStatus(1); //強制的に購入済みフラグON
                } else {
                    showPurchaseError();
                }
                // Runs on both success and failure.
                dismissProgress();
            }
        };
        
        try {
            // responseからproductIdを取得
            JSONObject jsonObject = new JSONObject(response);
            
            String productId = JsonParseUtils.getString(jsonObject, "productId");
            
            debugLog("onIabSuccess()_PurchaseRegistScenarioApi: productId: " + productId);
            
            PurchaseRegistScenarioApi purchaseRegistScenarioApi = new PurchaseRegistScenarioApi(this);
            purchaseRegistScenarioApi.request(
                    purchaseScenarioFinishedListener, productId, signature, response);
        } catch (JSONException e) {
            // Do nothing
        }
    }
    
    /**
     * Created with the activity instance, before onCreate, so both read-button handlers can hand
     * it to ScenarioDownloadApi.
     */
    ScenarioDownloadApi.OnScenarioDownloadFinishedListener downloadListener = 
            new ScenarioDownloadApi.OnScenarioDownloadFinishedListener() {
        
        @Override
        public void onScenarioDownloadFinished(int resultCode, String downloadedId, String responseText) {
            
            // Cleared first, for every outcome including a null id or a non-200 code, so the read
            // button works again.
            isDownloading = false;
            if (downloadedId != null) {
                // ストーリーダウンロード完了
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    // Only HTTP 200 counts as a finished download. notifyScenarioUpdated is still
                    // called for any non-null id, whatever the code.
                    StoryDetailActivity.this.onScenarioDownloaded(downloadedId);
                }
                StoryDetailActivity.this.notifyScenarioUpdated(downloadedId, false);
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
             
        super.onCreate(savedInstanceState);
     // 画面の初期設定
        setContentView(resourceHelper.getLayoutId("story_detail_activity_layout"));
        // ヘッダ設定
        setPageTitle("page_title_story_info", null);
        initHeader();
        
        // 現在選択しているキャラクターIDと、ストーリーIDを取得
        Intent intent = getIntent();
        characterId = intent.getStringExtra("characterId");
        scenarioId = intent.getStringExtra("scenarioId");
        
        LoadDataManager manager = LoadDataManager.getInstance();
        // The item drives both the image and the button state below.
        ScenarioItem item = manager.getScenarioItem(characterId, scenarioId);
        
        showStoryImage(item);        
        
        final ImageView iv_buyReadBtn = (ImageView) findViewById(resourceHelper.getResourceId("iv_buyReadBtn", "id"));
        
        //============================================================
        // 販売状態に応じてボタンを切り替え
        //============================================================
        if (item.getReleaseStatus() == 0) {
            
            // アイテムの購入済み/未購入の状態を保持する
            isOwned = item.getPurchaseStatus() == 1;
         // 購入済み/未購入に応じて購入ボタン処理を変更 
            if (isOwned) {
                //購入済みの場合
                
                //ボタンをダウンロードボタンに変更し、押下イベント
                iv_buyReadBtn.setImageResource(resourceHelper.getResourceId("x03_02_btn_read", "drawable"));
                iv_buyReadBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 連打防止チェック
                        if (!isDownloading) {
                            isDownloading = true;
                            ScenarioDownloadApi scenarioApi = 
                                    new ScenarioDownloadApi(context, downloadListener);
                            scenarioApi.download(scenarioId);
                        }
                    }
                });
            } else {
                 //ボタンに購入ボタンの圧下イベント処理
                iv_buyReadBtn.setImageResource(resourceHelper.getResourceId("x03_02_btn_buy", "drawable"));
                // Purchasing is started by scenario ID; onIabSuccess above rebinds this button
                // once the purchase is registered.
                iv_buyReadBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // シナリオIDを指定して購入処理を行う
                        purchaseItem(scenarioId);
                    }
                });
            }
            
        } else if (item.getReleaseStatus() == 1) {
            // Release status 1 shows the coming-soon image and removes click handling. Statuses other than 0
            // and 1 leave the button as the layout defines it.
            iv_buyReadBtn.setImageResource(resourceHelper.getResourceId("x03_02_btn_comingsoon", "drawable"));
            iv_buyReadBtn.setOnClickListener(null);
            
        }
        
        // ボタンサイズ調整
        super.fitImageViewWithMargins(iv_buyReadBtn, iv_buyReadBtn.getDrawable(),
                SgpUtility.getScreenWidth(context) / 2, new Integer[]{0, 35, 0, 35});       
    }
}
