/*
 * Shows a list of 20 entries drawn at random from parallel string-array resources, plus one ad
 * entry at a random position, and rebuilds the list on pull-to-refresh. InnerHandler carries two
 * delayed messages back to the activity: one ends a refresh 500 ms after it starts, and the other
 * clears the back-press counter 1500 ms after a first back press. A tap on a video entry opens
 * H5Activity with its address; any other entry opens a fixed link through UrlHelper.
 */
package com.renvonor.hot_live_show;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvonor.hot_live_show.adapter.MainAdapter;
import com.renvonor.hot_live_show.entity.MainEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * It is created along with the activity on the main thread, so its default Looper delivers
     * both messages on that thread, where views may be touched.
     */
    private static class InnerHandler extends Handler {

        static final int MSG_RESET_KEY_BACK = 1001;
        static final int REFRESH_COMPLETE = 1002;

        private MainActivity activity;

        InnerHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_KEY_BACK:
                    activity.resetKeyBackCount();
                    break;
                case REFRESH_COMPLETE:
                    activity.refreshComplete();
                    break;
            }
        }
    }

    private InnerHandler innerHandler = new InnerHandler(this);
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private MainAdapter mAdapter;
    private String[] videoUrls;
    private String[] pictureUrls;
    private String[] timeStrings;
    private String[] titleStrings;
    private String[] labelStrings;
    /**
     * Back presses seen since the last reset; 0 means the next press only warns.
     */
    private int keyBackCount = 0;
    /**
     * Indices already used in the current batch, so one list holds no repeats; refreshComplete
     * clears it before each rebuild.
     */
    private ArrayList<Integer> usedIndexs = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSwipeLayout = findViewById(R.id.swipe_layout);
        mListView = findViewById(R.id.content_listview);
        // refresh
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps showing for 500 ms before refreshComplete swaps in a new list.
                innerHandler.sendEmptyMessageDelayed(InnerHandler.REFRESH_COMPLETE, 500);
            }
        });
        // adapter
        mAdapter = new MainAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setData(getRandomData());
        // listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainEntity entity = mAdapter.getItem(position);
                // Ad entries have type 1 and no videoUrl, so they take the browser branch, as do
                // null items.
                if (entity != null && entity.type == 0 && !TextUtils.isEmpty(entity.videoUrl)) {
                    H5Activity.startH5Activity(MainActivity.this, entity.videoUrl);
                } else {
                    UrlHelper.openBrowser(MainActivity.this, "http://m.onelink.me/6b9cf9e");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press warns and schedules a reset after 1500 ms; a second press before
            // then reaches super, which gives the default back behaviour. Presses at 0 ms and 1000
            // ms exit, while presses at 0 ms and 2000 ms only warn twice.
            keyBackCount++;
            if (keyBackCount < 2) {
                Toast.makeText(this, "Tap Again To Exit", Toast.LENGTH_LONG).show();
                innerHandler.sendEmptyMessageDelayed(InnerHandler.MSG_RESET_KEY_BACK, 1500);
                handle = true;
            } else {
                handle = super.onKeyDown(keyCode, event);
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    private void resetKeyBackCount() {
        keyBackCount = 0;
    }

    private void refreshComplete() {
        usedIndexs.clear();
        mAdapter.setData(getRandomData());
        mSwipeLayout.setRefreshing(false);
    }

    private List<MainEntity> getRandomData() {
        // The five arrays are loaded once and kept. All of them are indexed with the same rand, so
        // each must be at least as long as videoUrls.
        if (videoUrls == null) {
            videoUrls = getResources().getStringArray(R.array.video_url_array_v3);
            pictureUrls = getResources().getStringArray(R.array.picture_url_array_v3);
            timeStrings = getResources().getStringArray(R.array.time_array_v3);
            titleStrings = getResources().getStringArray(R.array.title_array_v3);
            labelStrings = getResources().getStringArray(R.array.publisher_array_v3);
        }

        List<MainEntity> list = new ArrayList<>();
        for (int i = 0; i < 20; i ++) {
            int rand;
            // Redraws until it gets an index not in usedIndexs, which relies on videoUrls holding
            // at least 20 entries.
            do {
                rand = new Random().nextInt(videoUrls.length);
            } while (usedIndexs.contains(rand));
            usedIndexs.add(rand);

            MainEntity entity = new MainEntity();
            entity.videoUrl = videoUrls[rand];
            entity.pictureUrl = pictureUrls[rand];
            entity.time = timeStrings[rand];
            entity.title = titleStrings[rand];
            entity.publisher = labelStrings[rand];
            list.add(entity);
        }
        // nextInt(20) gives 0 to 19, and add shifts later entries right, so the 21-item list never
        // ends with the ad. A draw of 5 puts the ad at index 5 and moves the old items 5 to 19 to
        // 6 to 20.
        int advertPosition = new Random().nextInt(list.size());
        MainEntity advertising = new MainEntity();
        advertising.type = 1;
        list.add(advertPosition, advertising);

        return list;
    }
}
