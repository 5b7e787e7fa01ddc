/*
 * Robolectric tests of AssetPackObserver, driven through the StandInAssetPackManager that
 * AssetPackManagerFactory hands out. setUp resets the static singletons of both classes by
 * reflection, so each test starts with a fresh manager and observer bound to a new activity, and
 * gives the manager a "maps" pack of 200 bytes. A test first sets per-pack outcomes on the
 * manager, then calls the observer, then runs the main looper so that the posted state updates
 * reach the listener. Results are checked only through the messages logged under the tag
 * "AssetPackObserver", which logs() collects and count() matches exactly.
 */
package com.zeus.assetpackobserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.StandInAssetPackManager;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AssetPackObserverTest {
    private Activity activity;
    /**
     * The manager from the factory, cast so that tests can add packs and choose each pack's
     * outcome; the cast fails in setUp if the factory returns any other type.
     */
    private StandInAssetPackManager store;
    private AssetPackObserver observer;

    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared before getInstance is called; otherwise the observer from an
        // earlier test would keep that test's activity and manager, and its packs and outcomes
        // would carry over.
        clearStatic(AssetPackObserver.class, "instance");
        clearStatic(AssetPackManagerFactory.class, "instance");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = (StandInAssetPackManager) AssetPackManagerFactory.getInstance(activity);
        store.addPack("maps", 200);
        observer = AssetPackObserver.getInstance(activity);
        // Every assertion reads log lines, so logging is switched on before any test runs.
        observer.setShowLog(true);
    }

    /**
     * Writes null into a private static field through reflection; a renamed field makes
     * getDeclaredField throw, which fails setUp.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs every task that is due on the main looper, including tasks queued by those tasks, so
     * posted state changes and the retries they start all finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AssetPackObserver")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Counts only messages equal to the given text, so a line with extra text after it is not
     * counted.
     */
    private static int count(String message) {
        int n = 0;
        for (String m : logs()) {
            if (m.equals(message)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void getInstanceKeepsTheFirstAndRegisteredListenerLogsEachState() {
        // An activity that was never set up still gets the same observer: the first context passed
        // to getInstance wins.
        assertSame(observer, AssetPackObserver.getInstance(Robolectric.buildActivity(Activity.class).get()));
        observer.registerListener();
        observer.LogFetchAssetPack(Arrays.asList("maps"));
        idle();

        List<String> logs = logs();
        assertTrue(logs.contains("AssetPack:maps State:Pending"));
        assertTrue(logs.contains("AssetPack:maps PercentDone=50.00"));
        assertTrue(logs.contains("AssetPack:maps State:Complete"));
        // status:4 is AssetPackStatus.COMPLETED, and 200 of 200 bytes matches the size given to
        // the pack in setUp.
        assertTrue(logs.contains("LogFetchAssetPack maps name:maps status:4 bytesDownloaded:200"
                + " totalBytesToDownload:200 transferProgressPercentage:100 errorCode:0"));
    }

    @Test
    public void failedAndUnknownPacksAreRefetchedUpToTheLimit() {
        store.setOutcome("maps", AssetPackStatus.FAILED, -100);
        store.setOutcome("music", AssetPackStatus.UNKNOWN, 0);
        store.addPack("music", 10);
        observer.registerListener();
        observer.LogFetchAssetPack(Arrays.asList("maps", "music"));
        idle();
        // A failed pack is fetched again ten times, and then the limit is logged once; an UNKNOWN
        // status is retried in the same way.
        assertEquals(10, count("Retry assetPack:maps"));
        assertEquals(1, count("AssetPack:maps reach retry count limit."));
        assertEquals(10, count("Retry assetPack:music"));

        // Error -6 resets the count: a pack past the limit is refetched again.
        store.setOutcome("maps", AssetPackStatus.FAILED, -6);
        observer.LogFetchAssetPack(Arrays.asList("maps"));
        // Running one task at a time stops right after the first new retry is logged, so the
        // outcome can be switched to COMPLETED before that retry's fetch runs; the expected 11 is
        // this one retry added to the earlier ten.
        while (count("Retry assetPack:maps") == 10) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        store.setOutcome("maps", AssetPackStatus.COMPLETED, 0);
        idle();
        assertEquals(11, count("Retry assetPack:maps"));
        assertEquals(1, count("AssetPack:maps State:Complete"));
    }

    @Test
    public void waitingForWifiShowsTheConfirmationOnceWhenAllowed() {
        store.setOutcome("maps", AssetPackStatus.WAITING_FOR_WIFI, 0);
        observer.registerListener();
        observer.LogFetchAssetPack(Arrays.asList("maps"));
        idle();
        // Without permission for carrier data, a pack waiting for Wi-Fi gets no confirmation and
        // never completes.
        assertEquals(0, count("Confirmation dialog has been accepted."));
        assertEquals(0, count("AssetPack:maps State:Complete"));

        observer.setAllowCarrierDataNetworkDownload(true);
        observer.LogFetchAssetPack(Arrays.asList("maps"));
        idle();
        assertEquals(1, count("Confirmation dialog has been accepted."));
        assertEquals(1, count("AssetPack:maps State:Complete"));

        observer.LogFetchAssetPack(Arrays.asList("maps"));
        idle();
        // The count stays at 1, so a later fetch does not ask for the confirmation again.
        assertEquals(1, count("Confirmation dialog has been accepted."));
    }

    @Test
    public void unregisterListenerStopsStateHandling() {
        store.setOutcome("maps", AssetPackStatus.FAILED, -100);
        observer.registerListener();
        // Registering and then unregistering leaves no listener, so the failing fetch produces
        // neither state logs nor retries; the retries depend on the listener.
        observer.unregisterListener();
        observer.LogFetchAssetPack(Arrays.asList("maps"));
        idle();

        assertEquals(0, count("Retry assetPack:maps"));
        assertEquals(0, count("AssetPack:maps State:Pending"));
        assertEquals(1, count("unregister AssetPack listener."));
    }

    @Test
    public void getAssetPackStateMapOffTheMainThread() throws Exception {
        ArrayList<String> names = new ArrayList<>(Arrays.asList("maps"));
        AtomicReference<Map<String, AssetPackState>> result = new AtomicReference<>();
        Thread worker = new Thread(() -> result.set(observer.getAssetPackStateMap(names)));
        worker.start();
        worker.join();
        // A pack that was never fetched reports NOT_INSTALLED.
        assertEquals(AssetPackStatus.NOT_INSTALLED, result.get().get("maps").status());

        // With responding switched off, the manager's task never completes, so the observer gives
        // up, returns null and logs the timeout.
        store.setResponding(false);
        worker = new Thread(() -> result.set(observer.getAssetPackStateMap(names)));
        worker.start();
        worker.join();
        assertNull(result.get());
        assertTrue(logs().contains("Timed out waiting for Task"));
    }

    @Test
    public void logCallsRemoveAndCancel() {
        List<String> names = Arrays.asList("maps");
        observer.LogAssetPackPath("maps");
        assertTrue(logs().contains("LogAssetPackPath assetPackLocation is null:maps"));

        observer.LogFetchAssetPack(names);
        idle();
        observer.LogPackStatesList(names);
        observer.LogAssetPackPathList(names);
        observer.LogGetPackLocations();
        idle();
        // The pack's files are expected under the app's files directory at assetpacks/maps, with
        // the assets in its assets subfolder; packStorageMethod 0 is
        // AssetPackStorageMethod.STORAGE_FILES.
        String path = activity.getFilesDir() + "/assetpacks/maps";
        assertTrue(logs().contains("LogPackStates maps name:maps status:4 bytesDownloaded:200"
                + " totalBytesToDownload:200 transferProgressPercentage:100 errorCode:0"));
        assertTrue(logs().contains("LogAssetPackPath maps assetPackLocation.assetsPath():" + path
                + "/assets assetPackLocation.path():" + path + " assetPackLocation.packStorageMethod():0"));
        assertTrue(logs().contains("LogGetPackLocations maps assetPackLocation.assetsPath():" + path
                + "/assets assetPackLocation.path():" + path + " assetPackLocation.packStorageMethod():0"));

        observer.removePack("maps");
        assertNull(AssetPackManagerFactory.getInstance(activity).getPackLocation("maps"));

        observer.registerListener();
        store.addPack("music", 10);
        observer.LogFetchAssetPack(Arrays.asList("maps", "music"));
        // Only the first queued task runs, so both packs are still in progress when they are
        // canceled, once by list and once by name; each must log Canceled exactly once.
        shadowOf(Looper.getMainLooper()).runOneTask();
        observer.cancel(names);
        observer.cancel("music");
        idle();
        assertEquals(1, count("AssetPack:maps State:Canceled"));
        assertEquals(1, count("AssetPack:music State:Canceled"));
    }
}
