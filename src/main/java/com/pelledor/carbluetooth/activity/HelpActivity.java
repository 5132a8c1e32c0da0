/*
 * Hosts a list of help topics in one container and stacks a detail fragment over it when a topic
 * is chosen. initData gets the support FragmentManager before initView uses it. initView adds or
 * reuses the services fragment, adds one operations fragment to the back stack for each item tap,
 * and resets the title when the stack empties. The nav icon pops a single detail or otherwise
 * closes the activity.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;
import com.pelledor.carbluetooth.view.fragment.HelpOperationsFragment;
import com.pelledor.carbluetooth.view.fragment.HelpServicesFragment;

/**
 * 帮助主页（显示服务列表）
 */
public class HelpActivity extends BaseActivity {

    /**
     * Set in initData; initView dereferences it, so onCreate must call initData first.
     */
    private FragmentManager fragmentManager;
    private MyTitleBar titleBar;
    private FrameLayout container;

    /**
     * The listener registered in initView sets the title back to the default whenever getBackStackEntryCount() is 0,
     * replacing any title set here.
     */
    public void updateTitle(String title) {
        titleBar.setTitle(title);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initData();
        initView();
    }

    @Override
    public void initData() {
        fragmentManager = getSupportFragmentManager();

    }

    @Override
    protected void initView() {
        titleBar = (MyTitleBar)findViewById(R.id.title_bar);
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When getBackStackEntryCount() returns 1, the nav icon calls popBackStack() instead of closing. Any other value
                // finishes the activity.
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
            }
        });
        container = (FrameLayout)findViewById(R.id.container);
        // After a recreate the fragment manager has brought the services fragment back
        HelpServicesFragment restored = (HelpServicesFragment) fragmentManager.findFragmentByTag("services");
        // Reusing the restored instance avoids stacking a second services fragment over the first;
        // the item listener below is attached to whichever instance is live.
        final HelpServicesFragment helpServicesFragment = restored != null ? restored : new HelpServicesFragment();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    titleBar.setTitle("帮助");
                }
            }
        });
        helpServicesFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpOperationsFragment helpOperationsFragment = new HelpOperationsFragment();
                // The position indexes AppConfig.helpTitles directly, e.g. tapping row 2 opens
                // group helpTitles.get(2), so the list rows and helpTitles must share their order.
                helpOperationsFragment.setGroupName(AppConfig.helpTitles.get(position));
                // add, not replace, keeps the list underneath; addToBackStack raises the count
                // from 0 to 1, which the nav icon check and the title listener rely on. Popping
                // brings it back to 0, and the listener restores the default title.
                fragmentManager.beginTransaction().add(R.id.container, helpOperationsFragment).addToBackStack(null).commit();
            }
        });
        // The services fragment is added without the addToBackStack(null) step used for the operations
        // fragment.
        if (restored == null) {
            fragmentManager.beginTransaction().add(R.id.container, helpServicesFragment, "services").commit();
        }
    }

    /**
     * No view routes its clicks here; the empty body only satisfies the BaseActivity override.
     */
    @Override
    public void onClick(View v) {

    }
}
