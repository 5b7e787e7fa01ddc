/*
 * Robolectric tests of the keep-alive feature: once Init, SetOn and SetOpen have been called, the
 * game activity stopping makes KeepAliveManager start MuteMusicService, which runs in the
 * foreground with a notification and plays a looping clip. The activity coming back to the
 * foreground, or OnDestroy, stops it. Robolectric starts no service on its own, so toBackground
 * takes the intent the manager issued and builds the service from it. setUp resets the manager
 * singleton and the service's static flag and status, and makes every MediaPlayer report a
 * playable clip and hand itself to mPlayer.
 */
package com.zeus.androidkeepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The keep-alive jobs, with the test playing the system's part (Robolectric starts no service itself). */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private Application mApp;
    private ActivityController<Activity> mGame;
    private KeepAliveManager mManager;
    /**
     * Set by the create listener from whatever thread makes the player, hence atomic; null means
     * no player was ever made.
     */
    private final AtomicReference<MediaPlayer> mPlayer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // A fresh manager from the private constructor replaces the static mInstance, so Init and
        // the on/open flags from another test do not carry over.
        Constructor<KeepAliveManager> constructor = KeepAliveManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(KeepAliveManager.class, "mInstance", constructor.newInstance());
        setStatic(MuteMusicService.class, "_createdChannel", false);
        MuteMusicService.CurServiceStatus.set(MuteMusicService.Status.None);
        // Every data source reports a 100 ms duration and no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer.set(player));

        mApp = RuntimeEnvironment.getApplication();
        mGame = Robolectric.buildActivity(Activity.class).setup();
        mManager = KeepAliveManager.getInstance();
        // Init gets the already started activity, so its later pause, stop and restart are what
        // the manager reacts to.
        mManager.Init(mGame.get());
    }

    @Test
    public void onAndOpenInBackgroundStartsForegroundServiceWithLoopingClip() {
        mManager.SetNotification("Still running", android.R.drawable.ic_media_play, "#FF3F51B5");
        MuteMusicService service = toBackground().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Still running", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(android.R.drawable.ic_media_play, notification.getSmallIcon().getResId());
        // The colour string is parsed into the notification's ARGB colour.
        assertEquals(0xFF3F51B5, notification.color);
        assertEquals(MuteMusicService.Status.Running, MuteMusicService.CurServiceStatus.get());
        assertTrue(mPlayer.get().isLooping());
    }

    @Test
    public void notificationFallsBackToAppLabelAndIconWithoutColour() {
        // Gives the app an icon so the fallback has one to use.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        // An empty title, a zero icon and an unparsable colour each fall back: to the application
        // label, here "Game SDK", to the app icon, and to the default colour.
        mManager.SetNotification("", 0, "not a colour");
        Notification notification = shadowOf(toBackground().get()).getLastForegroundNotification();
        assertEquals("Game SDK", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(android.R.drawable.sym_def_app_icon, notification.getSmallIcon().getResId());
        assertEquals(Notification.COLOR_DEFAULT, notification.color);
    }

    @Test
    public void backInForegroundStopsServiceAndClip() {
        ServiceController<MuteMusicService> service = toBackground();

        // The activity starting again makes the manager stop the service; after destroy the status
        // returns to None and the player stops on a worker thread.
        mGame.restart();
        assertStopped();
        service.destroy();
        assertEquals(MuteMusicService.Status.None, MuteMusicService.CurServiceStatus.get());
        await(() -> !mPlayer.get().isPlaying());
    }

    @Test
    public void innerServiceOfOldAndroidIsDeclaredMadeAndStopsItself() throws Exception {
        // getServiceInfo throws if the component is not declared in the manifest, so this call
        // alone checks the declaration.
        mApp.getPackageManager().getServiceInfo(new ComponentName(mApp, MuteMusicService.InnnerService.class), 0);
        MuteMusicService.InnnerService inner = Robolectric.buildService(MuteMusicService.InnnerService.class).create().get();
        assertTrue(shadowOf(inner).isStoppedBySelf());
    }

    @Test
    public void startedWhileOffClosesItselfWithoutPlaying() {
        // Open without On: a service started anyway stops itself and never creates a player.
        mManager.SetOpen(true);
        Robolectric.buildService(MuteMusicService.class, new Intent(mApp, MuteMusicService.class))
                .create().startCommand(0, 1);

        assertStopped();
        assertNull(mPlayer.get());
    }

    @Test
    public void afterExitStartedServiceClosesItselfAndNothingRestartsIt() {
        mManager.SetOn(true);
        mManager.SetOpen(true);
        // After OnDestroy, neither the activity stopping nor a service started by hand leads to
        // any further service start or player.
        mManager.OnDestroy();
        assertStopped();
        mGame.pause().stop();
        assertNull(shadowOf(mApp).getNextStartedService());

        ServiceController<MuteMusicService> service = Robolectric.buildService(MuteMusicService.class,
                new Intent(mApp, MuteMusicService.class)).create().startCommand(0, 1);
        assertStopped();
        service.destroy();
        assertNull(shadowOf(mApp).getNextStartedService());
        assertNull(mPlayer.get());
    }

    @Test
    public void notificationTapBringsGameToFront() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter for the game's activity lets the notification's content intent resolve
        // to it; idling delivers the send, and the new-task flag is checked because the start
        // comes from outside an activity.
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(mGame.get().getComponentName(), launcher);
        shadowOf(toBackground().get()).getLastForegroundNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent front = shadowOf(mApp).getNextStartedActivity();
        assertEquals(mGame.get().getComponentName(), front.getComponent());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** On and open, the game's activity stops: starts the service the manager asks for, waits for its clip. */
    private ServiceController<MuteMusicService> toBackground() {
        mManager.SetOn(true);
        mManager.SetOpen(true);
        mGame.pause().stop();
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(MuteMusicService.class.getName(), started.getComponent().getClassName());
        ServiceController<MuteMusicService> service =
                Robolectric.buildService(MuteMusicService.class, started).create().startCommand(0, 1);
        await(() -> mPlayer.get() != null && mPlayer.get().isPlaying());
        return service;
    }

    /** The service closes itself from a worker thread, so this waits for the stop. */
    private void assertStopped() {
        Intent[] stopped = new Intent[1];
        // The array carries the intent out of the lambda, since each getNextStoppedService call
        // takes an entry off the list.
        await(() -> (stopped[0] = shadowOf(mApp).getNextStoppedService()) != null);
        assertEquals(MuteMusicService.class.getName(), stopped[0].getComponent().getClassName());
    }

    /** Waits for the service's own worker threads, which nothing hands to the test to join. */
    private static void await(BooleanSupplier done) {
        // A five-second deadline turns a wait that never ends into a "timed out" failure instead
        // of a hung test, and yield lets the worker threads run.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.yield();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // The null receiver in set is what makes this work for static fields only.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
