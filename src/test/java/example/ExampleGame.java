package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.one.networksdk.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInCrashServer;

import java.nio.file.Files;

/** Runs the example game: starts the stand-in servers, then launches the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Logger.setDebugMode(true);
        // The crash server answers init with feature bit 1: debug logging.
        StandInCrashServer crashServer = StandInCrashServer.start(0, 1,
                Files.createTempDirectory("crash-uploads").toFile());
        Intent intent = new Intent().putExtra(ExampleGameActivity.EXTRA_CRASH_SERVER, crashServer.address());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && game.crashInit == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        crashServer.stop();
        game.printAssetPacks();
    }
}
