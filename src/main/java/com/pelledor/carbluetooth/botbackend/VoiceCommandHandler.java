/*
 * Turns one recognised utterance into an action and carries short dialogues across utterances.
 * handleCommand first lets a pending SMS or call confirmation, or a pending choice from the
 * destination, nearby or restaurant list, consume the text. Otherwise it handles the photo, video
 * and leave-navigation phrases locally and posts any other non-empty text as JSON to
 * AppConfig.mainUrl. The HTTP callback hands the reply body to handleResponse, which dispatches on
 * result_code, then on the reply's type, then usually on data.operation, and writes every reply
 * through MessageHistory. A branch that asks a question sets static fields here or flags in
 * AppConfig, the next handleCommand call reads them, and answerAttempt together with
 * AppConfig.retryCount limits wrong answers, while the nested DeviceActions class wraps the
 * Android intents and system services the branches call.
 */
package com.pelledor.carbluetooth.botbackend;

import okhttp3.Response;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.traffic.RoadTrafficQuery;
import com.amap.api.services.traffic.TrafficSearch;
import com.amap.api.services.traffic.TrafficStatusResult;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.activity.CameraVideoActivity;
import com.pelledor.carbluetooth.activity.FMListActivity;
import com.pelledor.carbluetooth.activity.MapLocationActivity;
import com.pelledor.carbluetooth.activity.MapNavigationActivity;
import com.pelledor.carbluetooth.activity.MusicListActivity;
import com.pelledor.carbluetooth.activity.NaviListActivity;
import com.pelledor.carbluetooth.activity.TrafficActivity;
import com.pelledor.carbluetooth.activity.WebActivity;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.event.ActionRecord;
import com.pelledor.carbluetooth.event.Label;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.event.StringPair;
import com.pelledor.carbluetooth.event.TextState;
import com.pelledor.carbluetooth.model.ItemInfo;
import com.pelledor.carbluetooth.model.LocalSong;
import com.pelledor.carbluetooth.model.NearbyItem;
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.model.navi.NaviItem;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;
import com.pelledor.carbluetooth.speech.TtsSpeaker;
import com.pelledor.carbluetooth.util.AppLauncher;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.DateUtils;
import com.pelledor.carbluetooth.util.HttpUtil;
import com.pelledor.carbluetooth.util.LocationPoiHelper;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.PermissionHelper;
import com.pelledor.carbluetooth.util.PhoneAccounts;
import com.pelledor.carbluetooth.util.Queries;
import com.pelledor.carbluetooth.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音命令处理器：处理用户的语句，请求后台，并执行回复中的操作。
 */
public class VoiceCommandHandler {
    /**
     * Set from text_read on every parsed response. The weather branch rewrites it, and the SMS
     * list branch appends candidates to it. The cookbook and music callbacks read this field when
     * they run, not when they were created, so they see whatever the most recent response stored.
     */
    private static String speechText;            //合成语音结果
    /**
     * Set from text_read_1, with the same fallback text as speechText. The call branch appends its
     * numbered candidates to this text and shows the result as the candidate list.
     */
    private static String candidateText;
    /**
     * This is the shared retry counter for every confirmation and list-selection mode. It starts
     * at 1. The first unusable answer raises it to 2 and re-prompts. The
     * next unusable answer finds it at 2 or more, leaves the mode and resets it to 1. Each
     * completed or cancelled choice also resets it, so the next mode starts with its full retry.
     */
    static int answerAttempt = 1;
    // 发送短信意图确认
    static String smsName;
    /**
     * smsName, smsNumber and smsContent are filled together in the SEND_SMS permission callback
     * just before smsPending turns true. handleCommand passes them to sendSms once the user
     * confirms.
     */
    static String smsNumber;
    static String smsContent;
    /**
     * While true, handleCommand treats the next utterance as a yes or no for the SMS. It is tested
     * before every other mode, so it takes the utterance even when another mode flag is also set.
     */
    static boolean smsPending = false;
    // 拨打电话意图确认
    private static String contactName;
    /**
     * Name and number to dial. The call branch of handleResponse stores them, and handleCommand
     * reads them when the user confirms.
     */
    private static String contactNumber;
    /**
     * While true, the next utterance answers the call confirmation. It is cleared on a yes, on a
     * no, or on the second unusable answer.
     */
    private static boolean callPending = false;


    /**
     * 按序号选择导航目的地
     */
    private static void selectRoute(int index) {
        // Callers pass only 0–9, so only the upper bound and a null entry need checking. Either
        // one counts as a wrong choice rather than throwing. Wrong choices follow the answerAttempt
        // rule: the first one re-prompts and the second one leaves the list.
        if (index < AppConfig.naviItems.size() && AppConfig.naviItems.get(index) != null) {
            // The choice is valid, so navigation starts from the stored origin to the picked entry
            // and destination mode ends.
            NaviItem naviItem = AppConfig.naviItems.get(index);
            // The origin is AppConfig.userLatitude and userLongitude. The map branch sets these
            // either to the first geocode match for the spoken starting place or to 0 before a
            // search that has no starting place.
            MapNavigationActivity.startWithOrigin(AppConfig.appContext, naviItem.getName(), AppConfig.userLatitude,
                    AppConfig.userLongitude, naviItem.getLatitude(), naviItem.getLongitude());
            // NaviFinish is posted on the event bus both after a valid pick and when the list is
            // abandoned below, so its listeners run in either case.
            EventBus.getDefault().post(new Label("NaviFinish"));
            AppConfig.isChoosingDestination = false;
            answerAttempt = 1;
        } else {
            // Any recognition still running is stopped before the error reply. The same step
            // appears in every wrong-choice path of the three list modes.
            if (SpeechRecognizer.getInstance().isListening()) {
                SpeechRecognizer.getInstance().stopListening();
            }
            if (answerAttempt >= 2) {
                // This is the second wrong choice in a row, so the list is abandoned. Example: the
                // list has 3 entries and the user says 第五个 (index 4), then 第九个 (index 8); the
                // first gives the hint below, the second lands here.
                MessageHistory.addMessage(new VoiceReply(1, "选择错误,退出导航"));
                EventBus.getDefault().post(new Label("NaviFinish"));
                answerAttempt = 1;
                AppConfig.isChoosingDestination = false;
            } else {
                MessageHistory.addMessage(new VoiceReply(1,
                        "选择错误,请选择列表内的序号，比如:第一个"));
                answerAttempt++;
                // isVoiceWakeEnabled is cleared together with each re-prompt in this class, so the
                // mode stays open for another answer.
                AppConfig.isVoiceWakeEnabled = false;
            }
        }
    }

