/*
 * Runs the whole example game in one Robolectric test. Two servers start first, and their
 * addresses reach ExampleGameActivity as intent extras. The test then drives the main looper
 * through waitFor while the servers answer on their own threads. After the guest login it plays a
 * phone login through the ActivityPhone screen and lets the delayed native crash fire. It then
 * prints the asset packs and sends the game to the background, starting MuteMusicService by hand.
 * At the end it waits for the silent clip and removes the crash handlers, so that later tests in
 * the same JVM run without them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.one.networksdk.utils.Logger;
import com.wellevia.android.library.crashsdk.open.CrashSDKAPI;
import com.wellevia.global.core.R;
import com.wellevia.global.core.ui.ActivityPhone;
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
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInCrashServer;
import standin.StandInGameServer;

/** Runs the example game: starts the stand-in servers, then launches the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the libraries' logs appear between the
        // test's own printed lines.
        ShadowLog.stream = System.out;
        Logger.setDebugMode(true);
        // The crash server answers init with feature bits 1 and 2: debug logging, crash handlers.
        StandInCrashServer crashServer = StandInCrashServer.start(0, 3,
                Files.createTempDirectory("crash-uploads").toFile());
        // Android sets the app's native library folder, which Robolectric leaves empty.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        StandInGameServer gameServer = StandInGameServer.start(0);
        Intent intent = new Intent().putExtra(ExampleGameActivity.EXTRA_CRASH_SERVER, crashServer.address())
                .putExtra(ExampleGameActivity.EXTRA_GAME_SERVER, gameServer.address());
        // Every data source reports a duration of 100 ms and no preparation delay; without a
        // provider, Robolectric's MediaPlayer rejects a data source it has no information for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AtomicReference<MediaPlayer> clip = new AtomicReference<>();
        // Keeps the player that the keep-alive service creates, so the end of the test can check
        // whether it is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clip.set(player));
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
        ExampleGameActivity game = controller.get();
        // setup() has run onCreate, which starts both the crash SDK init and the guest login; this
        // waits until both callbacks have reported.
        waitFor(() -> game.crashInit != null && game.login != null);

        // The player logs in by phone: types the number, then the code the server sent to it.
        game.loginByPhone();
        // Robolectric only records the activity that loginByPhone starts, so the phone screen is
        // built from the recorded intent.
        Activity phone = Robolectric.buildActivity(ActivityPhone.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ((TextView) phone.findViewById(R.id.global_phone_country_code)).setText("1");
        ((TextView) phone.findViewById(R.id.global_phone_account)).setText("5550123");
        phone.findViewById(R.id.global_phone_next).performClick();
        // The field for the verification code exists only after the server has accepted the
        // number, hence the wait.
        waitFor(() -> phone.findViewById(R.id.global_edit_verify_code) != null);
        ((TextView) phone.findViewById(R.id.global_edit_verify_code)).setText(gameServer.codeSentTo("+1 5550123"));
        phone.findViewById(R.id.global_btn_vc_login).performClick();
        // loginByPhone cleared login, so a value here comes from the phone login, whether it
        // succeeded or failed.
        waitFor(() -> game.login != null);
        // The test native crash: the native library logs its dump under CrashNative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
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
        // Other tests run in this JVM next: the crash handlers come off.
        CrashSDKAPI.INSTANCE.unInstallCrashSDK();
        crashServer.stop();
    }

    /** Runs the main looper until done, while the servers answer: 5 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling plus a 10 ms sleep, about 5 s; on timeout it returns
        // quietly, and the test carries on with whatever state there is.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
