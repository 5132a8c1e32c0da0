/*
 * Exercises the help screen through the user's taps: help is opened from the chat screen, a
 * service is picked, an operation is expanded and one of its examples is tapped. The example must
 * appear as the user's chat row, help must close, and the bot's answer must follow once the player
 * settles. A second test recreates HelpActivity, as after a rotation. It checks that only one
 * fragment remains and that a service row still opens its operation list.
 */
package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.VoiceReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTest {

    @Test
    public void tappingAnExampleRunsItAndClosesHelp() throws Exception {
        Activity help = tap(player.front().findViewById(R.id.tv_help));
        assertTrue(help instanceof HelpActivity);
        String service = "生活服务";
        String operation = "聊天";
        // The example text comes from AppConfig rather than being written out, so the check on the
        // echoed row follows the configured help content.
        String example = AppConfig.helpItemsByName.get(operation).get(0);

        RecyclerView services = help.findViewById(R.id.services);
        // The service row is located by its index in helpTitles, so the adapter must list the
        // services in that order.
        tap(services.findViewHolderForAdapterPosition(AppConfig.helpTitles.indexOf(service)).itemView);

        ExpandableListView operations = help.findViewById(R.id.operations);
        // drawn over the group list, which must not show through
        assertEquals(PixelFormat.OPAQUE, operations.getBackground().getOpacity());
        int group = AppConfig.helpContentsByTitle.get(service).indexOf(operation);
        operations.expandGroup(group);
        player.settle();
        // the group row is followed by its example rows
        operations.getChildAt(group + 1).performClick();

        VoiceReply echo = lastRow();
        // The echoed row carries type -1, while the answer row checked after settling carries type
        // 1.
        assertEquals(-1, echo.getType());
        assertEquals(example, echo.getMessage());
        assertTrue(help.isFinishing());
        // the bot's answer follows on the HTTP thread
        player.settle();
        assertTrue(player.front() instanceof MainActivity);
        assertEquals(1, lastRow().getType());
    }

    @Test
    public void afterARotationHelpShowsOneServiceListWhoseServicesStillOpen() throws Exception {
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup().recreate();
        HelpActivity help = screen.get();
        // Exactly one fragment after recreate() means the restored service list is not doubled by
        // a second one.
        assertEquals(1, help.getSupportFragmentManager().getFragments().size());
        RecyclerView services = help.findViewById(R.id.services);
        services.findViewHolderForAdapterPosition(0).itemView.performClick();
        player.settle();
        assertTrue(help.findViewById(R.id.operations) != null);
        screen.pause().stop().destroy();
    }
}
