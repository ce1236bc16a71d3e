/*
 * Lists the news items from LoadDataManager, each row showing a two-line title cut with an
 * ellipsis on a styled background. Tapping a row marks that item read and opens NewsDetailActivity
 * with its news id. The inner adapter reads the activity's inflater field, so onCreate assigns it
 * before setting the adapter.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.item.NewsItem;

import java.util.List;

/**
 * ニュースリスト画面
 */
public class NewsListActivity extends BaseActivity {

    private ListView listView;
    private ArrayAdapter<NewsItem> adapter;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("news_list_activity_layout"));
        setPageTitle("page_title_news_info", null);
        initHeader();

        // Must precede setAdapter, because getView in NewsListsAdapter inflates rows through this
        // field.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) findViewById(resourceHelper.getIdentifier("lv_newsList", "id"));
        adapter = new NewsListsAdapter(this, LoadDataManager.getInstance().getNewsItems());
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
                NewsItem item = (NewsItem) parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                // Sets read status 1 on the item object in LoadDataManager's list; this screen
                // does not persist it.
                item.setReadStatus(1);

                final Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
                intent.putExtra("newsId", item.getNewsId());
                startActivity(intent);
            }

        };
    }

    /**
     * Raw ArrayAdapter whose count and items are read directly from the list passed in.
     */
    private class NewsListsAdapter extends ArrayAdapter {

        private final List<NewsItem> newsItems;

        public NewsListsAdapter(Context context, List<NewsItem> newsItems) {
            super(context, 0, newsItems);
            this.newsItems = newsItems;
        }

        public NewsItem getNewsItem(int position) {
            return this.newsItems.get(position);
        }

        @Override
        public int getCount() {
            return this.newsItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getNewsItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(resourceHelper.getLayoutId("news_listview_layout"), null);
            }

            NewsItem item = this.newsItems.get(position);

            // Recycled rows may arrive, so every style and the text are set on each call rather
            // than only on inflation.
            TextView tvNewsItem = (TextView) convertView.findViewById(resourceHelper.getIdentifier("tv_newsItem", "id"));
            tvNewsItem.setEllipsize(TextUtils.TruncateAt.END);
            tvNewsItem.setLines(2);
            tvNewsItem.setText(item.getTitle());
            tvNewsItem.setTextColor(getColorByName("news_list_color"));
            tvNewsItem.setBackgroundResource(getDrawableId("x02_04_newsbase"));
            // Raw pixel padding of 25 on the left only, so the indent does not scale with screen
            // density.
            tvNewsItem.setPadding(25, 0, 0, 0);

            return convertView;
        }

    }

}
