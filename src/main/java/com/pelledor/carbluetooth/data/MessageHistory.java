/*
 * Keeps the conversation history as an in-memory list in ascending timestamp order and mirrors
 * each change into the MsgRecords.db table through msgDao. load must run before the add, replace
 * and loadEarlier methods, which use messages and msgDao without a null check; getMessages loads
 * on demand. Each added message gets a timestamp above the last entry's, keeping the list ordered
 * for indexOfTime, and is posted on the EventBus as an Utterance before it is stored.
 */
package com.pelledor.carbluetooth.data;

import android.database.sqlite.SQLiteDatabase;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.event.EarlierMessagesState;
import com.pelledor.carbluetooth.event.Utterance;
import com.pelledor.carbluetooth.model.DaoMaster;
import com.pelledor.carbluetooth.model.DaoSession;
import com.pelledor.carbluetooth.model.MsgDao;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.TtsSpeaker;
import com.pelledor.carbluetooth.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageHistory {

    private static MsgDao msgDao;
    private static List<VoiceReply> messages;
    private static boolean loaded = false;
    /**
     * Wall-clock time of the last add; zero unless load found messages, so the first add then gets
     * a separator entry.
     */
    private static long lastMessageTime;


    /**
     * Binary search over timestamps, returning the index or -1; on an empty list r starts at -1
     * and the loop never runs. For [10, 20, 30] and 30, m starts at 1, 20 < 30 moves l to 2, and m
     * = 2 matches.
     */
    public static int indexOfTime(long createTime) {
        int l = 0, r = messages.size() - 1, m;
        m = messages.size() / 2;
        while (l <= r) {
            long mct = messages.get(m).getTimestamp();
            if (mct < createTime) {
                l = m + 1;
                m = (l + r) / 2;
            } else if (mct > createTime) {
                r = m - 1;
                m = (l + r) / 2;
            } else return m;
        }
        return -1;
    }

    public static VoiceReply findByTime(long createTime) {
        int index = indexOfTime(createTime);
        if (index != -1) return messages.get(index);
        else return null;
    }


    public static void load() {
        if (!loaded) {
            DateUtils.updateToday();
            DaoMaster.DevOpenHelper helper =
                    new DaoMaster.DevOpenHelper(AppConfig.appContext, "MsgRecords.db");
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            msgDao = daoSession.getMsgDao();
            messages = new ArrayList<>();
            Collections.reverse(messages);
            if (messages.size() > 0) lastMessageTime = messages.get(messages.size() - 1).getTimestamp();
            loaded = true;
        }
    }

    /**
     * @param reply    新record
     */
    public static void addMessage(VoiceReply reply, TtsSpeaker.SpeakCallback callback) {
        long curtime = System.currentTimeMillis();
        // A gap of more than three minutes since the previous add first inserts an empty
        // VoiceReply as a separator entry, in memory and in the database.
        if (curtime - lastMessageTime > 180000L) {
            VoiceReply stamp = new VoiceReply();
            messages.add(stamp);
            msgDao.insert(stamp);
        }
        lastMessageTime = curtime;
        // The time is the row key: a message in the same millisecond as the last one goes after it.
        reply.setTimestamp(Math.max(System.currentTimeMillis(), messages.isEmpty() ? 0L
                : messages.get(messages.size() - 1).getTimestamp()) + 1L);
        messages.add(reply);
        EventBus.getDefault().post(new Utterance(reply.getMessage(), callback));
        msgDao.insert(reply);
    }

    /**
     * Flags are read in the order isFinal, isPartial, cancelSpeaker, speak; the first missing one
     * throws, leaving it and all later ones at their defaults, so addMessage(r, false) only clears
     * isFinal and speak still follows r's speak flag.
     */
    public static void addMessage(VoiceReply reply, boolean... booleans) {
        boolean speak = reply.getSpeakFlag() > 0, isFinal = true, isPartial = true,
                cancelSpeaker = true;
        try {
            isFinal = booleans[0];
            isPartial = booleans[1];
            cancelSpeaker = booleans[2];
            speak = booleans[3];
        } catch (IndexOutOfBoundsException ignored) {
        }
        long curtime = System.currentTimeMillis();
        if (curtime - lastMessageTime > 180000L) {
            VoiceReply stamp = new VoiceReply();
            messages.add(stamp);
            msgDao.insert(stamp);
        }
        lastMessageTime = curtime;
        // The time is the row key: a message in the same millisecond as the last one goes after it.
        reply.setTimestamp(Math.max(System.currentTimeMillis(), messages.isEmpty() ? 0L
                : messages.get(messages.size() - 1).getTimestamp()) + 1L);
        messages.add(reply);
        EventBus.getDefault().post(new Utterance(reply.getMessage(), speak, isFinal, isPartial, cancelSpeaker));
        msgDao.insert(reply);
    }

    /**
     * @param newT 替换后的文字
     * @param oldT 被替换的文字
     */
    public static void replaceLastText(String newT, String oldT) {
        // Needs at least one message; every occurrence of oldT in the newest message is replaced
        // and its row updated in place.
        VoiceReply msg = messages.get(messages.size() - 1);
        msg.setMessage(msg.getMessage().replace(oldT, newT));
        messages.set(messages.size() - 1, msg);
        msgDao.update(msg);
    }


    public static List<VoiceReply> getMessages() {
        if (messages == null) MessageHistory.load();
        return messages;
    }

    /**
     * Fetches up to 10 stored rows older than the oldest loaded message, or than now when the list
     * is empty, newest first, then reverses them so prepending keeps the list ascending. Posts an
     * EarlierMessagesState with the count, or false and 0 when none are left.
     */
    public static void loadEarlier() {
        List<VoiceReply> earlier;
        if (messages.isEmpty())
            earlier = msgDao.queryBuilder().orderDesc(MsgDao.Properties.CreateTime).where(MsgDao.Properties.CreateTime.lt(System.currentTimeMillis()))
                    .limit(10).list();
        else
            earlier = msgDao.queryBuilder().orderDesc(MsgDao.Properties.CreateTime)
                    .where(MsgDao.Properties.CreateTime.lt(messages.get(0)
                            .getTimestamp())).limit(10).list();
        if (earlier.size() > 0) {
            Collections.reverse(earlier);
            messages.addAll(0, earlier);
            EventBus.getDefault().post(EarlierMessagesState.configure(true, earlier.size()));
            return;
        }
        EventBus.getDefault().post(EarlierMessagesState.configure(false, 0));
    }

    /**
     * Empties only the in-memory list; database rows and the loaded flag stay as they are.
     */
    public static void clear(){
        if(messages!=null)messages.clear();
    }

}
