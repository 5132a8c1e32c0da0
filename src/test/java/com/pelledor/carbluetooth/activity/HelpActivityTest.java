package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void tappingAnExampleRunsItAndClosesHelp() throws InterruptedException {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        BackendServer.ensureStarted(help.getString(R.string.backend_url));
        String service = "生活服务";
        String operation = "聊天";
        String example = AppConfig.helpItemsByName.get(operation).get(0);

        RecyclerView services = help.findViewById(R.id.services);
        services.findViewHolderForAdapterPosition(AppConfig.helpTitles.indexOf(service)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListView operations = help.findViewById(R.id.operations);
        int group = AppConfig.helpContentsByTitle.get(service).indexOf(operation);
        operations.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        // the group row is followed by its example rows
        operations.getChildAt(group + 1).performClick();

        List<VoiceReply> messages = MessageHistory.getMessages();
        VoiceReply echo = messages.get(messages.size() - 1);
        assertEquals(-1, echo.getType());
        assertEquals(example, echo.getMessage());
        assertTrue(help.isFinishing());
        // the bot's answer follows on the HTTP thread
        for (int i = 0; i < 200 && messages.get(messages.size() - 1) == echo; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, messages.get(messages.size() - 1).getType());
    }
}
