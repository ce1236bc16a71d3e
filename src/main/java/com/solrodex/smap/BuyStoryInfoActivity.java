/*
 * Lists the characters from LoadDataManager as image rows and opens the next screen for the
 * character that is tapped. The custom adapter draws each row from a bitmap file in the app's
 * content folder, named by the character's key name. The click listener passes the character's id
 * on as the characterId extra. onCreate sets the inflater field before the adapter is attached,
 * and getView relies on it.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.item.CharaHomeItem;
import com.solrodex.smap.item.CharacterItem;
import com.solrodex.smap.utils.FileUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BuyStoryInfoActivity extends BaseActivity {
	private ListView listView;

	private ArrayAdapter<CharacterItem> adapter;

	private LayoutInflater inflater = null;
  
    /**
     * リストアイテムクリックリスナー
     */
    private AdapterView.OnItemClickListener createItemClickListener() {
        return  new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id){

                // getItemAtPosition returns the CharacterItem that the adapter's getItem hands
                // back.
                CharacterItem characterItem = (CharacterItem) parent.getItemAtPosition(pos);

                if (characterItem != null){
                    // Characters with a blank key name are drawn without an image, and taps on
                    // them do nothing.
                    if (StringUtils.isNotBlank(characterItem.getCharacterKeyName())){
                    
                        Intent intent;
                        
                        List<CharaHomeItem> charaList = LoadDataManager.getInstance().getCharaHomeItems();
                        // With no chara-home items loaded, the tap goes straight to
                        // BuyStoryDetailActivity; otherwise it goes to CharaHomeActivity. Both get
                        // the same extra.
                        if (charaList == null || charaList.size() == 0){
                            intent = new Intent(BuyStoryInfoActivity.this, BuyStoryDetailActivity.class);
                        
                        } else {
                            intent = new Intent(BuyStoryInfoActivity.this, CharaHomeActivity.class);
                            
                        }
                        
                        intent.putExtra("characterId", characterItem.getCharacterId());
                        
                        startActivity(intent);
                    }
                }
            }
        };
    }
  

	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("buy_story_activity_layout"));

        setPageTitle("page_title_buy_story", (Object[]) null);

        initHeader();

        // Must be set before the list draws, since the adapter inflates its rows with this field.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        listView = (ListView)findViewById(resourceHelper.getIdentifier("lv_characterList", "id"));
        adapter = new CharacterListsAdapter(this, LoadDataManager.getInstance().getCharacterItems());

        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        
        // リストアイテムクリック
        listView.setOnItemClickListener(createItemClickListener());
    }

    @Override
    protected void onDestroy(){
        listView = null;
        adapter = null;
        inflater = null;
        super.onDestroy();
    }

	private class CharacterListsAdapter extends ArrayAdapter{
		private final Context context;
		private final List<CharacterItem> characters;
		private final String contentDirectory;

		public CharacterListsAdapter(Context context, List<CharacterItem> values){
			super(context, 0, values);
			this.characters = values;
			this.context = context;
			// Bitmaps are looked up in the content subfolder of the files directory, where
			// CharacterDetailActivity also reads intro images.
			this.contentDirectory = context.getFilesDir().getAbsolutePath() + "/content/";
		}

		public CharacterItem getCharacter(int position){
			return characters.get(position);
		}


		@Override
		public int getCount(){
			return characters.size();
		}

		@Override
		public Object getItem(int position){
			return getCharacter(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View rowView = convertView;
			if (rowView == null){
				rowView = inflater.inflate(resourceHelper.getLayoutId("buy_story_listview_layout"), null);
			}

			CharacterItem characterItem = characters.get(position);

			ImageView characterImageView = (ImageView)rowView.findViewById(resourceHelper.getIdentifier("iv_character", "id"));

			// A row shows an image only when the key name is set and isCharacterAvailable allows
			// it. Otherwise the image view is set to gone.
			if (StringUtils.isNotBlank(characterItem.getCharacterKeyName()) && isCharacterAvailable(characterItem)){

				Bitmap bmp = FileUtils.loadBitmap(characterItem.getCharacterKeyName(), contentDirectory);

				if (bmp != null){
					characterImageView.setImageBitmap(null);
					characterImageView.setImageBitmap(bmp);
					characterImageView.setVisibility(View.VISIBLE);
				}
				fitImageView(characterImageView, characterImageView.getDrawable(), SgpUtility.getDisplayWidth(context));
			}
			else {
				characterImageView.setVisibility(View.GONE);
			}
			return rowView;
		}
	}
}
