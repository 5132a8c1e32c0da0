/*
 * Pages through the restaurants of one stored reply, found in MessageHistory by the msg_id extra,
 * and opens at the item_position extra. start launches the screen and stops speech. initData runs
 * first and, when no list is found, shows an error toast and finishes. Otherwise initView builds
 * the title bar "餐馆详情 n/total" and a pager of NearbyRestaurantDetailFragment pages.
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
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.TtsSpeaker;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;
import com.pelledor.carbluetooth.view.fragment.NearbyRestaurantDetailFragment;

import java.util.List;

public class RestaurantActivity extends BaseActivity {
    private long msgId;
    private MyTitleBar titleBar;
    /**
     * Stays null when no reply matches msgId or the reply has no restaurants; initData finishes
     * the activity in both cases.
     */
    private List<RestaurantItem> items;

    /**
     * Takes the reply's time id and the zero-based index of the page to open.
     */
    public static void start(Context context, long msgId, int position) {
        context.startActivity(new Intent(context, RestaurantActivity.class)
                .putExtra("msg_id", msgId).putExtra("item_position", position));
        // Speech is stopped once the activity has been requested, not when it appears.
        TtsSpeaker.getInstance().stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant);
        initData();
        // no restaurant list: initData already shows an error and finishes
        if (isFinishing()) {
            return;
        }
        initView();
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestaurantActivity.this.finish();
            }
        });
        int position = getIntent().getIntExtra("item_position", 0);
        // Index 2 of 4 restaurants shows "餐馆详情 3/4"; onPageSelected rebuilds the same text for
        // each new page.
        titleBar.setTitle("餐馆详情 " + (position + 1) + "/" + items.size());

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new RestaurantPagerAdapter(getSupportFragmentManager(), msgId, items));
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                titleBar.setTitle("餐馆详情 " + (position + 1) + "/" + items.size());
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
            items = msg.getRestaurants();
        }
        if (items == null) {
            Toast.makeText(this, "很抱歉，餐馆查询服务出错了", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private static class RestaurantPagerAdapter extends FragmentStatePagerAdapter {
        private long msgId;
        private List<RestaurantItem> items;

        public RestaurantPagerAdapter(FragmentManager fm, long msgId, List<RestaurantItem> items) {
            super(fm);
            this.msgId = msgId;
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment for each page, given the reply id, the full list and the index to
            // show.
            return new NearbyRestaurantDetailFragment(msgId, items, position);
        }

        @Override
        public int getCount() {
            // A null list yields no pages instead of an exception.
            return items == null ? 0 : items.size();
        }
    }
}
