/*
 * Counts user clicks and service events per day as ClickRecord rows in the user-actions store and
 * uploads them to the server. Each row's id is the day key followed by an event id, so one row
 * holds one event on one day. recordClick and recordEvents look up that id: a new one is queued
 * and then inserted, while an existing one has its count increased by one. Shared static state:
 * the day key is set each time getStatistics is called, so that must happen before either record
 * method runs. uploadClicks sends every stored row and deletes the ones sent only when the server
 * replies with success.
 */
package com.pelledor.carbluetooth.util;

import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.data.UserActionsStore;
import com.pelledor.carbluetooth.event.ActionRecord;
import com.pelledor.carbluetooth.model.ClickRecord;

public class ClickStatistics {
  /**
   * Day key from DateUtils, used both as the id prefix and, after two dashes are inserted, as the
   * stored date-time text.
   */
  private static String date;
  /**
   * New click rows wait here until flush(). New event rows go into pendingEvents and are inserted
   * at the end of the same recordEvents call.
   */
  private static List<ClickRecord> pendingClicks = new ArrayList<>();
  private static List<ClickRecord> pendingEvents = new ArrayList<>();

  /**
   * A single-constant enum, so the JVM creates the one ClickStatistics instance on first use.
   */
  public enum ClickStatisticsHolder {
    INSTANCE;
    private ClickStatistics statistics;

    ClickStatisticsHolder() {
      statistics = new ClickStatistics();
    }

    public ClickStatistics getStatistics() {
      // Each fetch sets the shared day key to the current day, so records take the key of the
      // latest fetch; if no fetch has happened, date is null and new StringBuilder(date) in the
      // record methods throws NullPointerException.
      date = DateUtils.getTodayKey();
      return statistics;
    }
  }

  /**
   * Inserts queued clicks and empties pendingClicks, so a row is inserted once.
   */
  public void flush() {
    if (pendingClicks != null && pendingClicks.size() >= 1) {
      UserActionsStore.Holder.INSTANCE.getStore().insertAll(pendingClicks);
      pendingClicks.clear();
    }
  }


  public void recordClick(int eventId, int clickNum) {
    String tempDate = date;
    // For an eight-character key abcdefgh, inserting at 4 and then at 7 gives abcd-ef-gh, because
    // the first dash shifts the later characters by one.
    StringBuilder dateTime = new StringBuilder(tempDate);
    dateTime.insert(4, "-");
    dateTime.insert(7, "-");
    tempDate += eventId;
    // The id is the day key's digits followed by the event id, e.g. event 12 appends "12".
    // Long.decode throws NumberFormatException if the joined text is not a valid number or does
    // not fit in a long.
    Long id = Long.decode(tempDate);
    List<ClickRecord> actions = UserActionsStore.Holder.INSTANCE.getStore().findActions(id);
    // The clickNum argument is used only as the starting count of a new row; an existing row is
    // always raised by one.
    if (actions.size() < 1) {
      // new record, id not found
      ClickRecord action = new ClickRecord(id, AppConfig.deviceSerial,
          eventId, null, null, clickNum, dateTime.toString(), AppConfig.locationCity);
      // Queued only; flush() writes it to the store.
      pendingClicks.add(action);
    } else {
      // old record
      List<ClickRecord> currentActions =
          UserActionsStore.Holder.INSTANCE.getStore().findActions(Long.decode(date + eventId));
      if (currentActions == null || currentActions.size() < 1) {
        return;
      }
      for (int i = 0; i < currentActions.size(); i++) {
        currentActions.get(i).setClickNum(currentActions.get(i).getClickNum() + 1);
      }
      UserActionsStore.Holder.INSTANCE.getStore().updateAll(currentActions);
    }
  }

