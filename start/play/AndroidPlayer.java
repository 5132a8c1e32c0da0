package play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.baidu.speech.SpeechInput;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * Plays Android and the user around the app under Robolectric, for the start command (AppStart)
 * and the tests: it starts the backend stand-in and the launcher activity, answers the
 * permission requests (granting them, or refusing when told), opens each activity the app starts
 * and closes each it finishes (handing its result back to the screen that asked for one), speaks
 * sentences through the mic of the screen in front, and lets the app run until it waits for the
 * user. With print on it tells what happens and saves a PNG of each screen. What happens is the
 * app's own doing.
 */
public class AndroidPlayer {

    /** Delayed work the app schedules runs as its time comes; a settle waits at most this long. */
    private static final Duration MAX_WAIT = Duration.ofSeconds(20);

    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents the app sent outside itself (calls, web pages, alarms...), in order. */
    public final List<Intent> sent = new ArrayList<>();
    /** Every screen opened, in order. */
    public final List<Intent> opened = new ArrayList<>();
    /** Whether permission requests are granted. */
    public boolean grant = true;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Activity> unsaved = new ArrayList<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    /** Screens started for a result: the caller and the intent it started them with. */
    private final Map<Activity, Object[]> resultTo = new IdentityHashMap<>();
    private final boolean print;
    private final File out = new File("target/start");
    private int rowsShown;
    private int toastsShown;
    private int pngs;

