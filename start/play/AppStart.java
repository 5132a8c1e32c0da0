package play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (README, "Start the app"; start.sh runs it): the app from its launcher
 * activity under Robolectric, with the stand-ins of stubs/ running. Each line of the file named by
 * -Dstart.sentences is what the user says after one mic tap on the screen in front. It prints the
 * screens opened with their extras, the chat rows, the toasts and the intents the app sends out
 * (the TTS stand-in prints what is spoken), and saves a PNG of each screen in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        AndroidPlayer player = new AndroidPlayer(true);
        player.launch();
        String file = System.getProperty("start.sentences");
        if (file != null) {
            for (String sentence : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                if (!sentence.trim().isEmpty()) {
                    player.say(sentence);
                }
            }
        }
        System.out.println("[done] screen in front: " + player.front().getClass().getSimpleName()
                + "; PNGs in " + new File("target/start").getAbsolutePath());
    }
}