    /**
     * 处理用户的语音输入
     */
    public static void handleCommand(String query) {
        // The pending modes are tested in this order: SMS confirmation, call confirmation,
        // destination list, nearby list, restaurant list. Only when all five are off do the photo,
        // video, navigation-exit and backend paths apply, so 拍照 said while a list is open counts
        // as a wrong choice.
        if (smsPending) {
            Log.e("---", "进入了发短息");
            // Type -1 is what this class uses for the user's own words; replies use 1 or a
            // VoiceReply.TYPE_ constant.
            MessageHistory.addMessage(new VoiceReply(-1, query));
            // The confirmation answer has arrived, so any recognition still running is cancelled
            // before the answer is handled.
            if (SpeechRecognizer.getInstance().isListening()) {
                SpeechRecognizer.getInstance().cancelListening();
            }
            // Answers must equal one of these words exactly. 是的 confirms, but a longer phrase such
            // as 是的发送 matches neither list and counts as an unusable answer.
            if (query.equals("是的") || query.equals("是") || query.equals("确定") || query.equals("发送")
                    || query.equals("确认") || query.equals("好的")) {
                // Pending state is cleared before sending, so the mode is already closed if
                // sendSms throws.
                smsPending = false;
                answerAttempt = 1;
                DeviceActions.sendSms(smsName, smsNumber, smsContent);
                // This confirmation is added after sendSms has queued all parts; the per-part
                // sending results arrive later through the receiver in sendSms.
                MessageHistory.addMessage(new VoiceReply(1,
                        "发送短信 " + smsName + " " + smsNumber + "内容为:" + smsContent + "。"), true, true, true);
            } else if (query.equals("否") || query.equals("不") || query.equals("取消") || query.equals("不发送")
                    || query.equals("不发")) {
                MessageHistory.addMessage(new VoiceReply(1, "取消发送"));
                smsPending = false;
                answerAttempt = 1;
            } else {
                // Unrecognised answer. Trace: with answerAttempt at 1 the user hears the re-prompt
                // and it becomes 2; a second unrecognised answer finds 2, cancels the SMS and
                // resets it to 1.
                if (answerAttempt >= 2) {
                    MessageHistory.addMessage(new VoiceReply(1, "选择错误,取消发送"));
                    answerAttempt = 1;
                    smsPending = false;
                    // Leaving the mode sets isVoiceWakeEnabled back to true, the value that marks
                    // the dialogue as ended.
                    AppConfig.isVoiceWakeEnabled = true;
                } else {
                    AppConfig.isVoiceWakeEnabled = false;
                    MessageHistory.addMessage(new VoiceReply(1, "选择错误,请选择确认或者取消"));
                    answerAttempt++;
                }
            }
        } else if (callPending) {
            // Same confirm, cancel and retry pattern as the SMS branch, with 拨打 among the confirm
            // words and 不拨打 or 不拨 among the cancel words.
            MessageHistory.addMessage(new VoiceReply(-1, query));
            if (SpeechRecognizer.getInstance().isListening()) {
                SpeechRecognizer.getInstance().cancelListening();
            }
            if (query.equals("是的") || query.equals("是") || query.equals("确定") || query.equals("拨打")
                    || query.equals("确认") || query.equals("好的")) {
                callPending = false;
                answerAttempt = 1;
                // makePhoneCall still asks for CALL_PHONE. If it is refused, the reply says so and
                // no call is placed, but the pending state is already cleared here.
                DeviceActions.makePhoneCall(contactNumber, contactName);
            } else if (query.equals("否") || query.equals("不") || query.equals("取消") || query.equals("不拨打")
                    || query.equals("不拨")) {
                MessageHistory.addMessage(new VoiceReply(1, "取消拨打"));
                callPending = false;
                answerAttempt = 1;
                AppConfig.isVoiceWakeEnabled = true;
            } else {
                if (answerAttempt >= 2) {
                    MessageHistory.addMessage(new VoiceReply(1, "选择错误,取消拨打"));
                    answerAttempt = 1;
                    callPending = false;
                } else {
                    AppConfig.isVoiceWakeEnabled = false;
                    MessageHistory.addMessage(new VoiceReply(1, "选择错误,请选择确认或者取消"));
                    answerAttempt++;
                }
            }
        } else if (AppConfig.isChoosingDestination) { // 按序号选择导航目的地
            // Only the ten spoken ordinals 第一个 to 第十个 are recognised; digits or any other wording
            // fall to the default case.
            MessageHistory.addMessage(new VoiceReply(-1, query));
            int selectIndex = -1;
            // Maps the ordinal word to a zero-based index, so 第三个 becomes 2. selectIndex stays -1
            // for anything else.
            switch (query) {
                case "第一个":
                    selectIndex = 0;
                    break;
                case "第二个":
                    selectIndex = 1;
                    break;
                case "第三个":
                    selectIndex = 2;
                    break;
                case "第四个":
                    selectIndex = 3;
                    break;
                case "第五个":
                    selectIndex = 4;
                    break;
                case "第六个":
                    selectIndex = 5;
                    break;
                case "第七个":
                    selectIndex = 6;
                    break;
                case "第八个":
                    selectIndex = 7;
                    break;
                case "第九个":
                    selectIndex = 8;
                    break;
                case "第十个":
                    selectIndex = 9;
                    break;
                default:
                    break;
            }
            // Each recognised index goes to selectRoute, which checks it against the list size. -1
            // takes the default case below, which counts retries itself instead of calling
            // selectRoute.
            switch (selectIndex) {
                case 0:
                    selectRoute(0);
                    break;
                case 1:
                    selectRoute(1);
                    break;
                case 2:
                    selectRoute(2);
                    break;
                case 3:
                    selectRoute(3);
                    break;
                case 4:
                    selectRoute(4);
                    break;
                case 5:
                    selectRoute(5);
                    break;
                case 6:
                    selectRoute(6);
                    break;
                case 7:
                    selectRoute(7);
                    break;
                case 8:
                    selectRoute(8);
                    break;
                case 9:
                    selectRoute(9);
                    break;
                default:
                    // retryCount is an AppConfig counter shared with the nearby and restaurant
                    // modes.
                    AppConfig.retryCount++;
                    if (SpeechRecognizer.getInstance().isListening()) {
                        SpeechRecognizer.getInstance().stopListening();
                    }
                    // This branch has two ways out: answerAttempt already at 2 or more, or retryCount
                    // reaching exactly 2.
                    if (answerAttempt >= 2 || AppConfig.retryCount == 2) {
                        MessageHistory.addMessage(new VoiceReply(1, "选择错误,退出导航"));
                        EventBus.getDefault().post(new Label("NaviFinish"));
                        answerAttempt = 1;
                        AppConfig.isChoosingDestination = false;
                        AppConfig.isVoiceWakeEnabled = true;
                    } else {
                        AppConfig.isVoiceWakeEnabled = false;
                        // Re-prompt for an ordinal. answerAttempt becomes 2 here, so the next
                        // unusable answer ends the mode through the branch above.
                        MessageHistory.addMessage(new VoiceReply(1, "你想去第几个？"));
                        answerAttempt++;
                    }
                    break;
            }
        } else if (AppConfig.isChoosingNearby) {
            // Nearby list mode, which the nearBy branch of handleResponse turns on once results
            // arrive. Ordinals are parsed exactly as in destination mode and passed to selectPoi.
            MessageHistory.addMessage(new VoiceReply(-1, query));
            int selectIndex = -1;
            switch (query) {
                case "第一个":
                    selectIndex = 0;
                    break;
                case "第二个":
                    selectIndex = 1;
                    break;
                case "第三个":
                    selectIndex = 2;
                    break;
                case "第四个":
                    selectIndex = 3;
                    break;
                case "第五个":
                    selectIndex = 4;
                    break;
                case "第六个":
                    selectIndex = 5;
                    break;
                case "第七个":
                    selectIndex = 6;
                    break;
                case "第八个":
                    selectIndex = 7;
                    break;
                case "第九个":
                    selectIndex = 8;
                    break;
                case "第十个":
                    selectIndex = 9;
                    break;
                default:
                    break;
            }
            switch (selectIndex) {
                case 0:
                    selectPoi(0);
                    break;
                case 1:
                    selectPoi(1);
                    break;
                case 2:
                    selectPoi(2);
                    break;
                case 3:
                    selectPoi(3);
                    break;
                case 4:
                    selectPoi(4);
                    break;
                case 5:
                    selectPoi(5);
                    break;
                case 6:
                    selectPoi(6);
                    break;
                case 7:
                    selectPoi(7);
                    break;
                case 8:
                    selectPoi(8);
                    break;
                case 9:
                    selectPoi(9);
                    break;
                default:
                    // retryCount is set to 1 when the nearby prompt finishes speaking. The first
                    // unrecognised answer therefore raises it to 2 and leaves the search at once,
                    // whatever answerAttempt holds. Ordinals that are out of range go to selectPoi
                    // instead, where only answerAttempt counts.
                    AppConfig.retryCount++;
                    if (SpeechRecognizer.getInstance().isListening()) {
                        SpeechRecognizer.getInstance().stopListening();
                    }
                    if (answerAttempt >= 2 || AppConfig.retryCount == 2) {
                        MessageHistory.addMessage(new VoiceReply(1, "退出搜索"));
                        answerAttempt = 1;
                        AppConfig.isChoosingNearby = false;
                        AppConfig.isVoiceWakeEnabled = true;
                        // retryCount goes back to 0, so the next search starts from the value its
                        // prompt callback sets.
                        AppConfig.retryCount = 0;
                    } else {
                        AppConfig.isVoiceWakeEnabled = false;
                        // Re-prompts with AppConfig.nearbyPrompt, the same text spoken when the
                        // list first appeared.
                        MessageHistory.addMessage(new VoiceReply(1, AppConfig.nearbyPrompt));
                        answerAttempt++;
                    }
                    break;
            }
        } else if (AppConfig.isChoosingRestaurant) {
            // Restaurant list mode, which the restaurant branch of handleResponse turns on;
            // ordinals go to selectRestaurant.
            MessageHistory.addMessage(new VoiceReply(-1, query));
            int selectIndex = -1;
            switch (query) {
                case "第一个":
                    selectIndex = 0;
                    break;
                case "第二个":
                    selectIndex = 1;
                    break;
                case "第三个":
                    selectIndex = 2;
                    break;
                case "第四个":
                    selectIndex = 3;
                    break;
                case "第五个":
                    selectIndex = 4;
                    break;
                case "第六个":
                    selectIndex = 5;
                    break;
                case "第七个":
                    selectIndex = 6;
                    break;
                case "第八个":
                    selectIndex = 7;
                    break;
                case "第九个":
                    selectIndex = 8;
                    break;
                case "第十个":
                    selectIndex = 9;
                    break;
                default:
                    break;
            }
            switch (selectIndex) {
                case 0:
                    selectRestaurant(0);
                    break;
                case 1:
                    selectRestaurant(1);
                    break;
                case 2:
                    selectRestaurant(2);
                    break;
                case 3:
                    selectRestaurant(3);
                    break;
                case 4:
                    selectRestaurant(4);
                    break;
                case 5:
                    selectRestaurant(5);
                    break;
                case 6:
                    selectRestaurant(6);
                    break;
                case 7:
                    selectRestaurant(7);
                    break;
                case 8:
                    selectRestaurant(8);
                    break;
                case 9:
                    selectRestaurant(9);
                    break;
                default:
                    // The same rule applies to the restaurant list: the prompt's completion sets
                    // retryCount to 1, so one unrecognised answer reaches 2 and ends the search.
                    // Both exits clear isChoosingRestaurant and put retryCount back to 0.
                    AppConfig.retryCount++;
                    if (SpeechRecognizer.getInstance().isListening()) {
                        SpeechRecognizer.getInstance().stopListening();
                    }
                    if (answerAttempt >= 2 || AppConfig.retryCount == 2) {
                        MessageHistory.addMessage(new VoiceReply(1, "退出搜索"));
                        answerAttempt = 1;
                        AppConfig.isChoosingRestaurant = false;
                        AppConfig.isVoiceWakeEnabled = true;
                        AppConfig.retryCount = 0;
                    } else {
                        AppConfig.isVoiceWakeEnabled = false;
                        // Re-prompts with AppConfig.restaurantPrompt, the text spoken when the
                        // list first appeared.
                        MessageHistory.addMessage(new VoiceReply(1, AppConfig.restaurantPrompt));
                        answerAttempt++;
                    }
                    break;
            }
        } else if (query.equals("拍照")) {
            // The camera opens only after CAMERA is granted. The grant arrives through the
            // callback, so this branch can return before the activity starts.
            MessageHistory.addMessage(new VoiceReply(-1, query));

            PermissionHelper.requestPermission(Manifest.permission.CAMERA, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an activity.
                    Intent intent = new Intent(AppConfig.appContext, CameraVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Media 1 is what the photo command passes; the video command below passes 2.
                    intent.putExtra("Media", 1);
                    AppConfig.appContext.startActivity(intent);
                }

                @Override
                public void onDenied(int errorCode) {
                    MessageHistory.addMessage(new VoiceReply(1, "缺少拍照的权限，请允许权限"));
                }
            });

        } else if (query.equals("录像")) {
            MessageHistory.addMessage(new VoiceReply(-1, query));

            // Video needs two permissions, asked one after the other: RECORD_AUDIO is requested
            // only after CAMERA is granted, and either refusal gives the same reply and no
            // activity.
            PermissionHelper.requestPermission(Manifest.permission.CAMERA, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    PermissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(AppConfig.appContext, CameraVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("Media", 2);
                            AppConfig.appContext.startActivity(intent);
                        }

                        @Override
                        public void onDenied(int errorCode) {
                            MessageHistory.addMessage(new VoiceReply(1, "缺少拍照的权限，请允许权限"));
                        }
                    });
                }

                @Override
                public void onDenied(int errorCode) {
                    MessageHistory.addMessage(new VoiceReply(1, "缺少拍照的权限，请允许权限"));
                }
            });

        } else if (AppConfig.isNavigating && (query.equals("退出导航") || query.equals("结束导航") || query.equals("退出")
                || query.equals("取消导航") || query.equals("结束") || query.equals("离开"))) {
            // This phrase is not added to the history. The map screen is closed through its static
            // instance, so that instance must be set whenever isNavigating is true.
            MapNavigationActivity.instance.finish();
        } else if (query != null && !query.equals("")) {
            MessageHistory.addMessage(new VoiceReply(-1, query));
            // Request body fields: device_id, the utterance as message, location, app_key and
            // special_tag.
            JSONObject jsonObject = new JSONObject();
            try {
                // location carries AppConfig.locationCity. If building the object throws, the request
                // is still sent with whatever fields were put before the exception.
                jsonObject.put("device_id", AppConfig.deviceSerial)
                        .put("message", query)
                        .put("location", AppConfig.locationCity)
                        .put("app_key", "YOUR_APP_KEY")
                        .put("special_tag", 2);
            } catch (JSONException e) {
                AppLogger.logError("Exceptions happens when creating JsonObject! Exception: %s", e.toString());
            }
            final String content = jsonObject.toString();
            // postJson returns before the reply arrives. OkHttp calls onResponse or onFailure on
            // its own worker thread, so handleResponse and everything it starts run there, not on
            // the main thread.
            HttpUtil.postJson(AppConfig.mainUrl, content, new okhttp3.Callback() {
                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // A response body can be read only once, so it is kept in responseData for
                        // both handleResponse and the log.
                        String responseData = response.body().string();
                        VoiceCommandHandler.handleResponse(responseData);
                        AppLogger.logInfo(responseData);
                    } else {
                        // A non-2xx status gets the same network-problem reply as a transport
                        // failure.
                        MessageHistory.addMessage(new VoiceReply(1, "哎呀，很抱歉，我的网络好像出了点问题"));
                        AppLogger.logError("Posting Json message got unsuccessful response! statusCode=", response.code());
                    }
                }

                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Transport failure, such as no connection or a timeout; no response is
                    // handled.
                    MessageHistory.addMessage(new VoiceReply(1, "哎呀，很抱歉，我的网络好像出了点问题"));
                    AppLogger.logError("Posting Json message failed! Exception: %s", e.toString());
                }
            });
        }
    }

    private static void selectPoi(int select) {
        // This picks from AppConfig.nearbyItems, which the nearBy search fills. The bounds and
        // retry rules are the same as in selectRoute, but navigation starts without an explicit
        // origin, and leaving the list clears isChoosingNearby.
        if (select < AppConfig.nearbyItems.size() && AppConfig.nearbyItems.get(select) != null) {
            NearbyItem nearbyItem = AppConfig.nearbyItems.get(select);
            // MapNavigationActivity.start receives only the destination, unlike the
            // startWithOrigin call in selectRoute.
            MapNavigationActivity.start(AppConfig.appContext, nearbyItem.getName(), nearbyItem.getLatitude(), nearbyItem.getLongitude());
            EventBus.getDefault().post(new Label("NaviFinish"));
            AppConfig.isChoosingNearby = false;
            answerAttempt = 1;
        } else {
            if (SpeechRecognizer.getInstance().isListening()) {
                SpeechRecognizer.getInstance().stopListening();
            }
            if (answerAttempt >= 2) {
                // This exit and the re-prompt below leave retryCount as it is; only the default
                // case in handleCommand changes it.
                MessageHistory.addMessage(new VoiceReply(1, "选择错误,退出搜索"));
                EventBus.getDefault().post(new Label("NaviFinish"));
                answerAttempt = 1;
                AppConfig.isChoosingNearby = false;
            } else {
                MessageHistory.addMessage(new VoiceReply(1, "选择错误,请选择列表内的序号，比如:第一个"));
                answerAttempt++;
                AppConfig.isVoiceWakeEnabled = false;
            }
        }
    }

    /**
     * 处理后台返回的响应消息
     */
    public static void handleResponse(String message) {
        // Holds the starting place for navigation or the point of interest for a position query.
        // It stays null when the reply names neither.
        String place = null;
        // 停止正在进行的语音播报
        if (TtsSpeaker.getInstance().isSpeaking()) {
            // Any reply still being spoken is stopped first, so the new response does not overlap
            // the old one.
            TtsSpeaker.getInstance().stop();
        }

        try {
            // Text that is not a JSON object throws here and reaches the catch at the end, which
            // gives the generic error reply.
            JSONObject messageObj = new JSONObject(message);

            // Only result_code 1 is handled. A missing code becomes -1 and, like any other value,
            // takes the outer default.
            int resultCode = messageObj.optInt("result_code", -1);
            String serviceType = messageObj.optString("type", "error");
            String serviceName = messageObj.optString("service", "error");
            //记录操作
            String operation = messageObj.optString("operation", "unknown");
            // The action record is posted for every parseable response, before the result code is
            // checked, so failed results are recorded too.
            EventBus.getDefault().post(new ActionRecord(operation, serviceName));
            //语音文字
            speechText = messageObj.optString("text_read", "很抱歉，我好像短路了一下");
            candidateText = messageObj.optString("text_read_1", "很抱歉，我好像短路了一下");
            //解析数据
            JSONObject dataObject = messageObj.optJSONObject("data");
            //引导语音唤醒
            // is_dialog_end defaults to true. Here false marks the dialogue as still open.
            // Branches below that wait for a yes/no or a list choice set this flag to false again
            // afterwards, so this assignment has to stay ahead of the switch.
            AppConfig.isVoiceWakeEnabled = messageObj.optBoolean("is_dialog_end", true);
            switch (resultCode) {
                case 1: // 处理成功
                    switch (serviceType) {  // the "type" of the service
                        case "map":     //解析地图服务
                            // Map operations: navigation builds a destination list,
                            // TRAFFIC_CONDITION reports road traffic and position shows a place.
                            // data may be absent; branches that call it without a null test then
                            // throw, and the outer catch gives the generic reply.
                            switch (dataObject == null ? "unknown" : dataObject.optString("operation", "unknown")) {
                                case "navigation":
                                    // Loaded music is paused before the navigation search starts.
                                    if (AppConfig.isPlayerLoaded) {
                                        MusicPlayer.setLooping(true);
                                        MusicPlayer.pause();
                                    }
                                    // optString without a default gives an empty string for a
                                    // missing key, which StringUtils.isEmpty tests below.
                                    String destination = dataObject.optString("to");
                                    String destinationCity = dataObject.optString("to_city");
                                    String currentPlace = dataObject.optString("from");
                                    String currentArea = dataObject.optString("from_city");
                                    // place is the spoken starting point. Only when it is present
                                    // can the geocoding path below run.
                                    if (!StringUtils.isEmpty(currentPlace)) {
                                        place = currentPlace;
                                    }

                                    // Destination city only, with no place and no starting point:
                                    // the city name is used both as the search keyword and as the
                                    // search city.
                                    if (StringUtils.isEmpty(destination) && !StringUtils.isEmpty(destinationCity)
                                            && StringUtils.isEmpty(place)) {
                                        if (StringUtils.isEmpty(place)) {
                                            MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                            // Zeroing clears coordinates that an earlier geocoded
                                            // start may have left, before the new list is built.
                                            AppConfig.userLatitude = 0;
                                            AppConfig.userLongitude = 0;
                                            LocationPoiHelper.searchPoiNearby(destinationCity, destinationCity,
                                                    new LocationPoiHelper.PoiDetailCallback() {
                                                        @Override
                                                        public void onSuccess(List<NaviItem> naviItems) {
                                                            // On success the list is kept in AppConfig.naviItems
                                                            // for selectRoute and NaviListActivity is opened.
                                                            // onError adds no reply.
                                                            AppConfig.naviItems = naviItems;
                                                            Intent naviList = new Intent(AppConfig.appContext, NaviListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            AppConfig.appContext.startActivity(naviList);
                                                        }

                                                        @Override
                                                        public void onError(int code) {

                                                        }
                                                    });
                                        } else {
                                            MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                            AppConfig.userLatitude = 0;
                                            AppConfig.userLongitude = 0;
                                            LocationPoiHelper.searchPoiNearby(destinationCity, destinationCity,
                                                    new LocationPoiHelper.PoiDetailCallback() {
                                                        @Override
                                                        public void onSuccess(List<NaviItem> naviItems) {
                                                            AppConfig.naviItems = naviItems;
                                                            Intent naviList = new Intent(AppConfig.appContext, NaviListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            AppConfig.appContext.startActivity(naviList);
                                                        }

                                                        @Override
                                                        public void onError(int code) {

                                                        }
                                                    });
                                        }
                                    } else if (!StringUtils.isEmpty(destination) && !StringUtils.isEmpty(destinationCity) && !StringUtils.isEmpty(place)) {
                                        // 先解析起点坐标，再查找目的地
                                        GeocodeQuery geocodeQuery = new GeocodeQuery(place, StringUtils.isEmpty(currentArea) ? "027" : currentArea);
                                        // The query city is from_city, or a fixed fallback value
                                        // when from_city is empty. The geocoder is created per
                                        // request, and its listener runs when the asynchronous
                                        // lookup finishes.
                                        GeocodeSearch geocodeSearch = new GeocodeSearch(AppConfig.appContext);
                                        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                            @Override
                                            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                                                // 1000 is the result code this code treats as
                                                // success. The first geocode match becomes the
                                                // origin that selectRoute later passes to
                                                // startWithOrigin. Any other code, or no match,
                                                // gets the navigation error reply and no list.
                                                if (rCode == AMapException.CODE_AMAP_SUCCESS && !geocodeResult.getGeocodeAddressList().isEmpty()) {
                                                    LatLonPoint latLonPoint = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint();
                                                    AppConfig.userLatitude = latLonPoint.getLatitude();
                                                    AppConfig.userLongitude = latLonPoint.getLongitude();
                                                    // The destination is searched within destinationCity
                                                    // only after the origin is stored, so the list and
                                                    // the origin come from the same request.
                                                    LocationPoiHelper.searchPoiNearby(destination, destinationCity, new LocationPoiHelper.PoiDetailCallback() {
                                                        @Override
                                                        public void onSuccess(List<NaviItem> naviItems) {
                                                            AppConfig.naviItems = naviItems;
                                                            Intent naviList = new Intent(AppConfig.appContext, NaviListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            AppConfig.appContext.startActivity(naviList);
                                                        }

                                                        @Override
                                                        public void onError(int code) {

                                                        }
                                                    });
                                                } else {
                                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，导航服务出错了"));
                                                }
                                            }

                                            // Only a forward lookup is started, so the
                                            // reverse-geocode callback has nothing to do.
                                            @Override
                                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

                                            }
                                        });
                                        // Starts the lookup; handleResponse returns without
                                        // waiting for it.
                                        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);

                                    } else if (!(StringUtils.isEmpty(destination) && StringUtils.isEmpty(destinationCity)) &&
                                            !(StringUtils.isEmpty(place) && StringUtils.isEmpty(currentArea))) {
                                        // Remaining case: a destination or destination city, and a
                                        // starting place or area, without the full set the
                                        // geocoding path needs. Example: to set, to_city empty,
                                        // from empty, from_city set; the search looks for to
                                        // within from_city and no origin is stored.
                                        MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                        AppConfig.userLatitude = 0;
                                        AppConfig.userLongitude = 0;

                                        LocationPoiHelper.searchPoiNearby(destination, StringUtils.isEmpty(destinationCity) ? currentArea : destinationCity, new LocationPoiHelper.PoiDetailCallback() {
                                            @Override
                                            public void onSuccess(List<NaviItem> naviItems) {
                                                AppConfig.naviItems = naviItems;
                                                Intent naviList = new Intent(AppConfig.appContext, NaviListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                AppConfig.appContext.startActivity(naviList);
                                            }

                                            @Override
                                            public void onError(int code) {

                                            }
                                        });
                                    } else {
                                        // Reached when there is neither destination nor
                                        // destination city, or neither starting place nor starting
                                        // area.
                                        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，导航服务出错了"));
                                        AppLogger.logError("Service error: \"map\"(lack destination)");
                                    }
                                    break;
                                case "TRAFFIC_CONDITION":
                                    // Road name from the reply, empty when absent.
                                    String queryRoad = dataObject.optString("road", "");
                                    // The traffic search needs the cached AppConfig.cityAdCode.
                                    // Without it, a one-off location fix fills the code and the
                                    // user hears the failure reply now, so asking again after the
                                    // fix can succeed.
                                    if (AppConfig.cityAdCode != null) {
                                        TrafficSearch trafficSearch = new TrafficSearch(AppConfig.appContext);
                                        trafficSearch.setTrafficSearchListener(new TrafficSearch.OnTrafficSearchListener() {
                                            @Override
                                            public void onRoadTrafficSearched(TrafficStatusResult trafficStatusResult, int rCode) {
                                                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                                    // The road description is added as a reply whether
                                                    // or not the traffic screen opens.
                                                    MessageHistory.addMessage(new VoiceReply(1, trafficStatusResult.getDescription()));
                                                    Intent trafficIntent = new Intent(AppConfig.appContext, TrafficActivity.class);
                                                    // The screen receives the road name and the first
                                                    // coordinate of the first returned road, all as
                                                    // strings.
                                                    trafficIntent.putExtra("data", new String[]{queryRoad, String.valueOf(trafficStatusResult.getRoads().get(0).getCoordinates().get(0).getLatitude()),
                                                            String.valueOf(trafficStatusResult.getRoads().get(0).getCoordinates().get(0).getLongitude())});
                                                    // The traffic screen is not opened during
                                                    // navigation.
                                                    if (!AppConfig.isNavigating)
                                                        AppLauncher.startIntent(trafficIntent);
                                                } else
                                                    MessageHistory.addMessage(new VoiceReply(1, "抱歉，暂时查询不到该道路的路况的信息"));
                                            }
                                        });
                                        trafficSearch.loadTrafficByRoadAsyn(new RoadTrafficQuery(queryRoad, AppConfig.cityAdCode, 5));
                                    } else {
                                        // A successful fix caches its ad code cut to the first
                                        // four characters with 00 appended; for example 420106
                                        // becomes 420100. A failed fix leaves the cache empty.
                                        LocationPoiHelper.locateOnce(new AMapLocationListener() {
                                            @Override
                                            public void onLocationChanged(AMapLocation amapLocation) {
                                                //定位后记录城市编码
                                                if (amapLocation != null && amapLocation.getErrorCode() == 0)
                                                    AppConfig.cityAdCode = amapLocation.getAdCode().substring(0, 4) + "00";
                                            }
                                        });
                                        // This reply is added at once; it does not wait for the
                                        // location result.
                                        MessageHistory.addMessage(new VoiceReply(1, "定位失败"));
                                    }
                                    break;
                                case "position":
                                    String searchPlace = dataObject.optString("poi");
                                    String searchCity = dataObject.optString("city");     //位置信息

                                    // place stays null when no poi was given, so
                                    // MapLocationActivity then gets only the city. In debug mode
                                    // no activity opens; the cached locationAddress is replied
                                    // instead when it is not empty.
                                    if (!StringUtils.isEmpty(searchPlace)) {
                                        // The spoken reply is added only when a point of interest
                                        // was given.
                                        MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                        place = searchPlace;
                                    }
                                    // The test is AppConfig.isNavigating: while it is true,
                                    // MapLocationActivity is not started.
                                    if (!AppConfig.isNavigating)
                                        MapLocationActivity.startForPosition(AppConfig.appContext, place, searchCity);
                                    else if (!"".equals(AppConfig.locationAddress))
                                        MessageHistory.addMessage(new VoiceReply(1, AppConfig.locationAddress), true, false, true);


                                    break;
                                default:
                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，暂不支持该操作"));
                                    AppLogger.logError("Service error: \"map\"");
                                    break;
                            }
                            break;
                        case "call": // 处理通话服务，含拨打电话
                            // callContactName and callPhoneNumber may be replaced below by a
                            // device lookup or by an empty name.
                            String callContactName = dataObject.optString("name");
                            String callPhoneNumber = dataObject.optString("tel");
                            // The history is updated from name and originalName, with originalName
                            // defaulting to name.
                            MessageHistory.replaceLastText(dataObject.optString("name"), dataObject.optString("originalName", callContactName));
                            switch (dataObject == null ? "unknown" : dataObject.optString("operation", "unknown")) {
                                case "call":
                                    // Candidate list from the backend. When it has entries, the
                                    // user chooses from it instead of confirming one number.
                                    JSONArray displayList = dataObject.optJSONArray("candidates");

                                    // Contacts are searched on the device only when the backend
                                    // gave neither a number nor a candidate list. A
                                    // SecurityException here means the contacts permission is
                                    // missing (Queries then finds nothing while it is asked for),
                                    // and the break leaves the operation switch without offering a
                                    // call.
                                    if (StringUtils.isEmpty(callPhoneNumber) && (displayList == null || displayList.length() == 0)) {
                                        if (!StringUtils.isEmpty(callContactName)) {
                                            try {
                                                callPhoneNumber = Queries.getNumberByName(callContactName);
                                                // A missing permission is inferred only when the
                                                // lookup found nothing; when a number was found, the
                                                // permission test is skipped.
                                                if (callPhoneNumber == null && !PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS)) {
                                                    throw new SecurityException("READ_CONTACTS not granted");
                                                }
                                            } catch (SecurityException ex) {
                                                MessageHistory.addMessage(new VoiceReply(1, "缺少读取联系人权限，无法查询联系人"));
                                                break;
                                            }
                                        } else {
                                            // No name either: it becomes an empty string, so the
                                            // equals test below can choose the who-to-call
                                            // question.
                                            callContactName = "";
                                        }
                                    }
                                    // A number, from the backend or from the device, leads to the
                                    // yes/no confirmation.
                                    if (!StringUtils.isEmpty(callPhoneNumber)) {
                                        contactName = callContactName;
                                        contactNumber = callPhoneNumber;
                                        // Cleared after the is_dialog_end assignment at the top,
                                        // so the dialogue stays open for the answer whatever the
                                        // backend sent.
                                        AppConfig.isVoiceWakeEnabled = false;
                                        MessageHistory.addMessage(new VoiceReply(1, "拨打电话：" + callContactName + ":" + callPhoneNumber + "。是否确认拨打？"), true, true, true);
                                        callPending = true;
                                    } else {
                                        // No number: ask who to call when there is neither name
                                        // nor candidates, show the candidates when there are some,
                                        // otherwise report that the name was not found.
                                        if (callContactName.equals("") && (displayList == null || displayList.length() == 0))
                                            MessageHistory.addMessage(new VoiceReply(1, "请问你想拨打给谁？"));
                                        else if (displayList != null && displayList.length() > 0) { //其次判定是否需要语音选择
                                            JSONArray candidateArray = dataObject.optJSONArray("candidates");
                                            JSONObject tempJson = null;
                                            List<ItemInfo> menuItems = new ArrayList<>(candidateArray.length());
                                            for (int i = 0; i < candidateArray.length(); i++) {

                                                tempJson = candidateArray.optJSONObject(i);
                                                if (tempJson != null) {
                                                    menuItems.add(new ItemInfo(tempJson));

                                                    // Each candidate adds its 1-based position, name and
                                                    // num. Example: text_read_1 请选择 with candidates A
                                                    // (123) and B (456) becomes 请选择1,A:123。2,B:456。
                                                    candidateText += (i + 1) + "," + tempJson.optString("name", "") + ":" + tempJson.optString("num", "") + "。";
                                                }
                                            }
                                            //创建文本显示列表
                                            MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_CANDIDATE_LIST, candidateText, dataObject), true, true, false);
                                        } else {
                                            MessageHistory.addMessage(new VoiceReply(1, "很抱歉，未查询到联系人" + callContactName));
                                        }
                                    }
                                    break;
                                case "history":
                                    // Call history: the reply text is added and the call log is
                                    // opened.
                                    MessageHistory.addMessage(new VoiceReply(1, speechText));
                                    DeviceActions.openCallLog();
                                    break;
                                default:
                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，电话服务出错了"));
                                    AppLogger.logError("Service error: \"call\"");
                                    break;
                            }
                            break;
                        case "chat": // 闲聊
                            MessageHistory.addMessage(new VoiceReply(1, speechText));
                            break; //处理闲聊服务"随便聊"
                        case "weather": // 处理天气服务"天气"
                            // Weather items come from weather_list; an absent or empty list gets
                            // the error reply.
                            JSONArray weatherData = dataObject.optJSONArray("weather_list");
                            if (weatherData == null || weatherData.length() == 0) {
                                MessageHistory.addMessage(new VoiceReply(1, "很抱歉，天气查询服务出错了"));
                                AppLogger.logError("Service error: \"weather\"");
                            } else {
                                //处理文字
                                speechText = StringUtils.formatTemperatureRange(speechText);
                                // 保存首项
                                if (weatherData.length() == 1) {
                                    MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_WEATHER, speechText, weatherData.getJSONObject(0)));
                                } else {
                                    MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_WEATHER, speechText, weatherData.getJSONObject(0)), true, false, true);


                                    // 保存更多项
                                    for (int i = 1; i < weatherData.length(); i++) {

                                        // Later days reuse the weather type with empty text, one
                                        // history entry per day.
                                        MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_WEATHER, "", weatherData.getJSONObject(i)), false, false, false, false);
                                    }
                                }
                            }
                            break;
                        case "news": // 处理新闻服务
                            // The whole data object goes into the news reply; news_list is only
                            // checked for being non-empty.
                            JSONArray newsData = dataObject.optJSONArray("news_list");
                            /**1.解析data数组,判定是否有数据，如有则生成消息界面*/
                            if (newsData == null || newsData.length() == 0) {
                                MessageHistory.addMessage(new VoiceReply(1, "很抱歉，新闻服务出错了"));
                                AppLogger.logError("Service error: \"news\"");
                            } else {
                            /**生成消息列表*/
                                MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_NEWS, speechText, dataObject), true, true, true);
                            }
                            break;
                        case "finance": // 处理金融服务
                            // length counts the keys of data. Any key is enough for the stock
                            // card; the plain text reply is added first only when text_read is not
                            // empty.
                            if (dataObject.length() > 0) {
                                // 保存首项
                                if (speechText != null && !speechText.equals("")) {
                                    MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                }

                                MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_STOCK, speechText, dataObject), true, false, false, false);
                            } else {
                                MessageHistory.addMessage(new VoiceReply(1, "很抱歉，金融服务出错了"));
                                AppLogger.logError("Service error: \"finance\"");
                            }
                            break;
                        case "cookbook": // 处理菜谱服务
                            // With a keyword, the search page is fetched first; without one,
                            // data.url or the default address is opened directly.
                            String keyword = dataObject.optString("keyword", null);
                            if (!StringUtils.isEmpty(keyword)) {
                                String url = dataObject.optString("url", "https://m.meishij.net/html5/search.php");
                                // postQuery sends the keyword to url. Its callback runs later on
                                // the HTTP thread and reads speechText at that time.
                                HttpUtil.postQuery(url, keyword, new okhttp3.Callback() {
                                    @Override
                                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                                        if (response.isSuccessful()) {
                                            MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                            // The fetched body is passed with false, while the
                                            // keyword-less path below passes a URL with true.
                                            WebActivity.start(AppConfig.appContext, response.body().string(), false);
                                        } else {
                                            MessageHistory.addMessage(new VoiceReply(1, "很抱歉，打开网页出错了"));
                                            AppLogger.logError("Service error: \"cookbook\"（network failure） statusCode=", response.code());
                                        }
                                        // The response is closed on both the success and the error
                                        // path.
                                        response.close();
                                    }

                                    @Override
                                    public void onFailure(okhttp3.Call call, IOException e) {
                                        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，打开网页出错了"));
                                        AppLogger.logError("Service error: \"cookbook\"（network failure）");
                                    }
                                });
                            } else {
                                String url = dataObject.optString("url", "https://m.meishij.net/html5/");
                                MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                WebActivity.start(AppConfig.appContext, url, true);
                            }
                            break;
                        case "web": // 处理网页类服务
                            // The link reply is added first; the web page opens only when data.url
                            // is present and not empty.
                            MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_LINK, speechText, dataObject), true, false, true);
                            if (dataObject.optString("url") != null && !dataObject.optString("url").equals("")) {
                                WebActivity.start(AppConfig.appContext, dataObject.optString("url", "https://www.hao123.com/"), true);
                            }
                            break;
                        case "restaurant": // 处理餐馆查询
                            // The results are kept in AppConfig.restaurantItems for selectRestaurant,
                            // and isChoosingRestaurant turns the next utterance into a list choice.
                            // Listening starts only once the prompt has been spoken.
                            LocationPoiHelper.searchRestaurants(dataObject.optString("keyword", null), dataObject.optString("poi", null),
                                    dataObject.optString("city", null), new LocationPoiHelper.RestaurantListCallback() {
                                @Override
                                public void onSuccess(List<RestaurantItem> restaurantItems) {
                                    // The reply, the stored items and the mode flag are all set
                                    // before the prompt is spoken, so an answer can only arrive
                                    // once the flag is on.
                                    MessageHistory.addMessage(new VoiceReply(restaurantItems));
                                    AppConfig.restaurantItems = restaurantItems;
                                    AppConfig.isChoosingRestaurant = true;
                                    TtsSpeaker.getInstance().speak(AppConfig.restaurantPrompt, new TtsSpeaker.SpeakCallback() {
                                        @Override
                                        public void onComplete() {
                                            SpeechRecognizer.getInstance().startListening();
                                            AppConfig.retryCount = 1;
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode) {
                                    // Error code -3 gets the city-specific reply; every other code
                                    // gets the general one, and all are logged.
                                    if (errorCode == -3) {
                                        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，当前城市无法查询到该地点"));
                                    } else {
                                        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，餐馆查询服务出错了"));
                                    }
                                    AppLogger.logError("餐馆查询服务出错，errorCode=%s", errorCode);
                                }
                            });
                            break;
                        case "nearBy": // 处理附近查询
                            // Category to search for, null when data has no poi.
                            String category = dataObject.optString("poi", null);
                            // The results are kept in AppConfig.nearbyItems for selectPoi, and
                            // isChoosingNearby turns the next utterance into a list choice. The search
                            // gets AppConfig.locationCity, the same value sent as location with each
                            // request.
                            LocationPoiHelper.searchPoiByCity(category, AppConfig.locationCity, new LocationPoiHelper.PoiListCallback() {
                                @Override
                                public void onSuccess(List<NearbyItem> nearbyItems) {
                                    AppConfig.nearbyItems = nearbyItems;
                                    // The reply carries both the items and the searched category.
                                    MessageHistory.addMessage(new VoiceReply(nearbyItems, category));
                                    AppConfig.isChoosingNearby = true;
                                    TtsSpeaker.getInstance().speak(AppConfig.nearbyPrompt, new TtsSpeaker.SpeakCallback() {
                                        @Override
                                        public void onComplete() {
                                            SpeechRecognizer.getInstance().startListening();
                                            AppConfig.retryCount = 1;
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode) {
                                    if (errorCode == -3) {
                                        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，当前城市无法查询到该地点"));
                                    } else {
                                        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，附近查询服务出错了"));
                                    }
                                    AppLogger.logError("附近查询服务出错，errorCode=%s", errorCode);
                                }
                            });
                            break;
                        case "contact": // 处理联系人服务
                            // Contact operations use name and tel from data; either may be empty.
                            String contact_name = dataObject.optString("name");
                            String tel = dataObject.optString("tel");
                            switch (dataObject == null ? "unknown" : dataObject.optString("operation", "unknown")) {
                                // add: an existing contact with this name is opened for editing
                                // with tel. Otherwise, or when there is no name, the new-contact
                                // form is filled with name and tel.
                                case "add":
                                    if (!StringUtils.isEmpty(contact_name)) {
                                        // In this class true is passed with a name and false with
                                        // a number.
                                        String contactId = Queries.findContactId(contact_name, true);
                                        if (!StringUtils.isEmpty(contactId)) {
                                            DeviceActions.editContact(contactId, tel);
                                            MessageHistory.addMessage(new VoiceReply(1, "编辑联系人 " + contact_name), true, false, true);
                                            // break leaves the operation switch, so the insert
                                            // below is skipped.
                                            break;
                                        }
                                    }
                                    DeviceActions.insertContact(contact_name, tel);
                                    // trim drops the trailing space when tel is empty: name A with
                                    // no tel gives 新建联系人 A.
                                    MessageHistory.addMessage(new VoiceReply(1, ("新建联系人 " + contact_name + " " + tel).trim()), true, false, true);
                                    break;
                                case "delete":
                                    // delete removes nothing itself: it opens the matching contact
                                    // for the user. tel is tried when present, otherwise the name;
                                    // only one of them is looked up.
                                    if (!StringUtils.isEmpty(contact_name) || !StringUtils.isEmpty(tel)) {
                                        if (!StringUtils.isEmpty(tel)) {
                                            String contactId = Queries.findContactId(tel, false);
                                            if (!StringUtils.isEmpty(contactId)) {
                                                DeviceActions.openContact(contactId);
                                                MessageHistory.addMessage(new VoiceReply(1, ("删除联系人 " + contact_name + " " + tel).trim()), true, false, true);
                                                break;
                                            }
                                        } else {
                                            String contactId = Queries.findContactId(contact_name, true);
                                            if (!StringUtils.isEmpty(contactId)) {
                                                DeviceActions.openContact(contactId);
                                                MessageHistory.addMessage(new VoiceReply(1, ("删除联系人 " + contact_name + " " + tel).trim()), true, false, true);
                                                break;
                                            }
                                        }
                                    }
                                    // Reached by fall-through when no contact matched or both
                                    // fields were empty.
                                    MessageHistory.addMessage(new VoiceReply(1, "未查找到联系人"));
                                    break;
                                case "find_field":
                                    // A number is turned into a name, held in foundName. A name is
                                    // turned into a number, held in foundNumber. Only one direction
                                    // is tried, chosen by whether tel is present.
                                    if (!StringUtils.isEmpty(contact_name) || !StringUtils.isEmpty(tel)) {
                                        if (!StringUtils.isEmpty(tel)) {
                                            String foundName = Queries.getNameByNumber(tel);
                                            if (!StringUtils.isEmpty(foundName)) {
                                                MessageHistory.addMessage(new VoiceReply(1, ("找到联系人 " + foundName + " " + tel).trim()));
                                                break;
                                            }
                                        } else {
                                            String foundNumber = Queries.getNumberByName(contact_name);
                                            if (!StringUtils.isEmpty(foundNumber)) {
                                                MessageHistory.addMessage(new VoiceReply(1, ("找到联系人 " + contact_name + " " + foundNumber).trim()));
                                                break;
                                            }
                                        }
                                    }
                                    // Same fall-through as in delete: no match, or neither field
                                    // given.
                                    MessageHistory.addMessage(new VoiceReply(1, "未查找到联系人"));
                                    break;
                                default:
                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，暂不支持该联系人服务"));
                                    AppLogger.logError("Service error: \"contact\"");
                                    break;
                            }
                            break;
                        case "message": // 处理短信服务
                            // SMS: candidates, recipient name, number and content come from data;
                            // content defaults to an empty string.
                            JSONArray candidates = dataObject.optJSONArray("candidates");
                            String sourceName = dataObject.optString("name");
                            String phoneNumber = dataObject.optString("tel");
                            String contentOfMessage = dataObject.optString("content", "");
                            //根据list判定是否唯一短信
                            if (candidates == null || candidates.equals("") || candidates.length() <= 1) {
                                // The branch above takes no candidate array or at most one entry
                                // as a single recipient; two or more go to the list in the else
                                // branch. Device contacts are searched by name only when the
                                // backend gave no number and no candidate array.
                                if (StringUtils.isEmpty(phoneNumber) && (candidates == null || candidates.equals(""))) {
                                    if (!StringUtils.isEmpty(sourceName)) {
                                        phoneNumber = Queries.getNumberByName(sourceName);
                                    } else {
                                        sourceName = "";
                                    }
                                }
                                // Both a number and content are needed before the confirmation is
                                // asked.
                                if (!StringUtils.isEmpty(phoneNumber) &&
                                        !StringUtils.isEmpty(contentOfMessage)) {
                                    //进行语音验证
                                    final String smsNameCopy = sourceName;
                                    // The permission callback reads these final copies, because
                                    // sourceName and phoneNumber are reassigned above.
                                    final String numberCopy = phoneNumber;
                                    PermissionHelper.requestPermission(Manifest.permission.SEND_SMS, new PermissionHelper.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            // The pending fields and smsPending are set only when
                                            // SEND_SMS is granted; on refusal no confirmation is
                                            // pending.
                                            smsContent = contentOfMessage;
                                            smsName = smsNameCopy;
                                            smsNumber = numberCopy;
                                            AppConfig.isVoiceWakeEnabled = false;
                                            MessageHistory.addMessage(new VoiceReply(1, "发送短信 " + smsNameCopy + ":" + numberCopy
                                                    + "，内容为:" + contentOfMessage + "。是否确认发送？"), true, true, true);

                                            // From here on, the next handleCommand call treats the
                                            // utterance as the answer to this SMS.
                                            smsPending = true;
                                        }

                                        @Override
                                        public void onDenied(int errorCode) {
                                            MessageHistory.addMessage(new VoiceReply(1, "缺少发送短信的权限，请允许权限"));
                                        }
                                    });
                                } else {
                                    // Something is missing. A named contact without a number gets
                                    // the not-found reply; no name leads to a question about the
                                    // recipient, or about both recipient and content when content
                                    // is missing too; a number without content asks for the
                                    // content.
                                    if (StringUtils.isEmpty(phoneNumber)) {
                                        if (!StringUtils.isEmpty(sourceName)) {
                                            MessageHistory.addMessage(new VoiceReply(1, "很抱歉，未查询到联系人" + sourceName));
                                        } else {
                                            if (StringUtils.isEmpty(contentOfMessage) && (candidates == null || candidates.equals(""))) {
                                                MessageHistory.addMessage(new VoiceReply(1, "请问您想发送短信给谁，发送什么内容？"));
                                            } else if (candidates != null && !candidates.equals("")) {
                                            } else {
                                                MessageHistory.addMessage(new VoiceReply(1, "请问您想发送短信给谁？"));
                                            }
                                        }
                                    } else {
                                        MessageHistory.addMessage(new VoiceReply(1, "请问您想发送什么内容？"));
                                    }
                                }


                            } else {
                                //jsonObject添加发送短息,发送数组
                                JSONArray array = new JSONArray();

                                for (int i = 0; i < candidates.length(); i++) {
                                    //将每一个对象添加内容,然后结尾添加
                                    JSONObject candidate = (JSONObject) candidates.opt(i);
                                    // candidates is the array held inside dataObject, so these
                                    // puts change the objects that the list reply below receives.
                                    candidate.put("content", contentOfMessage);
                                    candidate.put("type", "sms");
                                    // An index is stored only when there is no content. Example:
                                    // with empty content the second candidate gets index 1.
                                    if (contentOfMessage.equals(""))
                                        candidate.put("index", i);
                                    array.put(i, candidate);
                                }
                                JSONArray displayList = dataObject.optJSONArray("candidates");
                                JSONObject tempJson = null;
                                List<ItemInfo> menuItems = new ArrayList<>(displayList.length());

                                // The list is offered only while isVoiceWakeEnabled is false,
                                // which here comes from is_dialog_end being false; otherwise the
                                // SMS flow ends with the no-match reply.
                                if (!AppConfig.isVoiceWakeEnabled) {
                                    for (int i = 0; i < displayList.length(); i++) {
                                        tempJson = displayList.optJSONObject(i);
                                        if (tempJson != null) {
                                            menuItems.add(new ItemInfo(tempJson));

                                            // Entries are appended to speechText as in the call
                                            // branch, giving text such as 1,A:123。2,B:456。 after
                                            // the reply text.
                                            speechText += (i + 1) + "," + tempJson.optString("name", "") + ":" + tempJson.optString("num", "") + "。";
                                        }
                                    }
                                    //创建文本显示列表
                                    MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_CANDIDATE_LIST, speechText, dataObject), true, true, false);
                                } else {
                                    MessageHistory.addMessage(new VoiceReply(1, "未匹配到联系人， 退出短信操作"), true, true, false);
                                }
                            }
                            break;

                        case "launch": // 处理启动应用
                            // launch: the keyword is matched against app labels, then the found
                            // package is launched. An empty keyword, no match, or a failed launch
                            // each get an error reply.
                            String packageKeyword = dataObject.optString("keyword");
                            if (StringUtils.isEmpty(packageKeyword)) {
                                MessageHistory.addMessage(new VoiceReply(1, "很抱歉，打开应用服务出错了"));
                                AppLogger.logError("Service error: \"application\"");
                            } else {
                                String packageName = AppLauncher.findPackageByLabel(packageKeyword);
                                if (StringUtils.isEmpty(packageName)) {
                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，没有找到应用 " + packageKeyword));
                                    AppLogger.logError("Service error: \"application\"(no matching application)");
                                } else {
                                    if (AppLauncher.launchPackage(packageName)) {
                                        // The spoken reply is added only after a successful
                                        // launch.
                                        MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                    } else {
                                        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，没有找到应用 " + packageKeyword));
                                        AppLogger.logError("Service error: \"application\"launching failed)");
                                    }
                                }
                            }
                            break;

                        case "alarm": // 处理闹钟服务
                            switch (dataObject == null ? "unknown" : dataObject.optString("operation", "unknown")) {
                                // AlarmClock.EXTRA_LENGTH is in seconds, so the default length of
                                // 300 is five minutes.
                                case "timer":
                                    MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                    DeviceActions.setTimer(dataObject.optInt("length", 300));
                                    break;
                                case "set":
                                    MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                    // A missing hour or minute becomes -1, which setAlarm leaves
                                    // out of the intent.
                                    DeviceActions.setAlarm(dataObject.optInt("hour", -1),
                                            dataObject.optInt("minute", -1), dataObject.optString("repeat_days"));
                                    break;
                                case "cancel":
                                    MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                    // cancel matches by time; before Android 6.0 the alarm list is
                                    // opened instead.
                                    DeviceActions.dismissAlarm(dataObject.optInt("hour", -1),
                                            dataObject.optInt("minute", -1));
                                    break;
                                case "show":
                                    MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                    DeviceActions.showAlarms();
                                    break;
                                default:
                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，闹钟服务出错了"));
                                    AppLogger.logError("Service error: \"alarm\"");
                                    break;
                            }
                            break;

                        case "schedule": // 处理日程表服务
                            // Schedule times are read as long values from time_start and time_end,
                            // -1 when absent.
                            switch (dataObject == null ? "unknown" : dataObject.optString("operation", "unknown")) {
                                case "set":
                                    MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                    // A start time that is missing or not in the future makes
                                    // insertCalendarEvent mark the event all-day.
                                    DeviceActions.insertCalendarEvent(dataObject.optString("content"),
                                            dataObject.optLong("time_start", -1), dataObject.optLong("time_end", -1));
                                    break;
                                case "cancel":
                                    MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                    // cancel opens the matching event, or the calendar at the
                                    // start time, for the user; nothing is deleted here.
                                    DeviceActions.openCalendarRange(dataObject.optLong("time_start", -1),
                                            dataObject.optLong("time_end", -1));
                                    break;
                                case "show":
                                    MessageHistory.addMessage(new VoiceReply(1, speechText), true, false, true);
                                    DeviceActions.openCalendarAtTime(dataObject.optLong("time_start", -1));
                                    break;
                                default:
                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，日程服务出错了"));
                                    AppLogger.logError("Service error: \"schedule\"");
                                    break;
                            }
                            break;


                        case "child": { // 儿童歌曲
                            // getJSONObject throws when slots is missing, so the reply then ends
                            // in the outer catch.
                            JSONObject slots = messageObj.getJSONObject("slots");
                            if (dataObject != null) {
                                // The first song drives the announcement and playback; every song
                                // is copied into a new list with its artist cleaned.
                                JSONArray songArray = dataObject.getJSONArray("song_list");
                                String musicUrl = songArray.getJSONObject(0).optString("musicUrl");
                                String artist = songArray.getJSONObject(0).optString("artist");
                                String songName = songArray.getJSONObject(0).optString("songName");
                                String albumIcon = songArray.getJSONObject(0).optString("albumIcon");
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < songArray.length(); i++) {
                                    JSONObject songJson = new JSONObject();
                                    // The artist is blanked when empty or when it contains
                                    // unknown.
                                    if (!songArray.getJSONObject(i).optString("artist").equals("")
                                            && songArray.getJSONObject(i).optString("artist") != null
                                            && !songArray.getJSONObject(i).optString("artist").contains("unknown")) {
                                        songJson.put("artist", songArray.getJSONObject(i).optString("artist"));
                                    } else {
                                        songJson.put("artist", "");
                                    }
                                    songJson.put("musicUrl", songArray.getJSONObject(i).optString("musicUrl"));
                                    songJson.put("songName", songArray.getJSONObject(i).optString("songName"));
                                    songJson.put("albumIcon", songArray.getJSONObject(i).optString("albumIcon"));
                                    array.put(songJson);
                                }
                                JSONObject childJson = new JSONObject();
                                childJson.put("song_list", array);
                                // The cleaned list is kept in AppConfig.childSongList and shown
                                // with the reply.
                                AppConfig.childSongList = childJson;
                                // The reply is added and playback starts only after the
                                // announcement has been spoken.
                                TtsSpeaker.getInstance().speak("即将为您播放" + slots.optString("album") + "。" + songName,
                                        new TtsSpeaker.SpeakCallback() {
                                    @Override
                                    public void onComplete() {
                                        MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_BAIDU_MUSIC,
                                                "即将为您播放" + slots.optString("album") + "。" + songName,
                                                AppConfig.childSongList), true, true, false, false);
                                        EventBus.getDefault().post(new MusicPlayEvent(musicUrl, artist, songName, albumIcon, false));
                                        // A player that is already active is reset before the new
                                        // URL is played.
                                        if (MusicPlayer.isActive()) {
                                            MusicPlayer.reset();
                                        }
                                        MusicPlayer.play(musicUrl);
                                    }
                                });
                                // This break ends the child case; without data the plain text
                                // reply below is added instead.
                                break;
                            }
                            MessageHistory.addMessage(new VoiceReply(1, speechText));
                            break;
                        }
                        case "music":
                            //判断播放方式
                            JSONObject slots = messageObj.getJSONObject("slots");
                            // slots is required here too. When it names a song, the local library
                            // is searched first, filtered by the first artist in slots when there
                            // is one.
                            if (!slots.optString("song", "").equals("")) {
                                JSONArray artists = slots.optJSONArray("artist");
                                List<LocalSong> localTracks = null;
                                if (artists != null && artists.length() >= 1)
                                    localTracks = MusicPlayer.queryLocalMusic(AppConfig.appContext, slots.optString("song", ""), artists.get(0).toString());
                                else {
                                    localTracks = MusicPlayer.queryLocalMusic(AppConfig.appContext, slots.optString("song", ""), null);
                                }


                                JSONArray array = new JSONArray();
                                // Local matches win; with none, control falls through to the
                                // streamed list in data.
                                if (localTracks.size() >= 1) {

                                    for (int i = 0; i < localTracks.size(); i++) {
                                        //将每一个对象添加内容,然后结尾添加
                                        JSONObject contentJson = new JSONObject();
                                        if (localTracks.get(i).artist == null || localTracks.get(i).artist.equals("") || localTracks.get(i).artist.contains("unknown"))
                                            contentJson.put("artist", "");
                                        else
                                            contentJson.put("artist", localTracks.get(i).artist);

                                        // Local tracks put the file path in musicUrl, so the
                                        // player receives a path rather than a web address.
                                        contentJson.put("musicUrl", localTracks.get(i).path);
                                        contentJson.put("songName", localTracks.get(i).title);
                                        contentJson.put("albumIcon", "");
                                        array.put(contentJson);
                                    }
                                    JSONObject contentJson = new JSONObject();
                                    contentJson.put("song_list", array);
                                    // AppConfig.songListJson holds the local list; text_read is
                                    // added to the same object after it is stored.
                                    AppConfig.songListJson = contentJson;
                                    JSONObject firstTrackJson = array.getJSONObject(0);
                                    String audioUrl = firstTrackJson.optString("musicUrl", "");
                                    String artist = firstTrackJson.optString("artist", "");

                                    String songName = firstTrackJson.optString("songName", "");
                                    contentJson.put("text_read", "即将为您播放" + artist + "的" + songName);
                                    // 刷新歌曲列表
                                    MusicListActivity.loadSongs(AppConfig.songListJson);
                                    // The last MusicPlayEvent argument is true only when more than
                                    // one local track matched; a single match gives false.
                                    int trackCount = localTracks.size();
                                    TtsSpeaker.getInstance().speak("即将为您播放" + artist + "的" + songName, new TtsSpeaker.SpeakCallback() {
                                        @Override
                                        public void onComplete() {
                                            MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_SONG_LIST, "即将为您播放" + artist + "的" + songName, AppConfig.songListJson), true, false, false, false);
                                            // 发送播放事件
                                            EventBus.getDefault().post(new MusicPlayEvent(audioUrl, artist, songName, firstTrackJson.optString("albumIcon", ""), trackCount != 1));
                                            // 启动播放
                                            if (MusicPlayer.isActive()) {
                                                MusicPlayer.reset();
                                            }
                                            // The loading event is posted just before playback
                                            // starts.
                                            EventBus.getDefault().post(new StringPair("MusicLoading", "1"));
                                            MusicPlayer.play(audioUrl);
                                        }
                                    });
                                    // This break leaves the music case, so the streamed list in
                                    // data is not used.
                                    break;

                                }

                            }
                            // Streamed songs come from data.song_list; a missing or empty list
                            // gets the not-found reply.
                            if (dataObject != null) {
                                // 处理正常音频流歌曲播放
                                JSONArray trackArray = dataObject.optJSONArray("song_list");
                                if (trackArray == null || trackArray.length() < 1) {
                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉,暂时找不到这首歌曲，换一个试试吧"));
                                } else {

                                    try {
                                        // 重置播放列表
                                        AppConfig.songListJson = dataObject;
                                        // 保存首项
                                        JSONObject firstTrackJson = trackArray.getJSONObject(0);
                                        String audioUrl = firstTrackJson.optString("musicUrl", "");
                                        // 刷新歌曲列表
                                        MusicListActivity.loadSongs(AppConfig.songListJson);
                                        // Only the first track's URL is checked; when it is empty,
                                        // the not-found reply is given even if later tracks have
                                        // one.
                                        if (audioUrl.equals("")) {
                                            MessageHistory.addMessage(new VoiceReply(1, "很抱歉,暂时找不到这首歌曲，换一个试试吧"));
                                        } else {
                                            // The callback reads speechText and dataObject when
                                            // the announcement finishes.
                                            TtsSpeaker.getInstance().speak(speechText, new TtsSpeaker.SpeakCallback() {
                                                @Override
                                                public void onComplete() {
                                                    MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_SONG_LIST, speechText, dataObject), true, false, false, false);
                                                    // 发送播放事件
                                                    EventBus.getDefault().post(new MusicPlayEvent(audioUrl, firstTrackJson.optString("artist", "unknown"),
                                                            firstTrackJson.optString("songName", "unknown"), firstTrackJson.optString("albumIcon", "unkown"), true));
                                                    // 启动播放
                                                    EventBus.getDefault().post(new StringPair("MusicLoading", "1"));
                                                    MusicPlayer.play(audioUrl);

                                                }
                                            });

                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else {
                                MessageHistory.addMessage(new VoiceReply(1, "很抱歉,暂时找不到这首歌曲，换一个试试吧"));
                            }
                            break;
                        case "FM":
                            // 处理调频服务
                            if (dataObject == null || dataObject.optJSONArray("tracks") == null) {
                                MessageHistory.addMessage(new VoiceReply(1, "很抱歉,暂时找不到这个节目，换一个试试吧"));
                            } else {
                                // 更新和刷新列表
                                AppConfig.fmListJson = dataObject;
                                // 刷新节目列表
                                FMListActivity.loadTracks(AppConfig.fmListJson);

                                // With reply text, the first programme plays after the reply
                                // through the callback form of addMessage; with empty text,
                                // playback starts at once.
                                if (!speechText.equals("")) {
                                    // 播报完成后播放首个节目
                                    MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_AUDIO, speechText, dataObject), new TtsSpeaker.SpeakCallback() {
                                        @Override
                                        public void onComplete() {
                                            JSONArray trackList = dataObject.optJSONArray("tracks");
                                            // Inside the callback, tracks is read again; the first
                                            // entry's play_url_64 is used, with data's own
                                            // play_url_64 as the second choice.
                                            if (trackList != null && trackList.length() >= 1) {
                                                try {
                                                    trackList.getJSONObject(0).optString("play_url_64", "");
                                                    EventBus.getDefault().post(new MusicPlayEvent(trackList.getJSONObject(0).optString("play_url_64", ""), "",
                                                            "【" + trackList.getJSONObject(0).optString("album_title", "unknown") + "】" +
                                                                    trackList.getJSONObject(0).optString("track_title", "unknown"),
                                                            trackList.getJSONObject(0).optString("cover_url_large", "unkown"), true));
                                                    // FmLoading is posted before play, like MusicLoading
                                                    // in the music branch.
                                                    EventBus.getDefault().post(new StringPair("FmLoading", "1"));
                                                    MusicPlayer.play(trackList.getJSONObject(0).optString("play_url_64", ""));
                                                } catch (JSONException ex) {
                                                    ex.printStackTrace();
                                                }
                                            } else if (!dataObject.optString("play_url_64", "").equals("")) {
                                                EventBus.getDefault().post(new MusicPlayEvent(dataObject.optString("play_url_64", ""), "",
                                                        "【" + dataObject.optString("album_title", "unknown") + "】" + dataObject.optString("track_title", "unknown"),
                                                        dataObject.optString("cover_url_large", "unkown")));
                                                MusicPlayer.play(dataObject.optString("play_url_64", ""));
                                            } else {
                                                MessageHistory.addMessage(new VoiceReply(1, "很抱歉,暂时找不到这个节目，换一个试试吧"));
                                            }
                                        }
                                    });
                                } else {
                                    // Silent path: no announcement comes before playback.
                                    JSONArray trackArray = dataObject.optJSONArray("tracks");
                                    if (trackArray == null || trackArray.length() < 1) {
                                        // No tracks: data itself may carry play_url_64, which is
                                        // then played directly.
                                        if (!dataObject.optString("play_url_64", "").equals("")) {
                                            MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_AUDIO, speechText, dataObject), true, false, false, false);
                                            // 发送播放事件
                                            EventBus.getDefault().post(new MusicPlayEvent(dataObject.optString("play_url_64", ""), "",
                                                    "【" + dataObject.optString("album_title", "unknown") + "】" + dataObject.optString("track_title", "unknown"),
                                                    dataObject.optString("cover_url_large", "unkown")));
                                            // 启动播放
                                            MusicPlayer.play(dataObject.optString("play_url_64", ""));
                                        } else {
                                            MessageHistory.addMessage(new VoiceReply(1, "很抱歉,暂时找不到这个节目，换一个试试吧"));
                                        }
                                    } else {
                                        try {
                                            // 保存首项
                                            JSONObject firstTrackJson = trackArray.getJSONObject(0);
                                            String audioUrl = firstTrackJson.optString("play_url_64", "");
                                            // The first track's play_url_64 must be present;
                                            // otherwise the not-found reply is given.
                                            if (!audioUrl.equals("")) {
                                                MessageHistory.addMessage(new VoiceReply(VoiceReply.TYPE_AUDIO, speechText, dataObject), true, false, false, false);
                                                // 发送播放事件
                                                EventBus.getDefault().post(new MusicPlayEvent(audioUrl, "",
                                                        "【" + trackArray.getJSONObject(0).optString("album_title", "unknown") + "】" +
                                                                trackArray.getJSONObject(0).optString("track_title", "unknown"),
                                                        trackArray.getJSONObject(0).optString("cover_url_large", "unkown"), true));
                                                // 启动播放
                                                EventBus.getDefault().post(new StringPair("FmLoading", "1"));
                                                MusicPlayer.play(trackArray.getJSONObject(0).optString("play_url_64", ""));
                                            } else {
                                                MessageHistory.addMessage(new VoiceReply(1, "很抱歉,暂时找不到这个节目，换一个试试吧"));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                }

                            }
                            break;

                        case "dialogue":    // the "type" of the service
                            // Player commands. An operation not listed here gets no reply at all.
                            switch (dataObject == null ? "unknown" : dataObject.optString("operation", "unknown")) {
                                case "pause":
                                    // pause needs a loaded player that is playing;
                                    // autoResumeDisabled is set before pausing.
                                    if (AppConfig.isPlayerLoaded && MusicPlayer.isPlaying()) {
                                        MusicPlayer.autoResumeDisabled = true;
                                        MusicPlayer.pause();
                                        MessageHistory.addMessage(new VoiceReply(1, "暂停播放"));
                                    } else
                                        MessageHistory.addMessage(new VoiceReply(1, "已经暂停了"));
                                    break;
                                case "stop":
                                    if (AppConfig.isPlayerLoaded) {
                                        // stop is posted as a MediaStop label for its listeners
                                        // instead of calling the player here.
                                        EventBus.getDefault().post(new Label("MediaStop"));
                                        MessageHistory.addMessage(new VoiceReply(1, "停止播放"));
                                    } else
                                        MessageHistory.addMessage(new VoiceReply(1, "已经停止了"));
                                    break;
                                case "continue":
                                    // continue only clears autoResumeDisabled here; this branch
                                    // makes no play call.
                                    if (AppConfig.isPlayerLoaded) {
                                        MessageHistory.addMessage(new VoiceReply(1, "继续播放"));
                                        MusicPlayer.autoResumeDisabled = false;
                                    } else
                                        MessageHistory.addMessage(new VoiceReply(1, "当前没有正在播放的音频"));
                                    break;
                                case "repeat":
                                    if (AppConfig.isPlayerLoaded) {
                                        // replay runs after the reply, through the callback form
                                        // of addMessage.
                                        MessageHistory.addMessage(new VoiceReply(1, "重新播放"), new TtsSpeaker.SpeakCallback() {
                                            @Override
                                            public void onComplete() {
                                                MusicPlayer.replay();
                                            }
                                        });
                                    } else
                                        MessageHistory.addMessage(new VoiceReply(1, "当前没有正在播放的音频"));
                                    break;
                                case "next":
                                    if (AppConfig.isPlayerLoaded) {
                                        // next and pre change the track first and then add the
                                        // reply.
                                        MusicPlayer.playNext();
                                        MessageHistory.addMessage(new VoiceReply(1, "播放下一首"));
                                    } else
                                        MessageHistory.addMessage(new VoiceReply(1, "当前没有正在播放的音频"));
                                    break;
                                case "pre":
                                    if (AppConfig.isPlayerLoaded) {
                                        MusicPlayer.playPrevious();
                                        MessageHistory.addMessage(new VoiceReply(1, "播放上一首"));
                                    } else
                                        MessageHistory.addMessage(new VoiceReply(1, "当前没有正在播放的音频"));
                                    break;
                            }
                            break;
                        // option names the setting and value the requested change; a missing
                        // option is an empty string and takes the default reply.
                        case "settings":
                            // 系统设置
                            switch (dataObject.optString("option")) {    // “option”字段，即系统设置的类型
                                case "bluetooth":
                                    DeviceActions.setBluetooth(dataObject.optString("value"));
                                    MessageHistory.addMessage(new VoiceReply(1, speechText));
                                    break;
                                case "network":
                                    String command = dataObject.optString("value");
                                    // Mobile data on or off is not switched; the user is told to
                                    // do it by hand. Other values, such as check, go to
                                    // setMobileNetwork.
                                    if (command.equals("on") || command.equals("off")) {
                                        String action = command.equals("on") ? "开启" : "关闭";
                                        MessageHistory.addMessage(new VoiceReply(1, "由于android系统安全机制，无法自动" + action + "移动网络，请手动" + action));
                                    } else {
                                        DeviceActions.setMobileNetwork(dataObject.optString("value"));
                                        MessageHistory.addMessage(new VoiceReply(1, speechText));
                                    }
                                    break;
                                case "airplane_mode":
                                    String commandFlight = dataObject.optString("value");
                                    // Any value other than on is worded as turning it off, so off,
                                    // check or an empty value all give the 关闭 wording.
                                    String actionFlight = commandFlight.equals("on") ? "开启" : "关闭";
                                    MessageHistory.addMessage(new VoiceReply(1, "由于android系统安全机制，无法自动" + actionFlight + "飞行模式，请手动" + actionFlight));
                                    break;
                                case "wifi":
                                    DeviceActions.setWifi(dataObject.optString("value"));
                                    MessageHistory.addMessage(new VoiceReply(1, speechText));
                                    break;
                                case "volume":
                                    DeviceActions.setVolumeMode(dataObject.optString("value"));
                                    MessageHistory.addMessage(new VoiceReply(1, speechText));
                                    break;
                                case "brightness":
                                    // Brightness goes through setBrightnessChecked, which may open
                                    // the write-settings screen instead of changing anything; the
                                    // reply is added either way.
                                    setBrightnessChecked(dataObject.optString("value"));
                                    MessageHistory.addMessage(new VoiceReply(1, speechText));
                                    break;
                                default:
                                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，系统设置服务出错了"));
                                    AppLogger.logError("Service error: \"application\" system settings failed)");
                                    break;
                            }
                            break;
                        default:
                            MessageHistory.addMessage(new VoiceReply(1, "很抱歉，这个问题目前我还不会"));
                            AppLogger.logError("Unsupported SERVICE: \"%s\"", serviceType);
                            break;
                    }

                    break;

                default:
                    // Any result_code other than 1 ends here; the backend's text_read is logged,
                    // not spoken.
                    MessageHistory.addMessage(new VoiceReply(1, "很抱歉，我好像短路了一下"));
                    AppLogger.logError("ReturnCode is ERROR! message: %s", messageObj.optString("text_read"));
                    break;
            }
        } catch (Exception ex) {
            // Exceptions thrown while this method runs end here; exceptions inside the
            // asynchronous callbacks started above are not caught by this block.
            MessageHistory.addMessage(new VoiceReply(1, "很抱歉，我好像短路了一下"));
            AppLogger.logError("Exceptions happens when handling response! Exception: %s", ex.toString());
        }
    }

    //按序号选择餐馆并导航
    private static void selectRestaurant(int select) {
        // This picks from AppConfig.restaurantItems, which the restaurant search fills. The bounds and
        // retry rules are the same as in selectRoute, and leaving the list clears isChoosingRestaurant.
        if (select < AppConfig.restaurantItems.size() && AppConfig.restaurantItems.get(select) != null) {
            RestaurantItem restaurant = AppConfig.restaurantItems.get(select);
            // As in selectPoi, navigation starts with only the destination.
            MapNavigationActivity.start(AppConfig.appContext, restaurant.getName(), restaurant.getLatitude(), restaurant.getLongitude());
            EventBus.getDefault().post(new Label("NaviFinish"));
            AppConfig.isChoosingRestaurant = false;
            answerAttempt = 1;
        } else {
            if (SpeechRecognizer.getInstance().isListening()) {
                SpeechRecognizer.getInstance().stopListening();
            }
            if (answerAttempt >= 2) {
                MessageHistory.addMessage(new VoiceReply(1, "选择错误,退出搜索"));
                EventBus.getDefault().post(new Label("NaviFinish"));
                answerAttempt = 1;
                AppConfig.isChoosingRestaurant = false;
            } else {
                MessageHistory.addMessage(new VoiceReply(1, "选择错误,请选择列表内的序号，比如:第一个"));
                answerAttempt++;
                AppConfig.isVoiceWakeEnabled = false;
            }
        }
    }

    /*用于亮度设置,安卓6.0以上需要动态授权权限*/
    private static void setBrightnessChecked(String value) {
        // From Android 6.0 on, writing system settings needs the user's grant, which
        // Settings.System.canWrite reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(AppConfig.appContext)) {    //已授予权限
                DeviceActions.setBrightness(value);

            } else {    //未授权，进行授权
                // Without the grant, brightness is left unchanged: the settings screen for this
                // package opens, and the user must ask again afterwards.
                MessageHistory.addMessage(new VoiceReply(1, "请允许修改系统设置权限"));
                Uri selfPackageUri = Uri.parse("package:" + AppConfig.appContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                AppLauncher.startIntent(intent);
            }
        } else {
            DeviceActions.setBrightness(value);
        }

    }

    /**
     * Static helpers that turn a decided action into an Android intent or a system-service call.
     * Most report a failed AppLauncher.startIntent by posting a TextState message on the event
     * bus.
     */
    public static class DeviceActions {
        /**
         * Created and registered on the application context by the first sendSms call; later calls
         * find it set and skip registration.
         */
        private static BroadcastReceiver smsSentReceiver;

        public static void openCallLog() {
            // Opens the call log with ACTION_VIEW; a failed start is not reported.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(CallLog.Calls.CONTENT_URI);
            AppLauncher.startIntent(intent);
        }

        public static void setTimer(int length) {
            // ACTION_SET_TIMER exists from Android 4.4; older versions only open the alarm app,
            // without the length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(AlarmClock.ACTION_SET_TIMER);
                intent.putExtra(AlarmClock.EXTRA_LENGTH, length);
                if (!AppLauncher.startIntent(intent))
                    EventBus.getDefault().post(TextState.configure("您没有安装闹钟应用"));
            } else {
                openAlarmApp();
            }
        }


        //取消闹钟,可按时间匹配
        public static void dismissAlarm(int hour, int minute) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
                // ALARM_SEARCH_MODE_TIME matches alarms by hour and minute. Values outside 0–23
                // and 0–59, such as the -1 default, are left out.
                intent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_TIME);
                if (hour >= 0 && hour < 24) {
                    intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
                }
                if (minute >= 0 && minute < 60) {
                    intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
                }
                if (!AppLauncher.startIntent(intent))
                    EventBus.getDefault().post(TextState.configure("您没有安装闹钟应用"));
            } else {
                showAlarms();
            }
        }

        //设置闹钟
        public static void setAlarm(int hour, int minute, String dayString) {
            // Builds one ACTION_SET_ALARM intent. An out-of-range hour or minute, for example -1
            // or 24, is left out.
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Vibration is requested on Android 4.4 and later.
                intent.putExtra(AlarmClock.EXTRA_VIBRATE, true);
            }
            //检测时间合法性
            if (hour >= 0 && hour < 24) {
                intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
            }
            if (minute >= 0 && minute < 60) {
                intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // EXTRA_DAYS holds Calendar day constants, 1 for Sunday through 7 for Saturday, so
                // "every weekend" is 1 and 7. Other "every X" strings drop the six characters
                // "every " before the lookup. A result of -1 means the day was not recognised, and
                // no repeat days are set. An empty dayString also sets none.
                switch (dayString) {//重复规则
                    case "every day":
                        intent.putExtra(AlarmClock.EXTRA_DAYS, new ArrayList<Integer>() {{
                            add(1);
                            add(2);
                            add(3);
                            add(4);
                            add(5);
                            add(6);
                            add(7);
                        }});
                        break;
                    case "every weekend":
                        intent.putExtra(AlarmClock.EXTRA_DAYS, new ArrayList<Integer>() {{
                            add(1);
                            add(7);
                        }});
                        break;
                    default:
                        if (dayString.startsWith("every")) {
                            int day = DateUtils.weekdayToNumber(dayString.substring(6));
                            if (day != -1) {
                                intent.putExtra(AlarmClock.EXTRA_DAYS, new ArrayList<Integer>() {{
                                    add(day);
                                }});
                            }
                        }
                        break;
                }
            }
            // The intent is started even when no hour, minute or days were attached.
            if (!AppLauncher.startIntent(intent))
                EventBus.getDefault().post(TextState.configure("您没有安装闹钟应用"));
        }

        public static void openCalendarAtTime(long beginTime) {
            // A negative time, such as the -1 default, means now.
            beginTime = beginTime < 0 ? System.currentTimeMillis() : beginTime;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The calendar time URI takes milliseconds since the epoch.
            intent.setData(Uri.parse("content://com.android.calendar/time/" + beginTime));
            if (!AppLauncher.startIntent(intent))
                EventBus.getDefault().post(TextState.configure("您没有安装日历应用"));
        }

        public static void openCalendarRange(long beginTime, long endTime) {
            // 查找特定事件并打开
            String eventId = Queries.findEventId(beginTime, endTime);
            // A matching event in the range opens that event; with none, the calendar opens at
            // beginTime.
            if (StringUtils.isEmpty(eventId)) {
                openCalendarAtTime(beginTime);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, eventId));
                if (!AppLauncher.startIntent(intent))
                    EventBus.getDefault().post(TextState.configure("您没有安装日历应用"));
            }
        }

        public static void openContact(String contactId) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the contact's own page; any change is left to the user.
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
            if (!AppLauncher.startIntent(intent))
                EventBus.getDefault().post(TextState.configure("您没有安装联系人应用"));
        }

        public static void insertCalendarEvent(String content, long beginTime, long endTime) {
            // Opens the calendar's new-event form prefilled; nothing is saved until the user saves
            // it.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(CalendarContract.Events.CONTENT_URI);
            if (!StringUtils.isEmpty(content)) {
                intent.putExtra(CalendarContract.Events.TITLE, content);
            }
            long current = System.currentTimeMillis();
            // A begin time in the future is used as given; otherwise, for example the -1 default
            // or a past time, the event is marked all-day.
            if (beginTime > current) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
            } else {
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            }
            // The end time is sent only when it is in the future.
            if (endTime > current) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            }

            if (!AppLauncher.startIntent(intent))
                EventBus.getDefault().post(TextState.configure("您没有安装日历应用"));
        }

        public static void makePhoneCall(String phoneNumber, String phoneName) {
            // Placing a call needs CALL_PHONE. The request is asynchronous, and the call happens
            // in the grant callback.
            PermissionHelper.requestPermission(Manifest.permission.CALL_PHONE, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // ACTION_CALL dials directly, without the dialer's confirmation screen.
                    final Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    // With several phone accounts, AppConfig.firstSim picks account 0, otherwise
                    // account 1; the extra is attached only on Android 6.0 or later.
                    if (PhoneAccounts.hasMultipleAccounts() && PhoneAccounts.getCallAccounts() != null) {
                        if (AppConfig.firstSim) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", PhoneAccounts.getCallAccounts().get(0));
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", PhoneAccounts.getCallAccounts().get(1));
                        }
                    }
                    // Active or playing music is paused and AppConfig.isInCall is set before
                    // dialing.
                    if (MusicPlayer.isActive() || MusicPlayer.isPlaying()) {
                        MusicPlayer.pause();
                        AppConfig.isInCall = true;
                    }
                    // 播报后再拨号
                    MessageHistory.addMessage(new VoiceReply(1, ("拨打电话 " + phoneName + " " + phoneNumber).trim())
                            , new TtsSpeaker.SpeakCallback() {
                                @Override
                                public void onComplete() {
                                    if (!AppLauncher.startIntent(intent))
                                        EventBus.getDefault().post(TextState.configure("您没有安装打电话的应用"));
                                }
                            });
                }

                @Override
                public void onDenied(int errorCode) {
                    MessageHistory.addMessage(new VoiceReply(1, "缺少拨打电话的权限，请允许权限"));
                }
            });
        }


        public static void sendSms(String smsName, String phoneNumber, String content) {
            // SENT_SMS_ACTION names the broadcast that reports each part's sending result to the
            // receiver below.
            String SENT_SMS_ACTION = "SENT_SMS_ACTION";
            final Intent intent = new Intent(SENT_SMS_ACTION);
            // The phone account is chosen by the same rule as in makePhoneCall and attached to the
            // sent-result intent.
            if (PhoneAccounts.hasMultipleAccounts() && PhoneAccounts.getCallAccounts() != null) {
                if (AppConfig.firstSim) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", PhoneAccounts.getCallAccounts().get(0));
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", PhoneAccounts.getCallAccounts().get(1));
                }
            }
            // Request code 0 and no flags; every part of every message shares this PendingIntent.
            PendingIntent sentPI = PendingIntent.getBroadcast(AppConfig.appContext, 0, intent, 0);

            // The receiver is registered once, with a filter on SENT_SMS_ACTION, and stays
            // registered.
            if (smsSentReceiver == null) AppConfig.appContext.registerReceiver(smsSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // One toast per reported part: success, or failure for the three listed error
                    // codes; other codes show nothing.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(AppConfig.appContext, "短信发送成功", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            // 发送失败：一般性故障
                            Toast.makeText(AppConfig.appContext, "短信发送失败", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            // 发送失败：无线广播被关闭
                            Toast.makeText(AppConfig.appContext, "短信发送失败", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            // 发送失败：无PDU
                            Toast.makeText(AppConfig.appContext, "短信发送失败", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }, new IntentFilter(SENT_SMS_ACTION));
            // 长短信拆分后逐条发送
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits content that does not fit in one SMS. Each part is sent with
            // the shared sent-result intent and no delivery-report intent.
            ArrayList<String> divideSmsList = smsManager.divideMessage(content);


            for (String msgText : divideSmsList) {
                smsManager.sendTextMessage(phoneNumber, null, msgText, sentPI, null);
            }

        }

        public static void insertContact(String contactName, String contactNumber) {
            // Opens the contact editor prefilled with name and number; nothing is saved until the
            // user saves.
            final Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactNumber);
            if (!AppLauncher.startIntent(intent))
                EventBus.getDefault().post(TextState.configure("您没有安装联系人应用"));
        }

        public static void showAlarms() {
            // ACTION_SHOW_ALARMS exists from Android 4.4; older versions open the alarm app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                if (!AppLauncher.startIntent(intent))
                    EventBus.getDefault().post(TextState.configure("您没有安装闹钟应用"));
            } else {
                openAlarmApp();
            }
        }

        public static void setVolumeMode(String volumeMode) {
            // on and off change the ringer mode; up and down step the music stream by one level
            // with the system volume UI shown; check opens sound settings.
            switch (volumeMode) {
                case "on": {
                    AudioManager audioManager = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
                    // "off" switches to vibrate, not silent.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                }
                case "off": {
                    AudioManager audioManager = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                }
                case "up":
                    AudioManager audioManager = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                case "down":
                    // This reuses the audioManager declared in the up case, because all cases of a
                    // switch share one scope; only the assignment runs here.
                    audioManager = (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;
                case "check":
                    AppLauncher.startIntent(new Intent(Settings.ACTION_SOUND_SETTINGS));
                    break;
                default:
                    EventBus.getDefault().post(TextState.configure("不支持的系统设置！value=" + volumeMode));
                    AppLogger.logError("不支持的系统设置！value=%s", volumeMode);
                    break;
            }

        }

        public static void setBrightness(String brightMode) {
            // Brightness moves in steps of 35 on the 0–255 scale. Up from 240 would reach 275, so
            // it is set to 255 and a maximum notice is posted; down from 20 would reach -15, so it
            // is set to 0.
            switch (brightMode) {
                case "up":
                    // Manual brightness mode is set first, because the SCREEN_BRIGHTNESS value
                    // applies in manual mode.
                    Settings.System.putInt(AppConfig.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // A missing brightness setting is read as 100.
                    int currentBright = Settings.System.getInt(AppConfig.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
                    int newBright = 255;
                    if (currentBright + 35 > 255)
                        EventBus.getDefault().post(TextState.configure("已达到最大亮度"));
                    else
                        newBright = currentBright + 35;
                    Settings.System.putInt(AppConfig.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newBright);
                    break;
                case "down":
                    Settings.System.putInt(AppConfig.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    int currentBright1 = Settings.System.getInt(AppConfig.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
                    int newBright1 = 0;
                    if (currentBright1 - 35 < 0)
                        EventBus.getDefault().post(TextState.configure("已达到最低亮度"));
                    else
                        newBright1 = currentBright1 - 35;
                    Settings.System.putInt(AppConfig.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newBright1);
                    break;
                case "check":

                    AppLauncher.startIntent(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
                    break;
                default:
                    EventBus.getDefault().post(TextState.configure("不支持的系统设置！value=" + brightMode));
                    AppLogger.logError("不支持的系统设置！value=%s", brightMode);
                    break;
            }

        }

        public static void editContact(String contactId, String phoneNumber) {
            // Opens the existing contact in the editor with the phone number prefilled.
            final Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            if (!AppLauncher.startIntent(intent))
                EventBus.getDefault().post(TextState.configure("您没有安装联系人应用"));
        }

        private static void openAlarmApp() {
            // ACTION_SET_ALARM with no extras is used to open the alarm app.
            final Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            if (!AppLauncher.startIntent(intent))
                EventBus.getDefault().post(TextState.configure("您没有安装闹钟应用"));
        }

        public static void setBluetooth(String bluetoothState) {
            // A null default adapter means the device has no Bluetooth; enable and disable return
            // before the state has changed.
            switch (bluetoothState) {
                case "on":
                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (btAdapter != null) {
                        btAdapter.enable();
                    } else
                        EventBus.getDefault().post(TextState.configure("您的手机不支持蓝牙功能！"));
                    break;
                case "off":
                    // Reuses btAdapter declared in the on case, as all switch cases share one
                    // scope.
                    btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (btAdapter != null) {
                        btAdapter.disable();
                    } else
                        EventBus.getDefault().post(TextState.configure("您的手机不支持蓝牙功能！"));
                    break;

                case "check":
                    AppLauncher.startIntent(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    break;
                default:
                    EventBus.getDefault().post(TextState.configure("不支持的系统设置！value=" + bluetoothState));
                    AppLogger.logError("不支持的系统设置！value=%s", bluetoothState);
                    break;
            }

        }

        public static void setWifi(String wifiState) {
            switch (wifiState) {
                case "on":
                    // A null WifiManager is reported to the user as missing Wi-Fi support.
                    WifiManager wifiManager = (WifiManager) AppConfig.appContext.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null)
                        wifiManager.setWifiEnabled(true); // turn on
                    else
                        EventBus.getDefault().post(TextState.configure("您的手机不支持Wifi功能！"));
                    break;
                case "off":
                    // Reuses wifiManager declared in the on case, as all switch cases share one
                    // scope.
                    wifiManager = (WifiManager) AppConfig.appContext.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null)
                        wifiManager.setWifiEnabled(false); // turn off
                    else
                        EventBus.getDefault().post(TextState.configure("您的手机不支持Wifi功能！"));
                    break;

                case "check":
                    AppLauncher.startIntent(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
                default:
                    EventBus.getDefault().post(TextState.configure("不支持的系统设置！value=" + wifiState));
                    AppLogger.logError("不支持的系统设置！value=%s", wifiState);
                    break;
            }
        }

        public static void setMobileNetwork(String networkState) {
            // Only check is handled, by opening the wireless settings. handleResponse answers on
            // and off itself before calling here, so other values get the unsupported notice.
            switch (networkState) {
                case "check":
                    AppLauncher.startIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    break;
                default:
                    EventBus.getDefault().post(TextState.configure("不支持的系统设置！value=" + networkState));
                    AppLogger.logError("不支持的系统设置！value=%s", networkState);
                    break;
            }
        }
    }
}
