import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.baidu.speech.SpeechInput;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * The start command (README, "Start the app"): Android's part and the user's part, played under
 * Robolectric. It starts the launcher activity the manifest declares, with the stand-ins of stubs/
 * running, grants the permissions the app asks for, launches each activity the app starts, and
 * speaks each sentence of -Dstart.sentences (a file, one per line) as one mic tap on the screen in
 * front, or into the microphone when the app already listens. It prints the chat rows added, the
 * screens opened with their extras and the toasts (the TTS stand-in prints what is spoken), and
 * saves a PNG of each screen it opens in target/start/. What happens is the app's own doing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Delayed work the app schedules runs as time passes; a run stops waiting after this. */
    private static final Duration MAX_WAIT = Duration.ofSeconds(20);

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Activity> unsaved = new ArrayList<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final File out = new File("target/start");
    private Application app;
    private int rowsShown;
    private int toastsShown;
    private int pngs;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        out.mkdirs();
        BackendServer.ensureStarted(app.getString(R.string.backend_url));
        String file = System.getProperty("start.sentences");
        List<String> sentences = file == null ? Collections.emptyList()
                : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);

        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        for (String sentence : sentences) {
            if (sentence.trim().isEmpty()) {
                continue;
            }
            System.out.println("[user] " + sentence);
            if (SpeechRecognizer.getInstance().isListening()) {
                SpeechInput.type(sentence);
            } else {
                View mic = front().findViewById(R.id.speech_button);
                if (mic == null) {
                    System.out.println("[screen] " + name(front()) + " has no mic button; sentence dropped");
                    continue;
                }
                SpeechInput.type(sentence);
                mic.performClick();
            }
            settle();
            save(front(), "after-" + sentence);
        }
        SpeechInput.clear();
        System.out.println("[done] screen in front: " + name(front()) + "; PNGs in " + out.getAbsolutePath());
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[screen] open " + type.getSimpleName() + extras(intent));
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        screen.setup();
        unsaved.add(screen.get());
    }

    /** Lets the app run until it waits for the user: main looper, background threads, delays. */
    private void settle() throws Exception {
        long deadline = SystemClock.uptimeMillis() + MAX_WAIT.toMillis();
        int quiet = 0;
        while (quiet < 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (playAndroid()) {
                quiet = 0;
                continue;
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                continue;
            }
            Thread.sleep(50);
            quiet++;
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (quiet == 20 && next.toMillis() > 0 && next.toMillis() <= deadline
                    && !SpeechRecognizer.getInstance().isListening()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(next.toMillis() - SystemClock.uptimeMillis()));
                quiet = 0;
            }
        }
        report();
        for (Activity activity : new ArrayList<>(unsaved)) {
            if (!activity.isFinishing()) {
                save(activity, "open");
            }
        }
        unsaved.clear();
    }

    /** Android's part: permission answers, activities started and finished. Returns whether it acted. */
    private boolean playAndroid() throws Exception {
        boolean acted = false;
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            Activity activity = screen.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answered.containsKey(request)) {
                answered.put(request, true);
                System.out.println("[android] grant " + Arrays.toString(request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                acted = true;
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                open(started);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                System.out.println("[android] intent " + started.getAction() + " " + started.getData() + extras(started));
            }
            acted = true;
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                System.out.println("[screen] close " + name(screen.get()));
                screens.remove(screen);
                screen.pause().stop().destroy();
                acted = true;
            }
        }
        return acted;
    }

    private void report() {
        List<VoiceReply> rows = MessageHistory.getMessages();
        for (; rowsShown < rows.size(); rowsShown++) {
            VoiceReply row = rows.get(rowsShown);
            System.out.println("[chat] type " + row.getType() + ": " + row.getMessage());
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            ShadowToast toast = Shadow.extract(toasts.get(toastsShown));
            System.out.println("[toast] " + ReflectionHelpers.getField(toast, "text"));
        }
    }

    private Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    private void save(Activity activity, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, String.format("%02d-%s-%s.png", ++pngs, name(activity), step.replaceAll("[/\\\\: ]", "_")));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[png] " + png.getPath());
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