  /**
   * Each record's service picks a two-digit prefix that goes in front of its event id. For
   * example, MUSIC with event id 5 gives "605", which is stored as the row's event id and appended
   * to the day key to make the row id. Existing rows get their count raised by one; new rows start
   * at 1 and are inserted before the method returns.
   */
  public void recordEvents(List<ActionRecord> records) {
    StringBuilder dateTime = new StringBuilder(date);
    dateTime.insert(4, "-");
    dateTime.insert(7, "-");
    for (int i = 0; i < records.size(); i++) {
      String eventId;
      String service = records.get(i).getService();
      String operation = records.get(i).getOperation();
      // Switching on a String throws NullPointerException when the service is null, so every
      // record needs a service. Services not listed fall to the default prefix 99.
      switch (records.get(i).getService()) {
        case "APPLICATION":
          eventId = "40" + records.get(i).getEventId();
          break;
        case "POETRY":
          eventId = "36" + records.get(i).getEventId();
          break;
        case "DATETIME":
          eventId = "46" + records.get(i).getEventId();
          break;
        case "NEWS":
          eventId = "53" + records.get(i).getEventId();
          break;
        case "IDIOM":
          eventId = "31" + records.get(i).getEventId();
          break;
        case "CHAT":
          eventId = "30" + records.get(i).getEventId();
          break;
        case "WEATHER":
          eventId = "52" + records.get(i).getEventId();
          break;
        case "MUSIC":
          eventId = "60" + records.get(i).getEventId();
          break;
        case "ALARM":
          eventId = "44" + records.get(i).getEventId();
          break;
        case "FINANCE":
          eventId = "54" + records.get(i).getEventId();
          break;
        case "TELEPHONE":
          eventId = "62" + records.get(i).getEventId();
          break;
        case "HEALTH":
          eventId = "39" + records.get(i).getEventId();
          break;
        case "SCHEDULE":
          eventId = "45" + records.get(i).getEventId();
          break;
        case "CALC":
          eventId = "49" + records.get(i).getEventId();
          break;
        case "STORY":
          eventId = "32" + records.get(i).getEventId();
          break;
        case "BAIKE":
          eventId = "34" + records.get(i).getEventId();
          break;
        case "MESSAGESEND":
          eventId = "63" + records.get(i).getEventId();
          break;
        case "JOKE":
          eventId = "33" + records.get(i).getEventId();
          break;
        case "TRANSLATION":
          eventId = "48" + records.get(i).getEventId();
          break;
        case "COOKBOOK":
          eventId = "38" + records.get(i).getEventId();
          break;
        case "SEARCH":
          eventId = "43" + records.get(i).getEventId();
          break;
        case "CONTACT":
          eventId = "61" + records.get(i).getEventId();
          break;
        case "FLIGHT":
          eventId = "58" + records.get(i).getEventId();
          break;
        case "TRAIN":
          eventId = "59" + records.get(i).getEventId();
          break;
        case "WEBSITE":
          eventId = "41" + records.get(i).getEventId();
          break;
        case "RESTAURANT":
          eventId = "57" + records.get(i).getEventId();
          break;
        case "SURNAME":
          eventId = "35" + records.get(i).getEventId();
          break;
        case "MAP":
          eventId = "55" + records.get(i).getEventId();
          break;
        case "UNITCONVERSIC":
          eventId = "50" + records.get(i).getEventId();
          break;
        default:
          eventId = "99" + records.get(i).getEventId();
          break;
      }
      List<ClickRecord> actions = UserActionsStore.Holder.INSTANCE.getStore().findActions(Long.decode(date + eventId));
      // The lookup checks only stored rows, so a row queued earlier in this call is not found
      // here.
      if (actions.size() < 1) {
        // new record, id not found
        ClickRecord action = new ClickRecord(Long.decode(date + eventId), AppConfig.deviceSerial,
                Integer.parseInt(eventId), operation, service, 1, dateTime.toString(), AppConfig.locationCity);
        pendingEvents.add(action);
      } else if (actions != null && actions.size() >= 1) {
        for (int j = 0; j < actions.size(); j++) {
          actions.get(j).setClickNum(actions.get(j).getClickNum() + 1);
        }
        UserActionsStore.Holder.INSTANCE.getStore().updateAll(actions);
      }
    }
    // Inserts all new rows from this call at once, then clears the list so they are not inserted
    // again on the next call.
    if (pendingEvents != null && pendingEvents.size() >= 1) {
      UserActionsStore.Holder.INSTANCE.getStore().insertAll(pendingEvents);
      pendingEvents.clear();
    }
  }

  public void uploadClicks() {
    try {
      // This list is both the data sent and the set of rows deleted on success, so the delete
      // matches exactly what was uploaded.
      List<ClickRecord> clicks = UserActionsStore.Holder.INSTANCE.getStore().getAll();

      JSONArray jsonArray = new JSONArray();

      for (int i = 0; i < clicks.size(); i++) {
        JSONObject click = new JSONObject();
        click.put("device_id", clicks.get(i).getDeviceId());
        click.put("event_id", clicks.get(i).getEventId());
        click.put("operation", clicks.get(i).getOperation());
        click.put("service", clicks.get(i).getService());
        click.put("click_nums", clicks.get(i).getClickNum());
        click.put("datetime", clicks.get(i).getDateTime());
        jsonArray.put(click);
      }

      JSONObject payload = new JSONObject();
      payload.put("click_info", jsonArray);
      payload.put("os", "Android");
      // The location sent is the current city for the whole payload, not each row's stored
      // location.
      payload.put("location", AppConfig.locationCity);
      // The post runs asynchronously; uploadClicks returns before the response arrives, and the
      // callback runs later.
      HttpUtil.postJson(AppConfig.serviceUrl + "operation/userclick/", payload.toString(), new okhttp3.Callback() {
        @Override
        public void onResponse(okhttp3.Call call, Response response) throws IOException {
          String reply = response.body().string();
          // Only a body containing "success" deletes the rows sent; rows stored or queued since
          // wait for the next upload. Any other reply, or an IOException, is logged and the rows
          // stay for the next upload.
          if (reply.contains("success")) {
            UserActionsStore.Holder.INSTANCE.getStore().deleteAll(clicks);
          } else {
            AppLogger.logError("上传数据失败", response.code());
          }
        }

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
          AppLogger.logError("上传数据失败", e);
        }
      });

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
