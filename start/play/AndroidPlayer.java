package play;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.internal.telephony.ISms;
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
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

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
    /** The phone's gallery picture and its song, both in its media store. */
    public final File picture;
    public final File song;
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
        // once), and it has a clock, a calendar, a settings, a dialer, a contacts app and 微信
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
        installApp("wechat", "微信");
        // its SMS service, which SmsManager asks for the SIM before it splits a text (a sent text is
        // reported to the app in playAndroid); nothing sent yet
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        Binder smsService = new Binder();
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? smsService
                        : ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
        // its phone book
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        contact(1, "张三", "13800000000", Phone.TYPE_MOBILE);
        contact(2, "李四", "13900000001", Phone.TYPE_MOBILE);
        contact(2, "李四", "02788886666", Phone.TYPE_WORK);
        contact(3, "王五", "13700000002", Phone.TYPE_MOBILE);
        // its storage, with a picture in DCIM and a song in Music, both in its media store
        Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY);
        picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "road.png");
        picture.getParentFile().mkdirs();
        BufferedImage road = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        road.createGraphics().fillRect(0, 0, 8, 8);
        ImageIO.write(road, "png", picture);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, picture.getPath());
        image.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
        image.put(MediaStore.Images.Media.DATE_ADDED, picture.lastModified() / 1000);
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        image.put(MediaStore.Images.Media.SIZE, picture.length());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "那些花儿.wav");
        song.getParentFile().mkdirs();
        writeSilence(song, 75);
        ContentValues audio = new ContentValues();
        audio.put(MediaStore.Audio.Media.TITLE, "那些花儿");
        audio.put(MediaStore.Audio.Media.ARTIST, "朴树");
        audio.put(MediaStore.Audio.Media.DURATION, 75000);
        audio.put(MediaStore.Audio.Media.DATA, song.getPath());
        audio.put(MediaStore.Audio.Media.DISPLAY_NAME, song.getName());
        audio.put(MediaStore.Audio.Media.DATE_ADDED, song.lastModified() / 1000);
        audio.put(MediaStore.Audio.Media.SIZE, song.length());
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio);
        rowsShown = MessageHistory.getMessages().size();
        toastsShown = shadowOf(app).getShownToasts().size();
    }

    /** The phone's contacts provider: one row per number. */
    public static class PhoneContacts extends PhoneTable {
        public PhoneContacts() {
            super(Phone.CONTENT_URI.getPath(), "contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER, data3 TEXT");
        }

        /** As Android's, it answers only an app that may read the contacts. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CONTACTS, null);
            return super.query(uri, projection, selection, args, order);
        }
    }

    /** The phone's media store: its images and its audio. */
    public static class PhoneMedia extends PhoneTable {
        public PhoneMedia() {
            super(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath(),
                    "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_added INTEGER, mime_type TEXT, _size INTEGER",
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath(),
                    "_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, duration INTEGER, artist TEXT, _data TEXT, _size INTEGER, date_added INTEGER");
        }
    }

    private void contact(int id, String name, String number, int type) {
        ContentValues row = new ContentValues();
        row.put("contact_id", id);
        row.put("display_name", name);
        row.put("data1", number);
        row.put("data2", type);
        app.getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    /** A WAV file of that many seconds of silence (8 kHz, 16 bits, mono). */
    private static void writeSilence(File file, int seconds) throws IOException {
        int bytes = 16000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(header.array());
            out.setLength(44 + bytes);
        }
    }

    private ComponentName install(String name, IntentFilter filter) {
        ComponentName activity = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        return activity;
    }

    /** Installs an app with that label and a launcher activity; returns the activity. */
    public ComponentName installApp(String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        return install(name, launcher);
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
            if (mic == null || !mic.isShown() || !mic.hasOnClickListeners()) {
                log("[screen] " + name(front()) + " has no mic to tap; sentence dropped");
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
            // the phone answers what the app asked for once the app's reply handling has run, as a
            // person answers a dialog after it shows (a reply is handled on OkHttp's thread)
            if (!httpBusy() && playAndroid()) {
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
        createSurfaces(screen.get().getWindow().getDecorView());
    }

    /** The display creates the surface of each SurfaceView on the screen, which tells its callbacks. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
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
        ShadowSmsManager.TextSmsParams text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (text != null && !answered.containsKey(text)) {
            // the SMS service sent it and tells the app through the text's sent intent
            answered.put(text, true);
            log("[android] sms to " + text.getDestinationAddress() + ": " + text.getText());
            if (text.getSentIntent() != null) {
                text.getSentIntent().send(app, Activity.RESULT_OK, null);
            }
            acted = true;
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
                log("[android] intent " + started.getAction() + " " + started.getData()
                        + (started.getComponent() == null ? "" : " " + started.getComponent().flattenToShortString()) + extras(started));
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

    /** Closes every screen still open, as leaving the app would, and waits for what that sends. */
    public void close() throws InterruptedException {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        SpeechInput.clear();
        long deadline = System.currentTimeMillis() + MAX_WAIT.toMillis();
        for (int quiet = 0; quiet < 4 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            quiet = httpBusy() ? 0 : quiet + 1;
        }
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
