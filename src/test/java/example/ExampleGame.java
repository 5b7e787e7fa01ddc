package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.one.networksdk.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Runs the example game: starts the stand-in servers, then launches the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Logger.setDebugMode(true);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        game.printAssetPacks();
    }
}
