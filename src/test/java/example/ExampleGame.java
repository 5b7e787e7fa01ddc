package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.one.networksdk.utils.Logger;
import com.zeus.androidkeepalive.MuteMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInCrashServer;
import standin.StandInGameServer;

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
        StandInGameServer gameServer = StandInGameServer.start(0);
        Intent intent = new Intent().putExtra(ExampleGameActivity.EXTRA_CRASH_SERVER, crashServer.address())
                .putExtra(ExampleGameActivity.EXTRA_GAME_SERVER, gameServer.address());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AtomicReference<MediaPlayer> clip = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clip.set(player));
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
        ExampleGameActivity game = controller.get();
        for (int i = 0; i < 500 && (game.crashInit == null || game.guestLogin == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        crashServer.stop();
        gameServer.stop();
        game.printAssetPacks();

        // The game goes to the background; Robolectric starts no service itself, so this plays the system.
        controller.pause().stop();
        Robolectric.buildService(MuteMusicService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        game.printKeepAlive("in the background");
        // The service plays on its own thread: wait for it before the sandbox closes.
        long end = System.nanoTime() + 5_000_000_000L;
        while ((clip.get() == null || !clip.get().isPlaying()) && System.nanoTime() < end) {
            Thread.yield();
        }
        System.out.println("keep-alive: silent clip playing " + (clip.get() != null && clip.get().isPlaying()));
    }
}