    public AndroidPlayer(boolean print) throws Exception {
        this.print = print;
        BackendServer.ensureStarted(app.getString(R.string.backend_url));
        // the device: its media player plays any source (Robolectric's: ten minutes, ready at
        // once), and it has a clock, a calendar, a settings, a dialer and a contacts app
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        IntentFilter clock = new IntentFilter(AlarmClock.ACTION_SET_TIMER);
        clock.addAction(AlarmClock.ACTION_SET_ALARM);
        clock.addAction(AlarmClock.ACTION_DISMISS_ALARM);
        clock.addAction(AlarmClock.ACTION_SHOW_ALARMS);
        install("clock", clock);
        IntentFilter calendar = new IntentFilter(Intent.ACTION_INSERT);
        calendar.addAction(Intent.ACTION_VIEW);
        calendar.addDataScheme("content");
        install("calendar", calendar);
        IntentFilter settings = new IntentFilter(Settings.ACTION_WIRELESS_SETTINGS);
        settings.addAction(Settings.ACTION_SOUND_SETTINGS);
        install("settings", settings);
        IntentFilter writeSettings = new IntentFilter(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        writeSettings.addDataScheme("package");
        install("settings", writeSettings);
        IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
        call.addDataScheme("tel");
        install("dialer", call);
        IntentFilter callLog = new IntentFilter(Intent.ACTION_VIEW);
        callLog.addDataScheme("content");
        callLog.addDataAuthority(CallLog.AUTHORITY, null);
        install("dialer", callLog);
        IntentFilter contact = new IntentFilter(Intent.ACTION_VIEW);
        contact.addAction(Intent.ACTION_EDIT);
        contact.addDataScheme("content");
        contact.addDataAuthority(ContactsContract.AUTHORITY, null);
        install("contacts", contact);
        install("contacts", new IntentFilter(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_TYPE));
        rowsShown = MessageHistory.getMessages().size();
        toastsShown = shadowOf(app).getShownToasts().size();
    }

    private void install(String name, IntentFilter filter) {
        ComponentName activity = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Starts the launcher activity the manifest declares and lets the app run. */
    public void launch() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /** The user taps the mic of the screen in front (unless the app already listens) and says it. */
    public void say(String sentence) throws Exception {
        log("[user] " + sentence);
        if (SpeechRecognizer.getInstance().isListening()) {
            SpeechInput.type(sentence);
        } else {
            View mic = front().findViewById(R.id.speech_button);
            if (mic == null) {
                log("[screen] " + name(front()) + " has no mic button; sentence dropped");
                return;
            }
            SpeechInput.type(sentence);
            mic.performClick();
            playAndroid(); // the microphone permission is answered before the sentence is heard
        }
        settle();
        if (print) {
            save(front(), "after-" + sentence);
        }
    }

    public Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    /** The chat rows (MessageHistory) and toasts added since the last look, as printed lines. */
    public List<String> news() {
        List<String> lines = new ArrayList<>();
        List<VoiceReply> rows = MessageHistory.getMessages();
        for (; rowsShown < rows.size(); rowsShown++) {
            VoiceReply row = rows.get(rowsShown);
            lines.add("[chat] type " + row.getType() + ": " + row.getMessage());
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            ShadowToast toast = Shadow.extract(toasts.get(toastsShown));
            lines.add("[toast] " + ReflectionHelpers.getField(toast, "text"));
        }
        return lines;
    }

    /** Lets the app run until it waits for the user: main looper, background threads, delays. */
    public void settle() throws Exception {
        long deadline = SystemClock.uptimeMillis() + MAX_WAIT.toMillis();
        // quiet rounds of 50 ms real time: long enough for an HTTP round trip after the user acts,
        // shorter once the app only runs its own delayed work
        int quietNeeded = 20;
        int quiet = 0;
        int advances = 0;
        while (quiet < quietNeeded) {
            shadowOf(Looper.getMainLooper()).idle();
            if (playAndroid()) {
                quiet = 0;
                continue;
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                continue;
            }
            Thread.sleep(50);
            quiet = httpBusy() ? 0 : quiet + 1;
            long now = SystemClock.uptimeMillis();
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (quiet == quietNeeded && next > 0 && next <= deadline && !SpeechRecognizer.getInstance().isListening()) {
                long step = next - now;
                if (++advances > 10) {
                    // repeating work (a progress tick): go on in steps that stay well inside the
                    // recogniser's no-speech wait
                    step = Math.max(step, Math.min(2000, deadline - now));
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                quiet = 0;
                quietNeeded = 4;
            }
        }
        if (print) {
            news().forEach(System.out::println);
            for (Activity activity : unsaved) {
                if (!activity.isFinishing()) {
                    save(activity, "open");
                }
            }
        }
        unsaved.clear();
    }

    /** Whether the app waits for an answer: OkHttp names a thread after the URL while it runs a call. */
    private static boolean httpBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        log("[screen] open " + type.getSimpleName() + extras(intent));
        opened.add(intent);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        screen.setup();
        unsaved.add(screen.get());
    }

    /** Android's part: permission answers, activities started and finished. Returns whether it acted. */
    private boolean playAndroid() throws Exception {
        boolean acted = false;
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            Activity activity = screen.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answered.containsKey(request)) {
                answered.put(request, true);
                log("[android] " + (grant ? "grant " : "refuse ") + Arrays.toString(request.requestedPermissions));
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                // as Android's answer does, so the next request is not refused as a second one
                ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                acted = true;
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                Activity caller = callerForResult(started);
                open(started);
                if (caller != null) {
                    resultTo.put(front(), new Object[]{caller, started});
                }
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                log("[android] intent " + started.getAction() + " " + started.getData() + extras(started));
                sent.add(started);
            }
            acted = true;
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                log("[screen] close " + name(screen.get()));
                screens.remove(screen);
                screen.pause().stop().destroy();
                Object[] caller = resultTo.remove(screen.get());
                if (caller != null) {
                    ShadowActivity finished = shadowOf(screen.get());
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], finished.getResultCode(), finished.getResultIntent());
                }
                acted = true;
            }
        }
        return acted;
    }

    /**
     * The screen that started this intent for a result, if one did: the one in front, where the user
     * acts (Robolectric keeps one list of such requests for all screens, without their caller).
     */
    private Activity callerForResult(Intent started) {
        ShadowActivity.IntentForResult request = shadowOf(front()).peekNextStartedActivityForResult();
        if (request != null && request.intent.filterEquals(started)) {
            shadowOf(front()).getNextStartedActivityForResult();
            return front();
        }
        return null;
    }

    /** Closes every screen still open, as leaving the app would. */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        SpeechInput.clear();
    }

    private void save(Activity activity, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        out.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, String.format("%02d-%s-%s.png", ++pngs, name(activity), step.replaceAll("[/\\\\: ]", "_")));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        log("[png] " + png.getPath());
    }

    private void log(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(" {");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            text.append(text.length() > 2 ? ", " : "").append(key).append('=')
                    .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        return text.append('}').toString();
    }
}
