/*
 * Pages through the nearby places attached to one stored reply, which is looked up in
 * MessageHistory by the msg_id extra. start launches the screen with that id and a page index,
 * stores a title in a static field and stops speech. onCreate runs initData before initView, and
 * skips initView when initData has already finished the activity. The title bar reads "<title>详情
 * n/total" and follows the pager.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.NearbyItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.TtsSpeaker;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;
import com.pelledor.carbluetooth.view.fragment.RestaurantDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class NearByActivity extends BaseActivity {
    private long msgId;
    private MyTitleBar titleBar;
    private List<NearbyItem> items = new ArrayList<>();
    /**
     * Static, so the last start call sets it for every instance. It is assigned after
     * startActivity but read only later, in initView.
     */
    private static String title;

    public static void start(Context context, long msgId, int position, String title) {
        context.startActivity(new Intent(context, NearByActivity.class)
                .putExtra("msg_id", msgId).putExtra("item_position", position));
        NearByActivity.title = title;
        TtsSpeaker.getInstance().stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by);
        initData();
        if (!isFinishing()) initView();
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearByActivity.this.finish();
            }
        });
        int position = getIntent().getIntExtra("item_position", 0);
        // Positions are zero-based: with title "X", index 0 and five places, the bar reads "X详情
        // 1/5".
        titleBar.setTitle(title + "详情 " + (position + 1) + "/" + items.size());

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager(), msgId, items));
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                titleBar.setTitle(title + "详情 " + (position + 1) + "/" + items.size());
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initData() {
        msgId = getIntent().getLongExtra("msg_id", 0L);
        VoiceReply msg = MessageHistory.findByTime(msgId);
        if (msg != null) {
            // items starts as an empty list, so a missing reply leaves it empty and skips the
            // error below, giving zero pages and a "1/0" title. Only a null result from
            // getNearbyPlaces shows the toast and finishes.
            items = msg.getNearbyPlaces();
        }
        if (items == null) {
            Toast.makeText(this, "很抱歉，附近查询服务出错了", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private static class DetailPagerAdapter extends FragmentStatePagerAdapter {
        private long msgId;
        private List<NearbyItem> items;

        public DetailPagerAdapter(FragmentManager fm, long msgId, List<NearbyItem> items) {
            super(fm);
            this.msgId = msgId;
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment holding the reply id, the whole list and its own
            // index; FragmentStatePagerAdapter may drop and recreate pages as the user swipes.
            return new RestaurantDetailFragment(msgId, items, position);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
