/*
 * Shows the stories on sale for one character and lets the user open, buy or read them. onCreate
 * looks up the character's scenarios in LoadDataManager and splits them with filterStories into
 * listed stories and an optional free scenario. It then builds an optional about section, the
 * story list and an optional free section. The free and read buttons start a ScenarioDownloadApi
 * download whose result comes back to downloadFinishedListener, which opens the scenario. The buy
 * button calls purchaseItem, and onIabSuccess registers the purchase and rebuilds the list. The
 * static isDownloading flag and the freeRequested field carry state from those taps to the
 * listener.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.PurchaseRegistScenarioApi;
import com.solrodex.smap.api.ScenarioDownloadApi;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.item.CharacterItem;
import com.solrodex.smap.item.ScenarioItem;
import com.solrodex.smap.utils.JsonParseUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyStoryDetailActivity extends BaseBillingActivity
{
    /**
     * Given a new adapter in onCreate, in onResume and after a registered purchase.
     */
    ListView storyListView;
    String characterId;
    /**
     * Set only as a side effect of filterStories, then read by the free section, the free button
     * and the adapter's separator rule.
     */
    String freeScenarioId;
    boolean freeRequested = false;
    
    /**
     * Static, so it is shared by every instance of this activity: while one download is pending,
     * free and read taps in any instance return early. downloadFinishedListener clears it first
     * thing.
     */
    static boolean isDownloading = false;
    
    /**
     * Returns the type-2 scenarios in their original order and stores a type-1 scenario's id in
     * freeScenarioId; other types are dropped. If there are two type-1 items, the later one wins.
     * Example: types [1, 2, 3, 2] give a two-item list and the id of the first item.
     */
    private List<ScenarioItem> filterStories(List<ScenarioItem> scenarios)
    {
        ArrayList<ScenarioItem> stories = new ArrayList<ScenarioItem>();
        
        for (int i = 0; i < scenarios.size(); i++)
        {
            ScenarioItem item = scenarios.get(i);
            
            // type 2: story, type 1: free scenario
            if (item.getType() == 2)
                stories.add(item);
            else if (item.getType() == 1)
                freeScenarioId = item.getScenarioId();
        }
        
        return stories;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("buy_story_detail_activity_layout"));

        // BuyStoryInfoActivity puts this same key, and the about button passes it on to
        // CharacterDetailActivity.
        characterId = getIntent().getStringExtra("characterId");
        
        LoadDataManager loadDataManager = LoadDataManager.getInstance();
        List<ScenarioItem> scenarios = loadDataManager.getScenarios(characterId);
        String firstName = loadDataManager.getFirstName(characterId);

        setPageTitle("page_title_buy_story_detail", (Object[]) null);

        initHeader();
        
        int siteColor = getColorByName("site_color");

        // for item about
        TextView labelAbout = (TextView) findViewById(getViewId("tv_aboutLabel"));
        ImageView imageButtonAbout = (ImageView) findViewById(getViewId("iv_aboutBtn"));
        ImageView lineImageViewTop = (ImageView) findViewById(getViewId("iv_line1"));

        // マスタからのキャラクターの詳細データ
        CharacterItem chara = LoadDataManager.getInstance().getCharacter(characterId);
        
        // The about section appears only when the character has a non-blank intro URL.
        // CharacterDetailActivity downloads its intro image from that URL when it has no stored
        // copy.
        if (StringUtils.isNotBlank(chara.getCharacterIntroUrl()))
        {
            labelAbout.setVisibility(View.VISIBLE);
            imageButtonAbout.setVisibility(View.VISIBLE);
            lineImageViewTop.setVisibility(View.VISIBLE);

            labelAbout.setText(String.format(resourceHelper.getString("text_format_buy_story_detail_about_title"), firstName));
            labelAbout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLabelTextSize());
            labelAbout.setTextColor(siteColor);
            
            // The category mark is requested at the label's text size in pixels, so it follows the
            // size set just above.
            labelAbout.setCompoundDrawables(getScaledDrawable("x00_00_category_mark", (int) labelAbout.getTextSize()), null, null, null);
            labelAbout.setGravity(Gravity.BOTTOM);
            
            imageButtonAbout.setImageDrawable(resourceHelper.getDrawable("x03_02_about"));
            // The button is fitted to the display width less 24 with the given margin values; a
            // 720 px display gives a target width of 696.
            fitImageViewWithMargins(imageButtonAbout, imageButtonAbout.getDrawable(), SgpUtility.getDisplayWidth(this)- 24, new Integer[] {0,5,0,5});
            imageButtonAbout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(getApplicationContext(), CharacterDetailActivity.class);
                    intent.putExtra("characterId", characterId);
                    startActivity(intent);         
                }
            });
            
            lineImageViewTop.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
        }
        else
        {
            labelAbout.setVisibility(View.GONE);
            imageButtonAbout.setVisibility(View.GONE);
            lineImageViewTop.setVisibility(View.GONE);
        }
        
        // story detail list view
        storyListView = (ListView) findViewById(getViewId("lv_storyDetailList"));
        // filterStories has to run here, before the freeScenarioId check below, because that call
        // is what sets the field.
        storyListView.setAdapter(new BuyStoryDetailAdapter(this, filterStories(scenarios)));
        
        // free story
        TextView labelFree = (TextView) findViewById(getViewId("tv_freeLabel"));
        ImageView imageButtonFree = (ImageView) findViewById(getViewId("iv_freeBtn"));
        
        if (freeScenarioId != null)
        {
            labelFree.setVisibility(View.VISIBLE);
            imageButtonFree.setVisibility(View.VISIBLE);
            
            // When names are hidden, the same format is filled with an empty string in place of
            // firstName.
            if (isCharacterNameShown())
                labelFree.setText(String.format(resourceHelper.getString("text_format_buy_story_detail_free_title"), firstName));
            else
                labelFree.setText(String.format(resourceHelper.getString("text_format_buy_story_detail_free_title"), ""));
            
            labelFree.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLabelTextSize());
            labelFree.setTextColor(siteColor);
            
            labelFree.setCompoundDrawables(getScaledDrawable("x00_00_category_mark", (int) labelFree.getTextSize()), null, null, null); 
            labelFree.setCompoundDrawablePadding(getLabelDrawablePadding()); 
            labelFree.setGravity(Gravity.BOTTOM);
            
            // load prologue image if it exists
            Drawable d = resourceHelper.getDrawable("x03_02_free_prologue");
            
            // The prologue art is used only if the drawable resource exists and the character has
            // a prologue. Otherwise the plain free button image is shown.
            if (d != null && LoadDataManager.getInstance().hasPrologue(characterId))
                imageButtonFree.setImageDrawable(d);
            else
                imageButtonFree.setImageDrawable(resourceHelper.getDrawable("x03_02_free"));
            
            fitImageViewWithMargins(imageButtonFree, imageButtonFree.getDrawable(), SgpUtility.getDisplayWidth(this)- 24, new Integer[] {0,5,0,5});
            imageButtonFree.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (isDownloading)
                        return;
                    
                    // The flag is set after the busy check, so a tap during another download
                    // leaves how that download's result is opened alone.
                    freeRequested = true;
                    isDownloading = true;
                    
                    ScenarioDownloadApi scenarioDownloadApi = new ScenarioDownloadApi(BuyStoryDetailActivity.this, downloadFinishedListener);
                    // The result arrives in downloadFinishedListener, which clears isDownloading
                    // and opens the scenario with freeRequested true.
                    scenarioDownloadApi.download(freeScenarioId);
                }
            });
        }
        else
        {
            labelFree.setVisibility(View.GONE);
            imageButtonFree.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        LoadDataManager loadDataManager = LoadDataManager.getInstance();
        // Rebuilds the list on every resume, so purchase state changed while another screen was
        // shown gets redrawn. On first show, this repeats the list built in onCreate, since
        // onResume follows it.
        List<ScenarioItem> scenarios = loadDataManager.getScenarios(characterId);

        // 一覧表示
        storyListView = (ListView) findViewById(getViewId("lv_storyDetailList"));
        storyListView.setAdapter(new BuyStoryDetailAdapter(this, filterStories(scenarios)));
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    /**
     * Handed to each ScenarioDownloadApi this activity creates, from the free button and from the
     * read buttons alike.
     */
    ScenarioDownloadApi.OnScenarioDownloadFinishedListener downloadFinishedListener = new ScenarioDownloadApi.OnScenarioDownloadFinishedListener()
    {
        @Override
        public void onScenarioDownloadFinished(int errorCode, String scenarioId, String errorMessage)
        {
            // Cleared before the null check, so even a result with no scenario id lets later taps
            // through.
            isDownloading = false;
            
            if (scenarioId != null)
            {
                // The scenario is marked updated only on HTTP 200, but it is opened for any error
                // code as long as an id came back.
                if (errorCode == HttpURLConnection.HTTP_OK)
                    notifyScenarioUpdated(scenarioId, false);
                
                // freeRequested holds the value of the button that started this download. The free
                // button sets it to true and the read button sets it to false.
                openScenario(scenarioId, freeRequested);
            }
        }
    };
    
    /**
     * Builds one row per story from the list it is given; a new adapter is created each time that
     * list is rebuilt.
     */
    class BuyStoryDetailAdapter extends BaseAdapter {
        
        private Context context;
        List<ScenarioItem> scenarios;
        
        private int siteColor;

        public BuyStoryDetailAdapter(Context context_, List<ScenarioItem> scenarios_) {
            this.context = context_;
            this.scenarios = scenarios_;
            siteColor = getColorByName("site_color");
        }

        @Override
        public int getCount() {
            return scenarios.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so the views below are set again for this position even when
            // convertView still shows another story.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(BuyStoryDetailActivity.this.resourceHelper.getLayoutId("buy_story_detail_listview_layout"), null);
            }
            
            ImageView lineImageViewTop = (ImageView) convertView.findViewById(getViewId("iv_line2"));
            lineImageViewTop.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
            
            // The top separator is hidden only on the first row when there is no free section
            // above it. Every other row sets it back to visible, as a recycled row may hide it.
            if (freeScenarioId == null && position == 0)
            {
                lineImageViewTop.setVisibility(View.GONE);
            }
            else
                lineImageViewTop.setVisibility(View.VISIBLE);
            
            //story title
            TextView titleView = (TextView) convertView.findViewById(getViewId("tv_title"));
            
            // story button
            ImageView storyButton = (ImageView) convertView.findViewById(getViewId("iv_storyBtn"));
            ImageView buyReadButton = (ImageView) convertView.findViewById(getViewId("iv_buyReadBtn"));

            ScenarioItem si = scenarios.get(position);
            
            titleView.setText(getScenarioTitle(si));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLabelTextSize());
            titleView.setTextColor(siteColor);
            
            titleView.setCompoundDrawables(getScaledDrawable("x00_00_category_mark", (int) titleView.getTextSize()), null, null, null); 
            titleView.setCompoundDrawablePadding(getLabelDrawablePadding()); 
            titleView.setGravity(Gravity.BOTTOM);
            
            // set story button
            storyButton.setImageDrawable(resourceHelper.getDrawable("x03_02_btn_story"));
            // The click handler reads the row's position back from this tag and looks the story up
            // in scenarios; for example, tag 2 opens the third story.
            storyButton.setTag(position);
            storyButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    ScenarioItem si = scenarios.get(Integer.parseInt(v.getTag().toString()));
                    
                    Intent intent = new Intent(BuyStoryDetailActivity.this, StoryDetailActivity.class);
                    
                    intent.putExtra("characterId", characterId);
                    intent.putExtra("scenarioId", si.getScenarioId());
                    startActivity(intent);
                }
            });
            
            // release status (1: coming soon)
            if (si.getReleaseStatus() == 0)
            {
                // 購入済みかどうか
                if (si.isPurchased())
                {
                    // Purchased stories get the read button. It downloads the story, which is then
                    // opened through downloadFinishedListener with freeRequested false.
                    buyReadButton.setImageDrawable(resourceHelper.getDrawable("x03_02_btn_read"));
                    buyReadButton.setTag(position);
                    buyReadButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            ScenarioItem si = scenarios.get(Integer.parseInt(v.getTag().toString()));
                            
                            debugLog("Buy item productId: " + si.getScenarioId());
                            
                            if (isDownloading)
                                return;
                            
                            // Reading a purchased story is not a free request. The flag is cleared
                            // after the busy check, just as the free button sets it after its
                            // check.
                            freeRequested = false;
                            isDownloading = true;
                            
                            ScenarioDownloadApi scenarioDownloadApi = new ScenarioDownloadApi(context, downloadFinishedListener);
                            scenarioDownloadApi.download(si.getScenarioId());
                        }
                    });
                }
                else
                {
                    // Unpurchased stories get the buy button. purchaseItem is given the scenario
                    // id as the product id, and onIabSuccess later matches that id against the
                    // scenario ids.
                    buyReadButton.setImageDrawable(resourceHelper.getDrawable("x03_02_btn_buy"));
                    buyReadButton.setTag(position);
                    buyReadButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            ScenarioItem si = scenarios.get(Integer.parseInt(v.getTag().toString()));
                            
                            purchaseItem(si.getScenarioId());
                            debugLog("Buy item productId: " + si.getScenarioId());
                        }
                    });
                }
            }
            else if (si.getReleaseStatus() == 1)
            {
                // Coming-soon stories get a button image but no click listener, which also removes
                // any listener left on a recycled row.
                buyReadButton.setImageDrawable(resourceHelper.getDrawable("x03_02_btn_comingsoon"));
                buyReadButton.setTag(position);
                buyReadButton.setOnClickListener(null);
            }
            
            // Each of the two buttons is fitted to half the display width less 18. The two widths
            // plus the first and third margin values add up to the display width: 720 px gives 342
            // + 12 + 6 + 342 + 6 + 12 = 720.
            fitImageViewWithMargins(storyButton, storyButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 2 - 18, new Integer[] {12,5,6,5});
            fitImageViewWithMargins(buyReadButton, buyReadButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 2 - 18, new Integer[] {6,5,12,5});
            
            return convertView;

        }
    }

    /**
     * Parses purchaseInfo as JSON, reads its productId and sends it with sig and the raw JSON to
     * PurchaseRegistScenarioApi. A JSONException from parsing ends the method without a request.
     */
    @Override
    public void onIabSuccess(String purchaseInfo, String sig)
    {
        debugLog("onIabSuccess(): jo: " + purchaseInfo + " sig: " + sig);

        try
        {
            JSONObject jo;
            jo = new JSONObject(purchaseInfo);

            String productId = JsonParseUtils.getString(jo, "productId");

            debugLog("onIabSuccess()_PurchaseRegistScenarioApi: productId: " + productId);

            PurchaseRegistScenarioApi purchaseRegistScenarioApi =  new PurchaseRegistScenarioApi(this);

            purchaseRegistScenarioApi.request(new PurchaseRegistScenarioApi.OnPurchaseScenarioFinishedListener()
            {
                // The productId here is the one the API reports back, and it hides the outer
                // variable.
                public void onPurchaseScenarioFinished(boolean result, String productId)
                {
                    debugLog("onRegistFinished: result: " + result);

                    if (result)
                    {
                        SgpUtility.showMessageDialog(context, resourceHelper.getString("dialog_msg_purchase_complete"));
                        
                        LoadDataManager loadDataManager = LoadDataManager.getInstance();
                        List<ScenarioItem> scenarios = loadDataManager.getScenarios(characterId);

                        // Marks the first scenario whose id equals the product id as purchased and
                        // stops there. The list is then rebuilt from the same scenarios so the row
                        // is drawn again from the changed item.
                        for (int i = 0; i < scenarios.size(); i++)
                        {
                            ScenarioItem item = scenarios.get(i);
                            if (productId.equals(item.getScenarioId()))
                            {
                                item.setPurchaseStatus(1);
                                break;
                            }
                        }

                        storyListView.setAdapter(new BuyStoryDetailAdapter(context, filterStories(scenarios)));
                    }
                    else
                    {
                        showPurchaseError();
                    }

                    // Runs after both success and failure.
                    dismissProgress();
                }
            }, productId, sig, purchaseInfo);
                
        }
        catch (JSONException e) {}
    }
    

}
