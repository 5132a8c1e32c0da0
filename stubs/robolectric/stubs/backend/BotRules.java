// Stand-in for the bot backend's understanding of a sentence (AppConfig.mainUrl, served by
// BackendServer): plain keyword rules place the sentence in one of the jobs VoiceCommandHandler
// .handleResponse acts on and answer in the JSON it reads. Values come from the sentence, from the
// data files in stubs/data/backend/ and from the contacts and app labels the app uploaded.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BotRules {

    private static final String NUM = "[0-9零〇一二两三四五六七八九十百千]+";
    private static final Pattern TIME = Pattern.compile("(凌晨|早上|早晨|上午|中午|下午|傍晚|晚上|夜里)?(" + NUM + ")[点时:：](半|一刻|三刻|(" + NUM + ")分?)?");
    private static final Pattern DURATION = Pattern.compile("(" + NUM + "|半)个?(半)?(小时|钟头|分钟|分|秒钟|秒)");
    private static final Pattern DATE = Pattern.compile("今天|明天|后天|大后天|今晚|明晚|(下个?|这个?|本)?(?:周|星期|礼拜)([一二三四五六日天])|(" + NUM + ")月(" + NUM + ")[日号]|(" + NUM + ")[日号]");
    private static final String WEEKDAYS = "日一二三四五六";
    private static final String[] ENGLISH_DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private static final Pattern FOOD = Pattern.compile("餐厅|饭店|餐馆|饭馆|菜馆|馆子|酒楼|美食|吃的|小吃|火锅|烧烤|自助餐|快餐|面馆|川菜|湘菜|粤菜|鲁菜|东北菜|西餐|日料|料理|海鲜|吃饭");
    private static final Pattern NEAR = Pattern.compile("附近|周边|周围|旁边|最近的|就近");

    private static final Map<String, Object> dataFiles = new HashMap<>();
    /** What a device's next sentence answers: a candidate list, the SMS content or whom to call. */
    private static final Map<String, JSONObject> pending = new HashMap<>();

    /** A data file, parsed once: an array, or an object (the weather by city). */
    private static synchronized Object parsed(String name) {
        return dataFiles.computeIfAbsent(name, n -> {
            try {
                return new JSONTokener(BackendServer.readData(n)).nextValue();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static JSONArray data(String name) {
        return (JSONArray) parsed(name);
    }

    /** The reply to one bot request {device_id, message, location, app_key, special_tag}. */
    static JSONObject answer(JSONObject request) throws JSONException {
        String device = request.optString("device_id");
        String s = request.optString("message").trim().replaceAll("[。？！?!，,.、~～\\s]+$", "")
                .replaceFirst("^(请(?!问)|帮我|麻烦你|麻烦)", "");
        String here = cityName(request.optString("location"));
        JSONObject waiting;
        synchronized (BotRules.class) {
            waiting = pending.remove(device);
        }
        JSONObject r = waiting == null ? null : follow(waiting, device, s);
        if (r == null) r = message(device, s);
        if (r == null) r = call(device, s);
        if (r == null) r = callHistory(s);
        if (r == null) r = dialogue(s);
        if (r == null) r = fmChannel(s);
        if (r == null) r = settings(s);
        if (r == null) r = contact(s);
        if (r == null) r = alarm(s);
        if (r == null) r = schedule(s, false);
        if (r == null) r = navigation(s, here);
        if (r == null) r = traffic(s);
        if (r == null) r = restaurant(s, here);
        if (r == null) r = nearBy(s);
        if (r == null) r = position(s, here);
        if (r == null) r = weather(s, here);
        if (r == null) r = news(s);
        if (r == null) r = finance(s);
        if (r == null) r = cookbook(s);
        if (r == null) r = child(s);
        if (r == null) r = fmProgramme(s);
        if (r == null) r = web(s);
        if (r == null) r = launch(device, s);
        if (r == null) r = music(s);
        if (r == null) r = schedule(s, true);
        if (r == null) r = chat(s);
        return r;
    }

    private static JSONObject reply(String type, String service, String operation, String text, JSONObject data) throws JSONException {
        JSONObject r = new JSONObject().put("result_code", 1).put("type", type).put("service", service)
                .put("operation", operation).put("text_read", text).put("is_dialog_end", true);
        return data == null ? r : r.put("data", data);
    }

    private static void await(String device, JSONObject state) {
        synchronized (BotRules.class) {
            pending.put(device, state);
        }
    }

    /** The answer to a question asked by the previous reply, or null when the sentence is another request. */
    private static JSONObject follow(JSONObject state, String device, String s) throws JSONException {
        String kind = state.optString("kind");
        if (s.matches("(取消|算了|不用了|不发了|不打了)")) {
            return reply("chat", "CHAT", "cancel", "好的，已取消", null);
        }
        if (kind.equals("candidates")) {
            Matcher m = Pattern.compile("^第?(" + NUM + ")个?$").matcher(s);
            JSONArray list = state.getJSONArray("candidates");
            int n = m.matches() ? number(m.group(1)) : 0;
            if (n < 1 || n > list.length()) {
                return null;
            }
            JSONObject chosen = list.getJSONObject(n - 1);
            if (state.optBoolean("sms")) {
                return sms(device, chosen.optString("name"), chosen.optString("num"), state.optString("content"));
            }
            return reply("call", "TELEPHONE", "call", "拨打" + chosen.optString("name"), new JSONObject()
                    .put("operation", "call").put("name", chosen.optString("name"))
                    .put("originalName", chosen.optString("name")).put("tel", chosen.optString("num")));
        }
        if (kind.equals("content")) {
            return sms(device, state.optString("name"), state.optString("tel"), s);
        }
        if (kind.equals("callee")) {
            return callName(device, s);
        }
        return null;
    }

    // ---- playback control and phone settings ----

    private static JSONObject dialogue(String s) throws JSONException {
        String op = null;
        if (s.matches("(暂停|暂停播放|暂停一下|暂停音乐|停一下|先暂停)")) op = "pause";
        else if (s.matches("(停止|停止播放|停止音乐|关闭音乐|别放了|别唱了|不听了|不要放了)")) op = "stop";
        else if (s.matches("(继续|继续播放|接着放|接着播放|接着听|恢复播放)")) op = "continue";
        else if (s.matches(".*(重新播放|重播|从头播放|再放一遍|再听一遍).*")) op = "repeat";
        else if (s.matches(".*(下一首|下一曲|下一集|换一首|换首歌|切歌).*") || s.matches("(播放)?下一个")) op = "next";
        else if (s.matches(".*(上一首|上一曲|上一集).*") || s.matches("(播放)?上一个")) op = "pre";
        if (op == null) {
            return null;
        }
        return reply("dialogue", "MUSIC", op, s, new JSONObject().put("operation", op));
    }

    private static JSONObject settings(String s) throws JSONException {
        String option;
        String name;
        if (s.contains("飞行模式")) { option = "airplane_mode"; name = "飞行模式"; }
        else if (s.matches("(?i).*(wifi|wi-fi|wlan|无线网).*")) { option = "wifi"; name = "WiFi"; }
        else if (s.contains("蓝牙")) { option = "bluetooth"; name = "蓝牙"; }
        else if (s.matches(".*(移动网络|数据网络|移动数据|数据流量|流量|网络).*")) { option = "network"; name = "移动网络"; }
        else if (s.matches(".*(音量|声音|静音).*")) { option = "volume"; name = "音量"; }
        else if (s.matches(".*(亮度|屏幕).*")) { option = "brightness"; name = "亮度"; }
        else return null;
        String value;
        if (s.matches(".*(调大|调高|增大|加大|大一点|大点|大些|高一点|高点|提高|增加|调亮|亮一点|亮一些|亮点|太小|太暗).*")) value = "up";
        else if (s.matches(".*(调小|调低|减小|降低|小一点|小点|小些|低一点|低点|调暗|暗一点|暗一些|暗点|太大|太亮|太吵).*")) value = "down";
        else if (s.matches(".*(查看|看看|看一下|检查|设置|状态).*")) value = "check";
        else if (s.contains("取消静音")) value = "on";
        else if (s.matches(".*(关闭|关掉|关上|禁用|断开|关|静音).*")) value = "off";
        else if (s.matches(".*(打开|开启|启用|连接|开).*")) value = "on";
        else return null;
        String text;
        switch (value) {
            case "up": text = "已为您调高" + name; break;
            case "down": text = "已为您调低" + name; break;
            case "check": text = "为您打开" + name + "设置"; break;
            default:
                if (option.equals("volume")) text = value.equals("on") ? "已为您取消静音" : "已为您开启静音";
                else text = (value.equals("on") ? "已为您打开" : "已为您关闭") + name;
        }
        return reply("settings", "APPLICATION", option, text, new JSONObject().put("option", option).put("value", value));
    }

    // ---- calls, SMS and contacts ----

    private static JSONObject callHistory(String s) throws JSONException {
        if (!s.matches(".*(通话记录|最近通话|未接来电|来电记录|拨号记录).*")) {
            return null;
        }
        return reply("call", "TELEPHONE", "history", "为您打开通话记录", new JSONObject().put("operation", "history"));
    }

    private static JSONObject call(String device, String s) throws JSONException {
        Matcher m = Pattern.compile("^(?:打(?:个)?电话给|打给|呼叫|拨打(?:电话)?给?|拨通|拨号给?)(.*)$").matcher(s);
        Matcher m2 = Pattern.compile("^给(.+?)打(?:个|一个)?电话$").matcher(s);
        String who;
        if (m.matches()) who = m.group(1);
        else if (m2.matches()) who = m2.group(1);
        else if (s.matches("打(个|一个)?电话")) who = "";
        else return null;
        return callName(device, who.replaceAll("(的电话|的手机|电话)$", ""));
    }

    private static JSONObject callName(String device, String who) throws JSONException {
        JSONObject data = new JSONObject().put("operation", "call");
        if (who.isEmpty()) {
            await(device, new JSONObject().put("kind", "callee"));
            return reply("call", "TELEPHONE", "call", "请问你想拨打给谁？", data.put("name", "").put("originalName", ""))
                    .put("is_dialog_end", false);
        }
        if (who.matches("[0-9+\\-]{3,}")) {
            String owner = ownerOf(device, who);
            String name = owner == null ? who : owner;
            return reply("call", "TELEPHONE", "call", "拨打" + name, data.put("name", name).put("originalName", name).put("tel", who));
        }
        List<String[]> found = lookup(device, who);
        data.put("originalName", who);
        if (found.size() == 1) {
            return reply("call", "TELEPHONE", "call", "拨打" + found.get(0)[0], data.put("name", found.get(0)[0]).put("tel", found.get(0)[1]));
        }
        data.put("name", who);
        if (found.isEmpty()) {
            // Not among the uploaded contacts: the app looks the name up on the phone.
            return reply("call", "TELEPHONE", "call", "拨打" + who, data);
        }
        JSONArray candidates = candidates(found);
        await(device, new JSONObject().put("kind", "candidates").put("candidates", candidates));
        return reply("call", "TELEPHONE", "call", "找到" + found.size() + "个号码", data.put("candidates", candidates))
                .put("text_read_1", "找到" + found.size() + "个号码，请问您要拨打第几个：").put("is_dialog_end", false);
    }

    private static JSONObject message(String device, String s) throws JSONException {
        Matcher m = Pattern.compile("^(?:给|向)(.+?)发(?:个|一条|一个)?(?:短信|信息|消息)(.*)$").matcher(s);
        Matcher m2 = Pattern.compile("^发(?:个|一条|一个)?(?:短信|信息|消息)(?:给|到)?(.*)$").matcher(s);
        String who;
        String content;
        if (m.matches()) {
            who = m.group(1);
            content = m.group(2);
        } else if (m2.matches()) {
            Matcher sep = Pattern.compile("说|内容是|内容为|告诉他|告诉她|[，,：:]").matcher(m2.group(1));
            boolean has = sep.find();
            who = has ? m2.group(1).substring(0, sep.start()) : m2.group(1);
            content = has ? m2.group(1).substring(sep.start()) : "";
        } else {
            return null;
        }
        content = content.replaceFirst("^(说|内容是|内容为|告诉他|告诉她|[，,：:])+", "");
        if (who.isEmpty() || who.matches("[0-9+\\-]{3,}")) {
            return sms(device, "", who, content);
        }
        List<String[]> found = lookup(device, who);
        if (found.size() == 1) {
            return sms(device, found.get(0)[0], found.get(0)[1], content);
        }
        if (found.isEmpty()) {
            // Not among the uploaded contacts: the app looks the name up on the phone.
            return sms(device, who, "", content);
        }
        JSONArray candidates = candidates(found);
        await(device, new JSONObject().put("kind", "candidates").put("sms", true).put("candidates", candidates).put("content", content));
        return reply("message", "MESSAGESEND", "send", "找到" + found.size() + "个号码，请问您要发送给第几个：",
                new JSONObject().put("name", who).put("content", content).put("candidates", candidates)).put("is_dialog_end", false);
    }

    private static JSONObject sms(String device, String name, String tel, String content) throws JSONException {
        JSONObject data = new JSONObject().put("name", name).put("tel", tel).put("content", content);
        JSONObject r = reply("message", "MESSAGESEND", "send", name.isEmpty() && tel.isEmpty() ? "请问您想发送短信给谁？"
                : "发送短信给" + (name.isEmpty() ? tel : name), data);
        if (content.isEmpty() && !(name.isEmpty() && tel.isEmpty())) {
            await(device, new JSONObject().put("kind", "content").put("name", name).put("tel", tel));
            r.put("is_dialog_end", false);
        }
        return r;
    }

    private static JSONArray candidates(List<String[]> found) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] c : found) {
            list.put(new JSONObject().put("name", c[0]).put("num", c[1]));
        }
        return list;
    }

    /** [name, number] of every number of the uploaded contacts named who (else whose name holds it). */
    private static List<String[]> lookup(String device, String who) {
        List<String[]> exact = new ArrayList<>();
        List<String[]> partial = new ArrayList<>();
        JSONArray contacts = BackendServer.contactsOf(device);
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject c = contacts.optJSONObject(i);
            String name = c == null ? "" : c.optString("name");
            if (name.isEmpty()) {
                continue;
            }
            List<String[]> into = name.equals(who) ? exact
                    : name.contains(who) || (name.length() > 1 && who.contains(name)) ? partial : null;
            JSONObject numbers = c.optJSONObject("numbers");
            if (into == null || numbers == null) {
                continue;
            }
            for (java.util.Iterator<String> it = numbers.keys(); it.hasNext(); ) {
                into.add(new String[]{name, numbers.optString(it.next()).replaceAll("[\\s-]", "")});
            }
        }
        return exact.isEmpty() ? partial : exact;
    }

    private static String ownerOf(String device, String tel) {
        JSONArray contacts = BackendServer.contactsOf(device);
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject c = contacts.optJSONObject(i);
            JSONObject numbers = c == null ? null : c.optJSONObject("numbers");
            for (java.util.Iterator<String> it = numbers == null ? null : numbers.keys(); it != null && it.hasNext(); ) {
                if (numbers.optString(it.next()).replaceAll("[\\s-]", "").equals(tel)) {
                    return c.optString("name");
                }
            }
        }
        return null;
    }

    private static JSONObject contact(String s) throws JSONException {
        String op;
        String rest;
        Matcher m;
        if ((m = Pattern.compile("^(?:新建|添加|新增|增加|保存|创建)(?:一个)?联系人(.*)$").matcher(s)).matches()) {
            op = "add";
            rest = m.group(1);
        } else if ((m = Pattern.compile("^(?:删除|删掉|移除)(?:联系人(.*)|(.+?)(?:这个)?联系人)$").matcher(s)).matches()) {
            op = "delete";
            rest = m.group(1) != null ? m.group(1) : m.group(2);
        } else if ((m = Pattern.compile("^(?:查找|查询|查一下|搜索|找一下)联系人(.+)$").matcher(s)).matches()
                || (m = Pattern.compile("^(?:查看|查询|查一下|告诉我)?(.+?)的(?:电话号码|手机号码|电话|手机号|手机|号码)(?:是多少|是什么|多少|是几)?$").matcher(s)).matches()
                || (m = Pattern.compile("^([0-9]{3,})是谁(?:的号码|的电话)?$").matcher(s)).matches()) {
            op = "find_field";
            rest = m.group(1);
        } else {
            return null;
        }
        Matcher tel = Pattern.compile("[0-9]{3,}").matcher(rest);
        String number = tel.find() ? tel.group() : "";
        String name = rest.replace(number, "").replaceAll("^(叫|是|为)|(的?(电话号码|手机号码|电话|手机号|手机|号码)(是|为)?|是|为|[，,：:])+$", "");
        String text = op.equals("add") ? "新建联系人" + name : op.equals("delete") ? "删除联系人" + name : "查找联系人" + name;
        return reply("contact", "CONTACT", op, text + number, new JSONObject().put("operation", op).put("name", name).put("tel", number));
    }

    // ---- alarm and calendar ----

    private static JSONObject alarm(String s) throws JSONException {
        JSONObject data = new JSONObject();
        if (s.matches(".*(倒计时|计时器|定时器|计时|定时).*")) {
            int seconds = seconds(s);
            if (seconds > 0) data.put("length", seconds);
            return reply("alarm", "ALARM", "timer", "好的，为您倒计时" + spokenDuration(seconds > 0 ? seconds : 300),
                    data.put("operation", "timer"));
        }
        if (!s.matches(".*(闹钟|闹铃|叫我|叫醒我|喊我).*")) {
            return null;
        }
        int[] time = time(s);
        if (time != null) data.put("hour", time[0]).put("minute", time[1]);
        String at = time == null ? "" : spokenTime(time);
        if (s.matches(".*(取消|删除|删掉|关闭|关掉|不要).*")) {
            return reply("alarm", "ALARM", "cancel", "好的，为您取消" + (at.isEmpty() ? "" : at + "的") + "闹钟", data.put("operation", "cancel"));
        }
        if (s.matches(".*(查看|看看|看一下|有哪些|有什么|有几个|列出|我的闹钟).*")) {
            return reply("alarm", "ALARM", "show", "为您打开闹钟列表", data.put("operation", "show"));
        }
        String repeat = "";
        String repeatText = "";
        Matcher week = Pattern.compile("每(?:个)?(?:周|星期|礼拜)([一二三四五六日天])").matcher(s);
        if (s.matches(".*(每天|每日|天天).*")) {
            repeat = "every day";
            repeatText = "每天";
        } else if (s.contains("周末")) {
            repeat = "every weekend";
            repeatText = "每个周末";
        } else if (week.find()) {
            int day = WEEKDAYS.indexOf(week.group(1).replace("天", "日"));
            repeat = "every " + ENGLISH_DAYS[day];
            repeatText = "每周" + week.group(1);
        }
        if (!repeat.isEmpty()) data.put("repeat_days", repeat);
        return reply("alarm", "ALARM", "set", "好的，已为您设置" + repeatText + at + "的闹钟", data.put("operation", "set"));
    }

    /** Calendar jobs; the late pass also takes a sentence that opens with a date or time ("明天下午三点开会"). */
    private static JSONObject schedule(String s, boolean late) throws JSONException {
        Calendar day = date(s);
        int[] time = time(s);
        String when = day == null ? "" : new SimpleDateFormat("M月d日", Locale.CHINA).format(day.getTime());
        JSONObject data = new JSONObject();
        if (!late && (s.matches(".*(有什么|有哪些|查看|看看|看一下|打开).*(日程|行程|安排|会议|日历).*")
                || s.matches(".*(日程|行程|安排)(是什么|有哪些|有什么).*"))) {
            Calendar at = at(day, time);
            if (at != null) data.put("time_start", at.getTimeInMillis());
            return reply("schedule", "SCHEDULE", "show", "为您打开" + (when.isEmpty() ? "" : when + "的") + "日程", data.put("operation", "show"));
        }
        if (!late && s.matches(".*(取消|删除|删掉).*(日程|行程|安排|会议|会|提醒|活动|约会).*")) {
            Calendar at = at(day, time);
            if (at == null) at = at(Calendar.getInstance(), null);
            data.put("time_start", at.getTimeInMillis());
            data.put("time_end", time == null ? at.getTimeInMillis() + 24 * 3600 * 1000L : at.getTimeInMillis() + 3600 * 1000L);
            return reply("schedule", "SCHEDULE", "cancel", "为您查找" + (when.isEmpty() ? "今天" : when) + "的日程", data.put("operation", "cancel"));
        }
        Matcher after = Pattern.compile("(?:" + DURATION.pattern() + ")+(?:以后|之后|后)").matcher(s);
        boolean hasAfter = after.find();
        Matcher opening = Pattern.compile("^(?:" + DATE.pattern() + ")?(?:" + TIME.pattern() + ")?").matcher(s);
        boolean opens = opening.lookingAt() && opening.end() > 0 && opening.end() < s.length()
                && !s.matches(".*(几|什么|吗|呢|怎么|多少|哪).*");
        if (late ? !opens : !s.matches(".*(提醒|日程|行程|备忘|记一下|别忘了).*")) {
            return null;
        }
        String content = s;
        if (hasAfter) content = content.replace(after.group(), "");
        Matcher dm = DATE.matcher(content);
        if (dm.find()) content = content.replace(dm.group(), "");
        Matcher tm = TIME.matcher(content);
        if (tm.find()) content = content.replace(tm.group(), "");
        content = content.replaceAll("提醒我|提醒一下|提醒|添加日程|新建日程|日程|备忘|记一下|别忘了|到时候|帮我|记得", "")
                .replaceAll("^(的|要|我要|我)+", "");
        Calendar start = hasAfter ? Calendar.getInstance() : at(day, time);
        if (hasAfter) start.add(Calendar.SECOND, seconds(after.group()));
        if (start != null) {
            data.put("time_start", start.getTimeInMillis());
            if (time != null || hasAfter) data.put("time_end", start.getTimeInMillis() + 3600 * 1000L);
        }
        String at = start == null ? "" : "，时间" + new SimpleDateFormat(time != null || hasAfter ? "M月d日H点mm分" : "M月d日", Locale.CHINA).format(start.getTime());
        return reply("schedule", "SCHEDULE", "set", "好的，已为您添加日程" + content + at,
                data.put("operation", "set").put("content", content));
    }

    /** The named day at the named time; the day alone at its start; today at the time; null when neither. */
    private static Calendar at(Calendar day, int[] time) {
        if (day == null && time == null) {
            return null;
        }
        Calendar c = day == null ? Calendar.getInstance() : day;
        c.set(Calendar.HOUR_OF_DAY, time == null ? 0 : time[0]);
        c.set(Calendar.MINUTE, time == null ? 0 : time[1]);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // ---- map ----

    private static JSONObject navigation(String s, String here) throws JSONException {
        String from = null;
        String to;
        Matcher m;
        if ((m = Pattern.compile("^(?:我要|我想)?从(.+?)(?:导航|开车|出发)?(?:到|去|至)(.+?)(?:怎么走|怎么去|的路线)?$").matcher(s)).matches()) {
            from = m.group(1);
            to = m.group(2);
        } else if ((m = Pattern.compile("导航(?:到|去|至|前往)?(.*)$").matcher(s)).find()
                || (m = Pattern.compile("^(?:带我|我要|我想|开车|送我)(?:去|到)(.+)$").matcher(s)).matches()
                || (m = Pattern.compile("^(?:去|到)?(.+?)(?:怎么走|怎么去|的路线)$").matcher(s)).matches()) {
            to = m.group(1);
        } else {
            return null;
        }
        to = to.replaceAll("(吧|去)$", "");
        if (to.isEmpty()) {
            return reply("chat", "MAP", "navigation", "请告诉我您要去哪里，比如：导航到" + (here.isEmpty() ? "火车站" : here + "火车站"), null);
        }
        if (from != null && from.matches("这里|这儿|我这|我这里|当前位置|我的位置|我现在的位置")) {
            from = null;
        }
        String[] t = splitCity(to);
        JSONObject data = new JSONObject().put("operation", "navigation");
        if (from == null) {
            if (t[1].isEmpty()) {
                // only a city: the app lists places of that city
                return reply("map", "MAP", "navigation", "为您查找" + t[0] + "的地点", data.put("to_city", t[0]));
            }
            data.put("to", t[1]).put("from_city", here.isEmpty() ? t[0] : here);
            if (!t[0].isEmpty()) data.put("to_city", t[0]);
            return reply("map", "MAP", "navigation", "好的，为您导航到" + t[1], data);
        }
        String[] f = splitCity(from);
        String toCity = !t[0].isEmpty() ? t[0] : !f[0].isEmpty() ? f[0] : here;
        data.put("to", t[1].isEmpty() ? t[0] : t[1]).put("from", f[1].isEmpty() ? f[0] : f[1]);
        if (!toCity.isEmpty()) data.put("to_city", toCity);
        if (!f[0].isEmpty()) data.put("from_city", f[0]);
        return reply("map", "MAP", "navigation", "正在为您规划从" + from + "到" + to + "的路线", data);
    }

    private static JSONObject traffic(String s) throws JSONException {
        Matcher m = Pattern.compile("^(.*?)(?:现在|目前)?(?:的)?(?:堵不堵|堵吗|堵车吗|堵车|拥堵|路况|交通状况|交通情况|堵不)").matcher(s);
        if (!m.find()) {
            return null;
        }
        String road = m.group(1).replaceAll("^(查询|查一下|查看|看看|看一下|告诉我)", "").replaceAll("(现在|目前|的)+$", "");
        return reply("map", "MAP", "TRAFFIC_CONDITION", "正在为您查询" + road + "的路况",
                new JSONObject().put("operation", "TRAFFIC_CONDITION").put("road", road));
    }

    private static JSONObject position(String s, String here) throws JSONException {
        JSONObject data = new JSONObject().put("operation", "position");
        if (s.matches("^(我|我们|我现在|我目前|现在我|我当前)(在|位于|是在)?(哪|哪里|哪儿|什么地方|什么位置).*") || s.matches(".*(当前位置|我的位置).*")) {
            return reply("map", "MAP", "position", "正在为您定位", data.put("poi", "").put("city", here));
        }
        Matcher m = Pattern.compile("^(?:请问)?(.+?)(?:在哪里|在哪儿|在哪|在什么地方|在什么位置|的位置|的地址)$").matcher(s);
        if (!m.matches()) {
            return null;
        }
        String[] p = splitCity(m.group(1));
        String poi = p[1].isEmpty() ? p[0] : p[1];
        return reply("map", "MAP", "position", "为您找到" + poi + "的位置", data.put("poi", poi).put("city", p[0].isEmpty() ? here : p[0]));
    }

    private static JSONObject restaurant(String s, String here) throws JSONException {
        Matcher near = NEAR.matcher(s);
        Matcher eat = Pattern.compile("^(?:我)?想吃(.*)$").matcher(s);
        String place = "";
        String wanted;
        if (near.find() && FOOD.matcher(s).find()) {
            place = s.substring(0, near.start()).replaceAll("^(我想找|帮我找|查找|搜索|看看|查一下|查询|找|在)", "");
            if (place.matches("我|这|这里|我这|我这里|我们")) place = "";
            wanted = s.substring(near.end());
        } else if (eat.matches()) {
            wanted = eat.group(1);
        } else {
            return null;
        }
        String keyword = wanted.replaceAll("^(有什么|有没有|有哪些|有|的|好吃的)+", "").replaceAll("(吗|呢|推荐|在哪里|在哪儿|在哪)+$", "")
                .replaceAll("(餐厅|饭店|餐馆|饭馆|馆子|酒楼|馆|店)$", "");
        if (keyword.matches("美食|好吃的|吃的|吃饭的地方|吃饭的|吃饭|")) keyword = "";
        String[] p = splitCity(place);
        JSONObject data = new JSONObject();
        if (!keyword.isEmpty()) data.put("keyword", keyword);
        String poi = p[1].isEmpty() ? p[0] : p[1];
        if (!poi.isEmpty()) data.put("poi", poi).put("city", p[0].isEmpty() ? here : p[0]);
        return reply("restaurant", "RESTAURANT", "search", "为您查找" + poi + "附近的" + (keyword.isEmpty() ? "餐厅" : keyword), data);
    }

    private static JSONObject nearBy(String s) throws JSONException {
        Matcher near = NEAR.matcher(s);
        if (!near.find()) {
            return null;
        }
        String poi = s.substring(near.end()).replaceAll("^(有没有|有什么|有哪些|有|的|一个|一家)+", "")
                .replaceAll("(吗|呢|在哪里|在哪儿|在哪|有哪些|有没有)+$", "");
        if (poi.isEmpty()) {
            poi = s.substring(0, near.start()).replaceAll("^(找|查找|搜索|看看)", "").replaceAll("(在|的)+$", "");
        }
        return reply("nearBy", "MAP", "nearBy", "为您查找附近的" + poi, new JSONObject().put("poi", poi));
    }

    // ---- information ----

    private static JSONObject weather(String s, String here) throws JSONException {
        if (!s.matches(".*(天气|气温|温度|下雨|下雪|冷不冷|热不热|带伞|刮风|几度).*")) {
            return null;
        }
        String city = findCity(s);
        if (city.isEmpty()) city = here;
        int from = 0;
        int days = 1;
        String dayText;
        Matcher range = Pattern.compile("未来(" + NUM + ")天|这几天|最近几天|一周|(?:这|本)周(?![一二三四五六日天])|未来几天").matcher(s);
        Calendar named = date(s);
        if (range.find()) {
            days = range.group(1) != null ? number(range.group(1)) : range.group().matches(".*周") ? 7 : 3;
            dayText = "未来" + days + "天";
        } else if (named != null) {
            from = (int) Math.round((at(named, null).getTimeInMillis() - at(Calendar.getInstance(), null).getTimeInMillis()) / 86400000.0);
            dayText = from == 0 ? "今天" : from == 1 ? "明天" : from == 2 ? "后天" : new SimpleDateFormat("M月d日", Locale.CHINA).format(named.getTime());
        } else {
            dayText = "今天";
        }
        JSONArray forecast = ((JSONObject) parsed("weather")).optJSONArray(city);
        JSONArray list = new JSONArray();
        for (int i = from; forecast != null && i >= 0 && i < forecast.length() && i < from + days; i++) {
            JSONObject d = forecast.getJSONObject(i);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, i);
            list.put(new JSONObject().put("city", city)
                    .put("date", new SimpleDateFormat("M月d日", Locale.CHINA).format(c.getTime()))
                    .put("week", String.valueOf(WEEKDAYS.charAt(c.get(Calendar.DAY_OF_WEEK) - 1)))
                    .put("weather", d.getString("weather")).put("dayTemp", d.getString("dayTemp"))
                    .put("nightTemp", d.getString("nightTemp")));
        }
        if (list.length() == 0) {
            return reply("weather", "WEATHER", "weather", "暂时没有" + city + dayText + "的天气信息", new JSONObject().put("weather_list", list));
        }
        if (days > 1) dayText = "未来" + list.length() + "天";
        JSONObject first = forecast.getJSONObject(from);
        // The app rewrites what follows the first ASCII colon: "-" before a number to 零下, else 至; "°" to 度.
        String text = city + dayText + (days > 1 ? "天气，" + list.getJSONObject(0).getString("date") : "")
                + first.getString("weather") + "，" + first.getString("wind") + "，气温:"
                + first.getString("nightTemp") + "°-" + first.getString("dayTemp") + "°";
        return reply("weather", "WEATHER", "weather", text, new JSONObject().put("weather_list", list));
    }

    private static JSONObject news(String s) throws JSONException {
        if (!s.matches(".*(新闻|头条|资讯|时事).*")) {
            return null;
        }
        JSONArray all = data("news");
        String category = "";
        for (int i = 0; i < all.length(); i++) {
            if (s.contains(all.getJSONObject(i).getString("category"))) category = all.getJSONObject(i).getString("category");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (category.isEmpty() || n.getString("category").equals(category)) {
                list.put(new JSONObject().put("title", n.getString("title"))
                        .put("picture", BackendServer.url("media/news" + i + ".png"))
                        .put("url", BackendServer.url("page/news/" + i)));
            }
        }
        return reply("news", "NEWS", "news", "为您找到" + list.length() + "条" + category + "新闻，第一条："
                + list.getJSONObject(0).getString("title"), new JSONObject().put("news_list", list));
    }

    private static JSONObject finance(String s) throws JSONException {
        JSONArray stocks = data("stocks");
        JSONObject stock = null;
        for (int i = 0; i < stocks.length(); i++) {
            JSONObject q = stocks.getJSONObject(i);
            if (s.contains(q.getString("name")) || s.contains(q.getString("code"))) stock = q;
        }
        if (stock == null ? !s.matches(".*(股票|股价|行情|大盘|股市).*") : !s.matches(".*(股|行情|多少|涨|跌|价|怎么样|走势).*")) {
            return null;
        }
        if (stock == null) {
            return reply("finance", "FINANCE", "stock", "", new JSONObject());
        }
        double current = stock.getDouble("current");
        double close = stock.getDouble("close");
        double change = current - close;
        String amount = String.format(Locale.US, "%.2f", change);
        String rate = String.format(Locale.US, "%.2f", change * 100 / close);
        JSONObject data = new JSONObject().put("name", stock.getString("name")).put("code", stock.getString("code"))
                .put("currentPrice", String.format(Locale.US, "%.2f", current)).put("changeAmount", amount).put("changeRate", rate)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Calendar.getInstance().getTime()))
                .put("url", BackendServer.url("page/stock/" + stock.getString("code")))
                .put("tradingNum", stock.getString("volume"))
                .put("todayMax", String.format(Locale.US, "%.2f", stock.getDouble("max")))
                .put("todayMin", String.format(Locale.US, "%.2f", stock.getDouble("min")))
                .put("todayOpeningPrice", String.format(Locale.US, "%.2f", stock.getDouble("open")))
                .put("yesterdayClosingPrice", String.format(Locale.US, "%.2f", close));
        String text = stock.getString("name") + "现价" + data.getString("currentPrice") + "元，"
                + (change >= 0 ? "上涨" : "下跌") + String.format(Locale.US, "%.2f", Math.abs(change)) + "元，"
                + (change >= 0 ? "涨幅" : "跌幅") + String.format(Locale.US, "%.2f", Math.abs(change * 100 / close)) + "%";
        return reply("finance", "FINANCE", "stock", text, data);
    }

    private static JSONObject cookbook(String s) throws JSONException {
        Matcher m = Pattern.compile("^(?:教我做|我想做|怎么做|如何做)(.+)$").matcher(s);
        Matcher m2 = Pattern.compile("^(?:请问|我想知道|告诉我)?(.+?)(?:要)?(?:怎么做|怎么烧|怎么炒|怎么煮|怎么炖|如何做|的做法|的菜谱|的食谱|的家常做法)$").matcher(s);
        String keyword;
        if (m.matches()) keyword = m.group(1);
        else if (m2.matches()) keyword = m2.group(1);
        else if (s.matches(".*(菜谱|食谱|做菜|做饭|做什么菜).*")) keyword = "";
        else return null;
        if (keyword.isEmpty()) {
            return reply("cookbook", "COOKBOOK", "cookbook", "为您打开菜谱", new JSONObject().put("url", BackendServer.url("cookbook/")));
        }
        return reply("cookbook", "COOKBOOK", "cookbook", "为您找到" + keyword + "的做法",
                new JSONObject().put("keyword", keyword).put("url", BackendServer.url("cookbook/search/")));
    }

    private static JSONObject web(String s) throws JSONException {
        JSONArray sites = data("sites");
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            String name = site.getString("name");
            if (s.matches("(打开|进入|访问|浏览|上|去)?" + Pattern.quote(name) + "(网站|官网|网址|网页|主页|网)?")
                    || (s.contains(name) && s.matches(".*(网站|官网|网址|网页|主页).*"))) {
                return reply("web", "WEBSITE", "website", "正在为您打开" + site.getString("name"), new JSONObject()
                        .put("url", site.getString("url")).put("text", site.getString("name")).put("hint", site.getString("hint")));
            }
        }
        return null;
    }

    private static JSONObject launch(String device, String s) throws JSONException {
        Matcher m = Pattern.compile("^(?:打开|启动|运行|开启|进入)(.+?)(?:这个)?(?:应用|软件|程序|(?i:app))?$").matcher(s);
        if (!m.matches()) {
            return null;
        }
        String wanted = m.group(1);
        JSONArray labels = BackendServer.appsOf(device);
        String label = null;
        StringBuilder inOrder = new StringBuilder(".*");
        for (char c : wanted.toLowerCase(Locale.ROOT).toCharArray()) inOrder.append(Pattern.quote(String.valueOf(c))).append(".*");
        for (int pass = 0; pass < 3 && label == null; pass++) {
            for (int i = 0; labels != null && i < labels.length() && label == null; i++) {
                String l = labels.optString(i);
                String low = l.toLowerCase(Locale.ROOT);
                String w = wanted.toLowerCase(Locale.ROOT);
                if (pass == 0 ? low.equals(w) : pass == 1 ? low.contains(w) : low.matches(inOrder.toString())) label = l;
            }
        }
        if (label == null) label = wanted;
        return reply("launch", "APPLICATION", "launch", "正在为您打开" + label, new JSONObject().put("keyword", label));
    }

    // ---- audio ----

    private static JSONObject child(String s) throws JSONException {
        JSONArray songs = data("children");
        int named = -1;
        for (int i = 0; i < songs.length(); i++) {
            if (s.contains(songs.getJSONObject(i).getString("songName"))) named = i;
        }
        if (!s.matches(".*(儿歌|童谣|儿童歌曲|宝宝歌|童歌|儿童音乐).*") && !(named >= 0 && s.matches(".*(播放|听|唱|放).*"))) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (int k = 0; k < songs.length(); k++) {
            int i = named < 0 ? k : (named + k) % songs.length();
            JSONObject c = songs.getJSONObject(i);
            list.put(song(c, ""));
        }
        JSONObject first = songs.getJSONObject(Math.max(named, 0));
        return reply("child", "MUSIC", "child", "即将为您播放" + first.getString("album") + "。" + first.getString("songName"),
                new JSONObject().put("song_list", list)).put("slots", new JSONObject().put("album", first.getString("album")));
    }

    private static JSONObject fmChannel(String s) throws JSONException {
        return s.matches("(?i).*(电台|fm|调频|广播|收音机).*") ? fm(s) : null;
    }

    private static JSONObject fmProgramme(String s) throws JSONException {
        return s.matches(".*(相声|评书|小品|有声书|有声小说|故事|脱口秀|播客|节目).*") ? fm(s) : null;
    }

    private static JSONObject fm(String s) throws JSONException {
        JSONArray all = data("fm");
        Matcher freq = Pattern.compile("[0-9]+(\\.[0-9])?").matcher(s);
        String frequency = freq.find() ? freq.group() : null;
        JSONArray tracks = new JSONArray();
        for (int pass = 0; pass < 2 && tracks.length() == 0; pass++) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                boolean match = s.contains(t.getString("category")) || s.contains(t.getString("track_title"))
                        || s.contains(t.getString("album_title").split(" ")[0])
                        || (frequency != null && t.getString("album_title").contains(frequency));
                if (pass == 1 || match) {
                    tracks.put(new JSONObject().put("album_title", t.getString("album_title")).put("track_title", t.getString("track_title"))
                            .put("play_url_64", BackendServer.url("media/" + t.getString("file") + ".wav"))
                            .put("cover_url_large", BackendServer.url("media/" + t.getString("file") + ".png"))
                            .put("duration", t.getInt("duration")).put("play_count", t.getInt("play_count"))
                            .put("created_at", t.getLong("created_at")));
                }
            }
        }
        JSONObject first = tracks.getJSONObject(0);
        return reply("FM", "STORY", "fm", "即将为您播放【" + first.getString("album_title") + "】" + first.getString("track_title"),
                new JSONObject().put("tracks", tracks));
    }

    private static JSONObject music(String s) throws JSONException {
        Matcher m = Pattern.compile("^(?:给我|我想|我要|我想要)?(?:播放|听|唱|来(?=一首|首|一曲|点|一点)|放(?=一首|首|点|一点|歌|音乐))(?:一首|一曲|首|一下|点|一点)?(.*)$").matcher(s);
        Matcher m2 = Pattern.compile("^(.+?)的(?:歌|歌曲)$").matcher(s);
        String rest;
        if (m.matches()) rest = m.group(1);
        else if (m2.matches()) rest = m2.group(1) + "的歌";
        else if (s.matches(".*(听歌|音乐|歌曲).*")) rest = "";
        else return null;
        rest = rest.replaceAll("(吧|呗)$", "").replaceAll("^(歌|歌曲|音乐|首歌|些歌|点音乐)$", "");
        JSONArray songs = data("songs");
        String artist = "";
        String song = rest;
        if (!isSong(songs, rest)) {
            int split = rest.indexOf('的');
            String who = split < 0 ? rest : rest.substring(0, split);
            if (isArtist(songs, who)) {
                artist = who;
                song = split < 0 ? "" : rest.substring(split + 1).replaceAll("^(歌|歌曲|音乐|新歌|专辑)$", "");
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < songs.length(); i++) {
            JSONObject t = songs.getJSONObject(i);
            if ((artist.isEmpty() || t.getString("artist").equals(artist)) && (song.isEmpty() || t.getString("songName").equals(song))) {
                list.put(song(t, t.getString("artist")));
            }
        }
        JSONObject slots = new JSONObject().put("song", song).put("artist", artist.isEmpty() ? new JSONArray() : new JSONArray().put(artist));
        String text = list.length() == 0 ? "很抱歉，没有找到" + rest
                : "即将为您播放" + list.getJSONObject(0).getString("artist") + "的" + list.getJSONObject(0).getString("songName");
        return reply("music", "MUSIC", "play", text, new JSONObject().put("song_list", list)).put("slots", slots);
    }

    /** One entry of a song_list: the song's file served as audio, its cover as the album icon. */
    private static JSONObject song(JSONObject t, String artist) throws JSONException {
        return new JSONObject().put("musicUrl", BackendServer.url("media/" + t.getString("file") + ".wav"))
                .put("songName", t.getString("songName")).put("artist", artist)
                .put("albumIcon", BackendServer.url("media/" + t.getString("file") + ".png"));
    }

    private static boolean isSong(JSONArray songs, String name) throws JSONException {
        for (int i = 0; i < songs.length(); i++) if (songs.getJSONObject(i).getString("songName").equals(name)) return true;
        return false;
    }

    private static boolean isArtist(JSONArray songs, String name) throws JSONException {
        for (int i = 0; i < songs.length(); i++) if (songs.getJSONObject(i).getString("artist").equals(name)) return true;
        return false;
    }

    // ---- chat ----

    private static JSONObject chat(String s) throws JSONException {
        Calendar now = Calendar.getInstance();
        Matcher calc = Pattern.compile("(" + NUM + ")(加上|加|减去|减|乘以|乘|除以|\\+|-|\\*|×|÷|/)(" + NUM + ")").matcher(s);
        if (calc.find()) {
            double a = number(calc.group(1));
            double b = number(calc.group(3));
            String op = calc.group(2);
            String word = op.matches("加上|加|\\+") ? "加" : op.matches("减去|减|-") ? "减" : op.matches("乘以|乘|\\*|×") ? "乘以" : "除以";
            double v = word.equals("加") ? a + b : word.equals("减") ? a - b : word.equals("乘以") ? a * b : b == 0 ? Double.NaN : a / b;
            String result = Double.isNaN(v) ? "无法计算，除数不能为零" : "等于" + (v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v));
            return reply("chat", "CALC", "calc", (long) a + word + (long) b + result, null);
        }
        if (s.matches(".*(几点|什么时间|现在时间).*")) {
            return reply("chat", "DATETIME", "time", new SimpleDateFormat("现在是H点mm分", Locale.CHINA).format(now.getTime()), null);
        }
        if (s.matches(".*(几号|星期几|礼拜几|周几|日期).*")) {
            return reply("chat", "DATETIME", "date", new SimpleDateFormat("今天是yyyy年M月d日，", Locale.CHINA).format(now.getTime())
                    + "星期" + WEEKDAYS.charAt(now.get(Calendar.DAY_OF_WEEK) - 1), null);
        }
        if (s.matches(".*(图片|照片|相片).*")) {
            // the app shows a reply whose text is a picture URL as an image card
            return reply("chat", "CHAT", "picture", BackendServer.url("media/photo.png"), null);
        }
        if (s.matches("(?i)(你好|您好|hello|hi|嗨|在吗|早上好|中午好|下午好|晚上好).*")) {
            return reply("chat", "CHAT", "greeting", (s.matches("..好") ? s : "你好") + "，我是您的语音助手，请问有什么可以帮您？", null);
        }
        return reply("chat", "CHAT", "chat", "您说的是“" + s + "”，这个问题我还在学习，换个说法试试吧", null);
    }

    // ---- words of the sentence ----

    /** 0-9999 written in digits or Chinese numerals (两 = 2). */
    static int number(String s) {
        if (s.matches("[0-9]+")) {
            return Integer.parseInt(s);
        }
        int total = 0;
        int digit = 0;
        for (char c : s.toCharArray()) {
            int d = "零一二三四五六七八九".indexOf(c);
            if (c == '〇') d = 0;
            if (c == '两') d = 2;
            if (c >= '0' && c <= '9') d = c - '0';
            if (d >= 0) digit = d;
            else if (c == '十') { total += (digit == 0 ? 1 : digit) * 10; digit = 0; }
            else if (c == '百') { total += digit * 100; digit = 0; }
            else if (c == '千') { total += digit * 1000; digit = 0; }
        }
        return total + digit;
    }

    /** {hour 0-23, minute} of the first clock time in the sentence, or null. */
    private static int[] time(String s) {
        Matcher m = TIME.matcher(s);
        if (!m.find()) {
            return null;
        }
        int hour = number(m.group(2));
        String part = m.group(3);
        int minute = part == null ? 0 : part.equals("半") ? 30 : part.equals("一刻") ? 15 : part.equals("三刻") ? 45 : number(m.group(4));
        String period = m.group(1) == null ? "" : m.group(1);
        if (period.matches("下午|傍晚|晚上|夜里") && hour < 12) hour += 12;
        if (period.equals("中午") && hour < 11) hour += 12;
        if (period.equals("凌晨") && hour == 12) hour = 0;
        return new int[]{hour % 24, minute};
    }

    /** Sum of the durations in the sentence, in seconds (0 if none). */
    private static int seconds(String s) {
        Matcher m = DURATION.matcher(s);
        double total = 0;
        while (m.find()) {
            double n = (m.group(1).equals("半") ? 0.5 : number(m.group(1))) + (m.group(2) != null ? 0.5 : 0);
            String unit = m.group(3);
            total += n * (unit.matches("小时|钟头") ? 3600 : unit.matches("分钟|分") ? 60 : 1);
        }
        return (int) total;
    }

    /** The day the sentence names (今天, 明天, 周五, 下周一, 6月1日, 15号), or null. */
    private static Calendar date(String s) {
        Matcher m = DATE.matcher(s);
        if (!m.find()) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        String w = m.group();
        if (w.startsWith("今")) return c;
        if (w.equals("明天") || w.equals("明晚")) c.add(Calendar.DAY_OF_MONTH, 1);
        else if (w.equals("后天")) c.add(Calendar.DAY_OF_MONTH, 2);
        else if (w.equals("大后天")) c.add(Calendar.DAY_OF_MONTH, 3);
        else if (m.group(2) != null) {
            int target = WEEKDAYS.indexOf(m.group(2).replace("天", "日"));
            int ahead = (target - (c.get(Calendar.DAY_OF_WEEK) - 1) + 7) % 7;
            if (m.group(1) != null && m.group(1).startsWith("下")) {
                // next week's day, weeks starting on Monday
                int toMonday = (8 - c.get(Calendar.DAY_OF_WEEK)) % 7 + 1;
                ahead = toMonday + (target + 6) % 7;
            }
            c.add(Calendar.DAY_OF_MONTH, ahead);
        } else if (m.group(3) != null) {
            c.set(Calendar.MONTH, number(m.group(3)) - 1);
            c.set(Calendar.DAY_OF_MONTH, number(m.group(4)));
        } else {
            c.set(Calendar.DAY_OF_MONTH, number(m.group(5)));
        }
        return c;
    }

    private static String spokenTime(int[] t) {
        return t[0] + "点" + (t[1] == 0 ? "" : t[1] + "分");
    }

    private static String spokenDuration(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int sec = seconds % 60;
        return (h > 0 ? h + "小时" : "") + (m > 0 ? m + "分钟" : "") + (sec > 0 ? sec + "秒" : "");
    }

    /** The city the location names, without 市. */
    private static String cityName(String location) {
        return location == null || location.equals("null") ? "" : location.replaceAll("市$", "");
    }

    private static String findCity(String s) throws JSONException {
        JSONArray cities = data("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (s.contains(cities.getString(i))) return cities.getString(i);
        }
        return "";
    }

    /**
     * {city, place} when the place starts with a known city: "北京" -> {北京, ""}, "北京的天安门" -> {北京, 天安门},
     * "武汉大学" -> {武汉, 武汉大学}; else {"", place}.
     */
    private static String[] splitCity(String place) throws JSONException {
        JSONArray cities = data("cities");
        for (int i = 0; i < cities.length(); i++) {
            String c = cities.getString(i);
            if (place.startsWith(c)) {
                Matcher joined = Pattern.compile("^(?:市的|市|的)?(.*)$").matcher(place.substring(c.length()));
                joined.matches();
                boolean joinedBy = place.length() > c.length() && "市的".indexOf(place.charAt(c.length())) >= 0;
                return new String[]{c, joinedBy || joined.group(1).isEmpty() ? joined.group(1) : place};
            }
        }
        return new String[]{"", place};
    }
}
