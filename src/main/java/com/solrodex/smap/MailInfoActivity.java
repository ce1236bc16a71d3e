/*
 * Shows the characters from LoadDataManager as a list in which each row shows that character's
 * mailbox image and an unread-mail marker. Images are loaded from the app's files directory under
 * "content", keyed by the character's mailbox key name. The marker comes from a DatabaseManager
 * query for the session user and that character. Tapping a row that has a mailbox key opens
 * MailBoxActivity with the character id, and rows without a key show neither image nor marker and
 * ignore taps. onCreate must set the inflater before the adapter asks for rows, and onDestroy
 * releases the view fields.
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
import com.solrodex.smap.common.DatabaseManager;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.item.CharacterItem;
import com.solrodex.smap.ui.UnreadImageView;
import com.solrodex.smap.utils.FileUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * メール
 */
public class MailInfoActivity extends BaseActivity {

    private ListView listView;
    private ArrayAdapter<CharacterItem> adapter;
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(resourceHelper.getLayoutId("mail_info_activity_layout"));
        setPageTitle("page_title_mail_info", null);
        initHeader();

        // The inner adapter's getView reads this field, so it must be assigned before setAdapter
        // below triggers the first row layout.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) findViewById(resourceHelper.getIdentifier("lv_characterList", "id"));
        adapter = new CharacterListsAdapter(this, LoadDataManager.getInstance().getCharacterItems());
        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(createItemClickListener());
    }

      @Override
    protected void onDestroy() {
        listView = null;
        adapter = null;
        inflater = null;

        super.onDestroy();
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CharacterItem item = (CharacterItem) parent.getItemAtPosition(position);
                // Null items and characters without a mailbox key are skipped silently, which
                // matches getView hiding those rows' image and marker.
                if (item == null || StringUtils.isBlank(item.getMailBoxKeyName())) {
                    return;
                }

                final Intent intent = new Intent(MailInfoActivity.this, MailBoxActivity.class);
                intent.putExtra("characterId", item.getCharacterId());
                startActivity(intent);
            }
        };
    }

    /**
     * Raw ArrayAdapter whose count and items come straight from the list passed in, so rows follow
     * that list's current contents rather than a snapshot.
     */
    private class CharacterListsAdapter extends ArrayAdapter {
        private final List<CharacterItem> characterItems;
        private final Context context;
        private final String contentPath;

        public CharacterListsAdapter(Context context, List<CharacterItem> characterItems) {
            super(context, 0, characterItems);
            this.characterItems = characterItems;
            this.context = context;
            // Trailing slash included because FileUtils.loadBitmap receives this directory and the
            // mailbox key name as separate arguments.
            this.contentPath = context.getFilesDir().getAbsolutePath() + "/content/";
        }

        public CharacterItem getCharacterItem(int position) {
            return this.characterItems.get(position);
        }

        @Override
        public int getCount() {
            return this.characterItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getCharacterItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below sets the image and marker state again
            // rather than relying on a freshly inflated layout.
            if (convertView == null) {
                convertView = inflater.inflate(resourceHelper.getLayoutId("mail_info_listview_layout"), null);
            }

            final ImageView iv = (ImageView) convertView.findViewById(resourceHelper.getIdentifier("iv_character", "id"));
            final UnreadImageView uiv = (UnreadImageView) convertView.findViewById(resourceHelper.getIdentifier("uiv_unread", "id"));

            final CharacterItem item = this.characterItems.get(position);
            if (StringUtils.isNotBlank(item.getMailBoxKeyName())) {

                Bitmap bitmap = FileUtils.loadBitmap(item.getMailBoxKeyName(), contentPath);
                if (bitmap != null) {
                    iv.setImageBitmap(null);
                    iv.setImageBitmap(bitmap);
                    iv.setVisibility(ImageView.VISIBLE);
                }

                // Runs even when loadBitmap returned null, in which case the view is sized from
                // whatever drawable it already holds, possibly one left from a recycled row.
                fitImageView(iv, iv.getDrawable(), SgpUtility.getDisplayWidth(this.context));
                uiv.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
                // One database lookup per row on each getView call, keyed by the logged-in user id
                // from sessionInfo and this row's character id.
                if (DatabaseManager.getInstance().hasUnreadMail(sessionInfo.getUserId(), item.getCharacterId())) {
                    uiv.show();
                } else {
                    uiv.hide();
                }
            } else {
                iv.setVisibility(ImageView.GONE);
                uiv.setVisibility(ImageView.GONE);
            }
            return convertView;
        }
    }
}
