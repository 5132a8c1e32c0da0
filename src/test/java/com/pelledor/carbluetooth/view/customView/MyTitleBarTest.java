/*
 * Inflates the about screen's layout in a bare AppCompatActivity. It then checks that the
 * MyTitleBar in it shows 关于 as its title text and has a navigation icon on its toolbar.
 */
package com.pelledor.carbluetooth.view.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTitleBarTest {

    @Test
    public void titleBarFromLayoutShowsItsTitleAndBackIcon() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // The theme is set before setContentView so the layout inflates against AppTheme's
        // attributes.
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout.activity_about);

        MyTitleBar bar = activity.findViewById(R.id.title_bar);
        assertEquals("关于", ((TextView) bar.findViewById(R.id.title_text)).getText().toString());
        assertNotNull(bar.getToolbar().getNavigationIcon());
    }
}
