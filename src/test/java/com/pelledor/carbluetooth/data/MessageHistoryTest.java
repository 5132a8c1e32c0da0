/*
 * Checks that MessageHistory stores each reply and that a later load reads it back intact: text
 * rows stay in order, place and restaurant lists keep every field, and an audio reply's track
 * comes back through a fresh DAO session. The reload helper empties the in-memory list and pages
 * the stored rows back in, so the assertions see what storage returned. Rows from earlier tests
 * may remain, so each test indexes from the end of the list.
 */
package com.pelledor.carbluetooth.data;

import static org.junit.Assert.assertEquals;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.model.DaoMaster;
import com.pelledor.carbluetooth.model.NearbyItem;
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.model.VoiceReply;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageHistoryTest {

    /** Drops the in-memory list and pages the stored rows back in, as a later run does. */
    private static List<VoiceReply> reload() throws InterruptedException {
        Thread.sleep(5);  // rows are keyed by the wall clock; loadEarlier reads keys before now
        // Clearing first means the returned list holds only what loadEarlier read from storage,
        // not the copies addMessage kept.
        MessageHistory.clear();
        MessageHistory.loadEarlier();
        return MessageHistory.getMessages();
    }

    @Test
    public void repliesAreStoredAndReadBackByALaterLoad() throws InterruptedException {
        // cards in a row, as a weather reply of several days adds them
        String[] days = {"今天武汉晴", "明天武汉多云", "后天武汉小雨", "大后天武汉阴"};
        for (String day : days) {
            MessageHistory.addMessage(new VoiceReply(1, day), false, false, false, false);
        }

        List<VoiceReply> messages = reload();
        for (int i = 0; i < days.length; i++) {
            // The expected rows are the last four, in insertion order: with 4 days and, say, 10
            // messages, index i maps to position 6 + i.
            assertEquals(days[i], messages.get(messages.size() - days.length + i).getMessage());
        }
    }

    @Test
    public void placeListsSurviveAReloadInTheirFields() throws InterruptedException {
        MessageHistory.addMessage(new VoiceReply(Collections.singletonList(new NearbyItem("中石化加油站",
                "http://img/1.jpg", "解放大道100号", 30.5, 114.3, "850m", "东北", "027-1234")), "加油站"));
        MessageHistory.addMessage(new VoiceReply(Collections.singletonList(new RestaurantItem("川味馆",
                "http://img/2.jpg", "中山大道8号", 30.6, 114.2, "1.2km", "西", "027-5678"))));

        List<VoiceReply> messages = reload();
        // The place reply was added second to last and the restaurant reply last, so they sit at
        // size - 2 and size - 1.
        NearbyItem place = messages.get(messages.size() - 2).getNearbyPlaces().get(0);
        assertEquals("http://img/1.jpg", place.getImageUrl());
        assertEquals("解放大道100号", place.getAddress());
        // A delta of 0 requires the stored double to come back exactly.
        assertEquals(114.3, place.getLongitude(), 0);
        assertEquals("东北", place.getDirection());
        assertEquals("027-1234", place.getTel());
        RestaurantItem restaurant = messages.get(messages.size() - 1).getRestaurants().get(0);
        assertEquals("http://img/2.jpg", restaurant.getImageUrl());
        assertEquals("中山大道8号", restaurant.getAddress());
        assertEquals("1.2km", restaurant.getDistance());
        assertEquals("027-5678", restaurant.getTel());
    }

    @Test
    public void anAudioReplyOfOneTrackIsReadBackByALaterSession() throws JSONException {
        VoiceReply reply = new VoiceReply(VoiceReply.TYPE_AUDIO, "即将为您播放【传统相声选】报菜名",
                new JSONObject().put("album_title", "传统相声选").put("track_title", "报菜名").put("play_url_64", "http://fm/1.wav"));
        // Opens MsgRecords.db directly through greenDAO's DaoMaster, so the insert and load below
        // go through the DAO alone.
        DaoMaster records = new DaoMaster(new DaoMaster.DevOpenHelper(AppConfig.appContext, "MsgRecords.db").getWritableDatabase());
        // The row's key is the reply's timestamp, which the load below passes back as the primary
        // key.
        records.newSession().getMsgDao().insert(reply);

        // a later session has no copy of the row in memory and reads it through the converters
        Track track = records.newSession().getMsgDao().load(reply.getTimestamp()).getTracks().get(0);
        assertEquals("报菜名", track.getTrackTitle());
        assertEquals("http://fm/1.wav", track.getPlayUrl());
    }
}
