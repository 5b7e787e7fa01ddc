/*
 * Robolectric tests that drive CrashSDKAPI.INSTANCE end to end. They check that init answers reach
 * the listener on the main thread, and that Java, native, SIGQUIT and main-thread-block crashes
 * are written under files/com.platform.crashsdk. The next process's init then uploads them to the
 * server that start runs. setUp resets the SDK's static state by reflection and installs a default
 * handler that collects what the SDK passes on, so a crash does not end the run. newProcess stands
 * for a restart, and await drains the main looper while network threads work. The value given to
 * start is the msw the server hands out; tests compare 2, 3 and 4.
 */
package com.wellevia.android.library.crashsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Looper;
import android.os.Process;

import com.wellevia.android.library.crashsdk.block.BlockInfo;
import com.wellevia.android.library.crashsdk.block.anr.ANRListener;
import com.wellevia.android.library.crashsdk.block.anr.ANRTracer;
import com.wellevia.android.library.crashsdk.block.anr.BlockMonitor;
import com.wellevia.android.library.crashsdk.block.anr.LooperMonitor;
import com.wellevia.android.library.crashsdk.javacrash.test.JavaCrashExample.JavaCrashType;
import com.wellevia.android.library.crashsdk.jni.CrashJniBridge;
import com.wellevia.android.library.crashsdk.nativecrash.NativeCrashExample.NativeCrashType;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.open.CrashSDKAPI;
import com.wellevia.android.library.crashsdk.open.ICrashInitListener;
import com.wellevia.android.library.crashsdk.open.TestAnrAPI;
import com.wellevia.android.library.crashsdk.open.UserStrategy;
import com.wellevia.android.library.crashsdk.sys.BaseCrashHandler;
import com.wellevia.android.library.crashsdk.sys.Constant;
import com.wellevia.android.library.crashsdk.sys.CrashCore;
import com.wellevia.android.library.crashsdk.util.CrashReporter;
import com.wellevia.android.library.crashsdk.util.FileUtils;

import example.ExampleGameActivity.GameNet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInCrashServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The crash SDK's jobs, through CrashSDKAPI.INSTANCE against the stand-in server and native libraries. */
@RunWith(RobolectricTestRunner.class)
public class CrashSDKTest {
    private static final CrashSDKAPI API = CrashSDKAPI.INSTANCE;
    private static final int MIB = 1024 * 1024;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Each answer is stored as "code msg", with " (off main)" appended when the listener runs off
     * the main thread, so every expected string also proves delivery on the main looper.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final ICrashInitListener listener = (code, msg) ->
            answers.add(code + " " + msg + (Looper.myLooper() == Looper.getMainLooper() ? "" : " (off main)"));
    /**
     * What reaches the handler installed in setUp after the SDK has handled an exception; one
     * entry per crash shows the crash was passed on, not swallowed.
     */
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    private final NetCoreAPI.Net net = new GameNet();
    private Thread.UncaughtExceptionHandler original;
    private Application app;
    private File root;
    private StandInCrashServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android always sets it; the upload names the guid values after its last folder.
        app.getApplicationInfo().nativeLibraryDir = "/data/app/game/lib/arm64";
        CrashCore.sContext = app;
        CrashCore core = CrashCore.INSTANCE;
        // Uninstalls whatever the previous test left and clears the handler fields before the
        // other state is reset.
        newProcess();
        set(CrashCore.class, core, "sExtraInfo", null);
        set(ANRTracer.class, null, "instance", null);
        set(CrashReporter.class, null, "sAnrHandler", null);
        set(CrashJniBridge.class, null, "mIsLibraryLoaded", true);
        // No process error state until a test calls notResponding.
        ShadowErrorStateActivityManager.sErrorStates = null;
        ((Map<?, ?>) get(CrashCore.class, core, "sExtraInfoMap")).clear();
        core.extraFilePath = core.extraFileState = null;
        core.isSubExtraFile = false;
        core.sUserID = core.sRoleID = core.sHotfixVersion = core.sTagVersion = null;
        root = new File(app.getFilesDir(), "com.platform.crashsdk");
        // Every test starts with an empty crash folder, and BaseCrashHandler is pointed at it just
        // below.
        FileUtils.deleteFile(root);
        set(BaseCrashHandler.class, null, "context", app);
        set(BaseCrashHandler.class, null, "baseCrashPath", root.getPath());
        // The runner's own handler is restored in tearDown; until then, uncaught exceptions are
        // collected instead of failing the run.
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    }

    @After
    public void tearDown() {
        // Uninstall first, so the SDK no longer wraps the collecting handler when the original is
        // put back.
        API.unInstallCrashSDK();
        Thread.setDefaultUncaughtExceptionHandler(original);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initCrashSDK_missingArgument_answers102() {
        UserStrategy strategy = new UserStrategy.Builder().build();
        API.initCrashSDK(null, "game", "key", net, strategy, listener);
        API.initCrashSDK(app, "", "key", net, strategy, listener);
        API.initCrashSDK(app, "game", null, net, strategy, listener);
        API.initCrashSDK(app, "game", "key", null, strategy, listener);
        // Each call has one missing argument and gets its own 102 answer. No await is needed, so
        // these answers arrive on the main thread before initCrashSDK returns; an empty appId
        // counts as missing.
        assertEquals(Arrays.asList("102 Context is null", "102 appId is null", "102 appKey is null",
                "102 net is null"), answers);
    }

    @Test
    public void initCrashSDK_success_thenAlreadyInit() throws Exception {
        start(0);
        assertEquals("0 init success", init(net));
        // A repeat init keeps the first result and reports it again with code 0 and an
        // already-init prefix.
        assertEquals("0 already init,and init success", init(net));
    }

    @Test
    public void initCrashSDK_switchedOff_staysOff() throws Exception {
        // The server switches collection off for this appId: the answer is 103, and a repeat init
        // stays off.
        start(0).switchOff("game");
        assertEquals("103 switched off for game", init(net));
        assertEquals("103 already init,and init switch off", init(net));
    }

    @Test
    public void initCrashSDK_serverFailure_retrySucceeds() throws Exception {
        // The strategy points at the address of a stopped server, so init answers -1. A later init
        // against a new server succeeds, so a failed init is not remembered as done.
        String gone = start(0).address();
        server.stop();
        API.initCrashSDK(app, "game", "key", net, new UserStrategy.Builder().domain(gone).build(), listener);
        await(() -> answers.size() == 1);
        assertTrue(answers.get(0), answers.get(0).startsWith("-1 "));
        start(0);
        assertEquals("0 init success", init(net));
    }

    @Test
    public void initCrashSDK_defaultStrategy_fiveArguments() throws Exception {
        start(0);
        List<String> urls = new CopyOnWriteArrayList<>();
        // Without a strategy the URL arrives as a bare path such as /app/init. This transport adds
        // the server address itself and records engineType and runMode from each post.
        NetCoreAPI.Net ownServer = (url, fields, files, callback) -> {
            urls.add(url + " engine " + fields.get("engineType") + " mode " + fields.get("runMode"));
            net.post(server.address() + url, fields, files, callback);
        };
        API.initCrashSDK(app, "game", "key", ownServer, listener);
        await(() -> answers.size() == 1);
        assertEquals("0 init success", answers.get(0));
        assertTrue(urls.toString(), urls.contains("/app/init engine 16 mode 0"));
    }

    @Test
    public void javaCrash_onAnyThread_recordedThenUploaded() throws Exception {
        start(2);
        init(net);
        // The worker's exception is recorded with the stack of every thread, including the worker
        // and main, and is still passed on exactly once.
        crashOnThread();
        assertEquals(1, handedOn.size());
        File crash = crashes().get(0);
        String trace = read(crash);
        assertTrue(trace, trace.contains("SDK-JavaError:java.lang.IllegalStateException: boom"));
        assertTrue(trace, trace.contains("_Thread: game-worker (state")
                && trace.contains("_Thread: " + Looper.getMainLooper().getThread().getName() + " (state"));
        // Each crash file has an env file of the same base name in an environment subfolder; see
        // companion.
        File env = companion(crash, "environment", ".env");
        assertTrue(new JSONObject(read(env)).getLong("crashTimestamp") > 0);

        AtomicInteger refused = new AtomicInteger();
        // Fails only the report upload, so init succeeds while the files must survive the failed
        // upload.
        NetCoreAPI.Net offline = (url, fields, files, callback) -> {
            if (url.endsWith("/crash/report")) {
                refused.incrementAndGet();
                callback.onFailure(-1, "offline");
            } else {
                net.post(url, fields, files, callback);
            }
        };
        newProcess();
        init(offline);
        await(() -> refused.get() == 1);
        assertTrue(crash.exists() && env.exists());

        newProcess();
        init(net);
        // A third process with a working transport uploads the crash and deletes both files.
        // crashType 1 marks a Java crash, and the env JSON is sent as a field.
        await(() -> !crash.exists() && !env.exists());
        Properties fields = upload(crash);
        assertEquals("1", fields.getProperty("crashType"));
        assertTrue(fields.getProperty("env").contains("\"crashTimestamp\""));
        await(() -> server.traceCount(1) == 1);
    }

    @Test
    public void testJavaCrash_eachType_recordedAfterFiveSeconds() throws Exception {
        start(2);
        init(net);
        JavaCrashType[] types = {JavaCrashType.NULL_POINTER_EXCEPTION,
                JavaCrashType.UNDECLARED_THROWABLE_EXCEPTION, JavaCrashType.INVOCATION_TARGET_EXCEPTION};
        String[] thrown = {"NullPointerException", "UndeclaredThrowableException", "RuntimeException"};
        for (int i = 0; i < types.length; i++) {
            // Each test crash is scheduled 5000 ms ahead on the main looper: nothing is recorded
            // at 4999 ms, and it throws in the last millisecond.
            API.testJavaCrash(types[i]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
            assertEquals(i, crashes().size());
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            } catch (RuntimeException e) {
                // Robolectric rethrows a looper task's exception into the test instead of the
                // thread's handler. Passing it on by hand lets it reach the SDK as it would on a
                // device.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
            assertEquals(i + 1, handedOn.size());
            // What is passed on can differ from what is recorded: the third type goes on as a
            // RuntimeException but is recorded as an ArithmeticException for division by zero.
            assertTrue(handedOn.get(i).toString(), handedOn.get(i).getClass().getName().endsWith(thrown[i]));
            assertEquals(i + 1, crashes().size());
        }
        assertTrue(read(crashes().get(0)).contains("SDK-JavaError:java.lang.NullPointerException"));
        assertTrue(read(crashes().get(2)).contains("SDK-JavaError:java.lang.ArithmeticException: / by zero"));
    }

    @Test
    public void extraInfo_rules_andCrashEnvironment() throws Exception {
        assertNull(API.getExtraInfo());
        char[] text = new char[3000];
        Arrays.fill(text, 't');
        // The text is stored under the key "default" and cut from 3000 characters to 2051.
        API.reportExtraInfo(new String(text));
        assertEquals(2051, new JSONObject(API.getExtraInfo()).getString("default").length());
        // Keys must have 1 to 50 characters: an empty key and a 51-character key are refused, and
        // 50 is accepted.
        assertFalse(API.addExtraInfo("", "v"));
        assertFalse(API.addExtraInfo(new String(text, 0, 51), "v"));
        assertTrue(API.addExtraInfo(new String(text, 0, 50), new String(text, 0, 250)));
        String cut = new JSONObject(API.getExtraInfo()).getString(new String(text, 0, 50));
        // A 250-character value becomes its first 197 characters plus "...", 200 characters in
        // all.
        assertEquals(new String(text, 0, 197) + "...", cut);
        for (int i = 1; i <= 10; i++) {
            API.addExtraInfo("k" + i, i == 10 ? null : "v" + i);
        }
        JSONObject info = new JSONObject(API.getExtraInfo());
        // After ten more adds the info holds 9 keys; the 50-character key is gone and the
        // null-valued k10 is absent.
        assertEquals(9, info.length());
        assertFalse(info.has(new String(text, 0, 50)) || info.has("k10"));

        start(2);
        init(net);
        // Set after init, these four values and the current extra info are written into the env of
        // the next crash.
        API.setUserID("u1");
        API.setRoleID("r1");
        API.setHotfixVersion("h1");
        API.setTagVersion("t1");
        crashOnThread();
        JSONObject env = new JSONObject(read(companion(crashes().get(0), "environment", ".env")));
        assertEquals("u1 r1 h1 t1", env.getString("userId") + " " + env.getString("roleId") + " "
                + env.getString("hotfixVersion") + " " + env.getString("tagVersion"));
        assertEquals(API.getExtraInfo(), env.getString("extraInfo"));
    }

    @Test
    public void reportExtraFile_copiedAtNextCrash_andUploaded() throws Exception {
        // 5 MiB + 10 bytes whose values change every 7 bytes, so a copy taken from the wrong end
        // of the file would not match.
        byte[] big = new byte[5 * MIB + 10];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i / 7);
        }
        File file = temp.newFile("game.log");
        Files.write(file.toPath(), big);
        start(2);
        init(net);

        // With true, the oversized file is copied as its last 5 MiB, bytes 10 to the end, and
        // extraFileState is 0.
        API.reportExtraFile(file.getPath(), true);
        crashOnThread();
        File crash = crashes().get(0);
        assertArrayEquals(Arrays.copyOfRange(big, 10, big.length),
                Files.readAllBytes(companion(crash, "extraFile", ".ext").toPath()));
        assertEquals(0, extraFileState(crash));

        // With false, the same file is not copied, and the env records kBadSize.
        API.reportExtraFile(file.getPath(), false);
        crashOnThread();
        assertFalse(companion(crashes().get(1), "extraFile", ".ext").exists());
        assertEquals(Constant.ExtraFileErrorState.kBadSize.getState(), extraFileState(crashes().get(1)));

        // The path is kept and the size is checked again at each crash, so the file, now small, is
        // copied whole.
        Files.write(file.toPath(), "small".getBytes(StandardCharsets.UTF_8));
        crashOnThread();
        assertEquals("small", read(companion(crashes().get(2), "extraFile", ".ext")));

        newProcess();
        init(net);
        await(() -> server.reports().size() == 3);
        // The next process uploads all three crashes; the extra file the server kept for the first
        // one is exactly 5 MiB.
        assertEquals(5 * MIB, new File(server.reports().get(0).getParentFile(),
                upload(crash).getProperty("dir") + "/" + upload(crash).getProperty("extra.file")).length());
    }

    @Test
    public void storageLimits_oldestCrashFilesGoWithTheirCompanions() throws Exception {
        List<File> written = new ArrayList<>();
        // 32 crashes, each with env, ext and guid files, added to written four at a time in number
        // order.
        for (int n = 1; n <= 32; n++) {
            File crash = new File(root, "javaCrash/" + n + ".crash");
            for (File f : new File[] {crash, companion(crash, "environment", ".env"),
                    companion(crash, "extraFile", ".ext"), new File(root, "guid/" + n + ".guid")}) {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), new byte[] {1});
                written.add(f);
            }
        }
        Method ensure = BaseCrashHandler.class.getDeclaredMethod("ensureFileDirSpace");
        ensure.setAccessible(true);
        assertTrue((Boolean) ensure.invoke(null));
        for (int i = 0; i < written.size(); i++) {
            // Only the first 8 entries of written are deleted, which are crashes 1 and 2 with
            // their env, ext and guid files; crashes 3 to 32 stay.
            assertEquals(written.get(i).getPath(), i >= 8, written.get(i).exists());
        }
    }

    @Test
    public void isDebug_followsBit1_andUnInstall_stopsRecording() throws Exception {
        start(3);
        init(net);
        // Inited against a server with msw 3, the SDK reports debug; a new process against msw 2
        // does not.
        assertTrue(API.isDebug());
        server.stop();
        start(2);
        newProcess();
        init(net);
        assertFalse(API.isDebug());

        API.unInstallCrashSDK();
        crashOnThread();
        // After uninstall, a crash is only passed on and no crash file is written.
        assertEquals(1, handedOn.size());
        assertTrue(crashes().isEmpty());
    }

    @Test
    public void unInstallCrashSDK_unregistersNativeAndSigQuitHandlers() throws Exception {
        start(2);
        init(net);
        API.unInstallCrashSDK();
        // The native test crash also fires 5000 ms later. After uninstall no dump appears, and the
        // native log shows both handlers removed before the fault runs with none registered.
        API.testNativeCrash();
        idle(5000);
        assertTrue(files("nativeCrash", ".dmp").isEmpty());
        List<String> log = nativeLog();
        assertEquals(Arrays.asList("native crash handler removed", "SIGQUIT handler removed",
                "grammarCrash: no handler registered, the process would end here"), log.subList(log.size() - 3, log.size()));
    }

    @Test
    public void initCrashSDK_bit2_succeedsOnlyWithTheNativeLibraries() throws Exception {
        start(2);
        set(CrashJniBridge.class, null, "mIsLibraryLoaded", false);
        // With msw 2, init needs the native libraries: unloaded it answers 1, loaded it succeeds.
        assertEquals("1 init native crash monitor failed", init(net));
        set(CrashJniBridge.class, null, "mIsLibraryLoaded", true);
        assertEquals("0 init success", init(net));
    }

    @Test
    public void testNativeCrash_eachType_dumpedThenUploadedWithGuidsAndExtraFile() throws Exception {
        File save = temp.newFile("save.dat");
        Files.write(save.toPath(), "level=7;gold=3".getBytes(StandardCharsets.UTF_8));
        start(2);
        init(net);
        API.reportExtraFile(save.getPath(), false);
        // The call without arguments gives the first grammarCrash, and each type adds one more,
        // for 14 dumps 5000 ms later.
        API.testNativeCrash();
        for (NativeCrashType type : NativeCrashType.values()) {
            API.testNativeCrash(type);
        }
        idle(4999);
        assertTrue(files("nativeCrash", ".dmp").isEmpty());
        idle(1);
        List<File> dumps = files("nativeCrash", ".dmp");
        List<String> faults = new ArrayList<>();
        for (File dump : dumps) {
            // The third space-separated word of each dump is the fault name.
            faults.add(read(dump).split(" ")[2]);
            assertTrue(new JSONObject(read(companion(dump, "environment", ".env"))).getLong("crashTimestamp") > 0);
            // Each dump has a guid file of the same base name in root/guid.
            assertTrue(new File(root, "guid/" + dump.getName().replace(".dmp", ".guid")).exists());
        }
        assertEquals("grammarCrash badAlloc badCast badTypeId divideZero grammarCrash heapOverFlow invalidArgument "
                + "lengthError outOfMemory outOfRange overFlowError runtimeError stackOverFlow", String.join(" ", faults));

        newProcess();
        init(net);
        // The next process uploads all 14 and deletes the dumps.
        await(() -> server.reports().size() == 14 && files("nativeCrash", ".dmp").isEmpty());
        Properties fields = upload(dumps.get(0));
        assertEquals("2", fields.getProperty("crashType"));
        // The guid field is JSON whose 32-character ids map to a module path made from the last
        // folder of the nativeLibraryDir set in setUp plus the library name.
        JSONObject guids = new JSONObject(fields.getProperty("guid"));
        List<String> modules = new ArrayList<>();
        guids.keys().forEachRemaining(guid -> modules.add(guid.length() + " " + guids.optString(guid)));
        assertTrue(modules.toString(), modules.contains("32 arm64/libcrashpad-lib.so"));
        // The extra file named before the crashes is uploaded with the first dump.
        assertEquals("level=7;gold=3", read(new File(server.reports().get(0).getParentFile(),
                fields.getProperty("dir") + "/" + fields.getProperty("extra.file"))));
        await(() -> server.traceCount(2) == 14);
    }

    @Test
    public void sigQuit_whenNotResponding_recordedWithTrace_onceInFiveSeconds_noneWhileCrashing() throws Exception {
        start(3);
        init(net);
        // The handler takes the first SIGQUIT only 5 s after the clock's start.
        idle(5000);
        sigQuit(1);
        // As at an ANR, the system marks the process NOT_RESPONDING after it sent SIGQUIT.
        notResponding(true);
        // The record holds the main thread's stack and a header naming this process's pid.
        File anr = awaitAnr();
        String record = read(anr);
        assertTrue(record, record.contains("ANRError: ANR") && record.contains(
                Looper.getMainLooper().getThread().getName() + " (state = ")
                && record.contains("----- pid " + ProcessHandle.current().pid() + " at "));
        // Within 5 s of the last: ignored.
        sigQuit(2);
        // The recovery check, each second, finds the app running again: the record goes up.
        await(() -> {
            // Each round advances the clock by 1 s so the recovery check runs again.
            idle(1000);
            return !anr.exists();
        });
        // crashType 4 marks the SIGQUIT record. Only one upload exists, so the second SIGQUIT
        // within 5 s left no record.
        assertEquals("4", upload(anr).getProperty("crashType"));
        assertEquals(1, server.reports().size());

        // Not marked NOT_RESPONDING: no record. A crash being written meanwhile drops the ANR marked after it.
        idle(5000);
        notResponding(false);
        // Without NOT_RESPONDING, the trace stays as a .txt file and no .anr is made.
        sigQuit(3);
        assertEquals(1, files("sigQuitCrash", ".txt").size());
        assertTrue(files("sigQuitCrash", ".anr").isEmpty());
        // A Java crash comes in between: marking NOT_RESPONDING afterwards still removes the .txt
        // but produces no .anr.
        crashOnThread();
        notResponding(true);
        await(() -> files("sigQuitCrash", ".txt").isEmpty());
        assertTrue(files("sigQuitCrash", ".anr").isEmpty());
    }

    @Test
    public void pauseBlockCheck_stopsChecks_resumeBlockCheck_startsThemAgain() throws Exception {
        start(3);
        init(net);
        idle(5000);
        sigQuit(1);
        notResponding(true);
        File first = awaitAnr();
        // Pausing stops the recovery checker's once-a-second logs and removes the native SIGQUIT
        // handler, so the record stays and is not uploaded.
        API.pauseBlockCheck();
        int checks = ShadowLog.getLogsForTag("ANRRecoverChecker").size();
        idle(3000);
        assertEquals(checks, ShadowLog.getLogsForTag("ANRRecoverChecker").size());
        assertTrue(first.exists());
        List<String> log = nativeLog();
        assertEquals("SIGQUIT handler removed", log.get(log.size() - 1));

        // After resuming, the check finds the app running again and uploads the record; 5000 ms
        // later the checker has logged 5 more times.
        API.resumeBlockCheck();
        await(() -> !first.exists());
        idle(5000);
        assertEquals(checks + 5, ShadowLog.getLogsForTag("ANRRecoverChecker").size());
        notResponding(false);
        // The SIGQUIT handler is back, so a new SIGQUIT followed by NOT_RESPONDING is recorded
        // again.
        sigQuit(2);
        notResponding(true);
        awaitAnr();
    }

    @Test
    public void testANRCrash_mainThreadBlocked_recorded_threeKept() throws Exception {
        start(4);
        init(net);
        // Resumed after a pause, the block check runs again.
        API.pauseBlockCheck();
        API.resumeBlockCheck();
        // Three older block records, numbered 1 to 3, each with an env of "{}". The new record's
        // number sorts after them, so it is at index 3.
        for (int n = 1; n <= 3; n++) {
            File old = new File(root, "anrCrash/" + n + ".anr");
            FileUtils.createAndWriteFile(old.getPath(), "old");
            FileUtils.createAndWriteFile(companion(old, "environment", ".env").getPath(), "{}");
        }
        // The main thread sleeps in this listener, so Robolectric's clock has to follow real time
        // for the monitor to see the 5000 ms block.
        TestAnrAPI.setListener(TestAnrAPI.sAnrTestSleepListener);
        API.testANRCrash();
        clockFollowsSleep(() -> idle(5000));
        await(() -> server.traceCount(3) == 1);
        File block = files("anrCrash", ".anr").get(3);
        assertTrue(read(block).contains("ANRError: Block at least 5000 ms on UIThread."));
        assertTrue(new JSONObject(read(companion(block, "environment", ".env"))).getLong("crashTimestamp") > 0);

        Method ensure = BaseCrashHandler.class.getDeclaredMethod("ensureFileDirSpace");
        ensure.setAccessible(true);
        ensure.invoke(null);
        // ensureFileDirSpace keeps three block records; the oldest, 1, goes together with its env
        // file.
        assertEquals(Arrays.asList("2.anr", "3.anr", block.getName()), names(files("anrCrash", ".anr")));
        assertFalse(new File(root, "anrCrash/environment/1.env").exists());
    }

    @Test
    public void looperMonitor_messageLongerThanTimeout_reportedToListener() throws Exception {
        List<BlockInfo> blocks = new CopyOnWriteArrayList<>();
        LooperMonitor monitor = new LooperMonitor();
        // 100 ms: the quick message below stays under it, and the 200 ms advance goes past it.
        monitor.setTimeout(100);
        monitor.setListener(new ANRListener() {
            @Override
            public void onBlock(BlockInfo blockInfo) {
                blocks.add(blockInfo);
            }

            @Override
            public void onInterrupted(BlockMonitor monitor, InterruptedException e) {
            }
        });
        monitor.start();
        // As the main looper prints around each message it dispatches: a quick one, then a long one.
        monitor.println(">>>>> Dispatching to game");
        monitor.println("<<<<< Finished to game");
        monitor.println(">>>>> Dispatching to game");
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        // Reported while the message is still open, and the later finish does not add a second
        // report.
        await(() -> blocks.size() == 1);
        monitor.println("<<<<< Finished to game");
        monitor.stop();
        assertEquals(1, blocks.size());
    }

    /** What a new process of the game starts from: no handler running, the SDK not initialised, no crash. */
    private void newProcess() throws Exception {
        // Uninstall comes first so the handlers come off before their fields are nulled. Clearing
        // the init state and the crashing flag then lets the next init install everything again.
        API.unInstallCrashSDK();
        set(CrashCore.class, CrashCore.INSTANCE, "sInitState", Constant.InitState.NO);
        for (String field : new String[] {"mCrashHandlers", "mSigQuitCrashHandler", "mBlockCrashHandler",
                "anrRecoverChecker"}) {
            set(CrashCore.class, CrashCore.INSTANCE, field, null);
        }
        set(BaseCrashHandler.class, null, "crashing", false);
    }

    private StandInCrashServer start(int msw) throws Exception {
        // Each server gets its own fresh temp folder for what it receives.
        server = StandInCrashServer.start(0, msw, temp.newFolder());
        return server;
    }

    /** Runs the six-argument init against the server and waits for its answer. */
    private String init(NetCoreAPI.Net transport) {
        // The count taken before the call makes the returned answer this call's own, even when
        // earlier answers exist.
        int asked = answers.size();
        API.initCrashSDK(app, "game", "key", transport,
                new UserStrategy.Builder().domain(server.address()).build(), listener);
        await(() -> answers.size() > asked);
        return answers.get(asked);
    }

    /** Lets the main looper run what the network threads post, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Ten seconds of real time, not Robolectric's clock. Each round drains the main looper so
        // results posted from network threads run, then sleeps 10 ms to let those threads work.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the step with Robolectric's clock following real time while the main thread sleeps, as a device's does. */
    private static void clockFollowsSleep(Runnable step) throws InterruptedException {
        Thread main = Thread.currentThread();
        AtomicBoolean done = new AtomicBoolean();
        Thread clock = new Thread(() -> {
            // Every 10 ms, adds the real time that passed to Robolectric's clock, but only while
            // the main thread is in TIMED_WAITING, so time spent running code does not count.
            for (long last = System.nanoTime(), now; !done.get(); last = now) {
                LockSupport.parkNanos(10_000_000L);
                now = System.nanoTime();
                if (main.getState() == Thread.State.TIMED_WAITING) {
                    ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
                }
            }
        });
        clock.start();
        step.run();
        done.set(true);
        // The join makes sure the clock stops moving before the caller checks anything.
        clock.join();
    }

    /** The system's view of this process: NOT_RESPONDING, or no error. */
    private static void notResponding(boolean reported) {
        ActivityManager.ProcessErrorStateInfo state = new ActivityManager.ProcessErrorStateInfo();
        state.pid = Process.myPid();
        state.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
        ShadowErrorStateActivityManager.sErrorStates = reported ? Collections.singletonList(state) : null;
    }

    /**
     * Sends SIGQUIT to this process, as the system does at an ANR, and waits until the SDK has taken
     * the n-th: the stand-in's SIGQUIT thread is back in native code, with no Java frames.
     */
    private static void sigQuit(int n) throws Exception {
        // Run through a shell because the Java API offers no way to send SIGQUIT to its own
        // process.
        new ProcessBuilder("sh", "-c", "kill -QUIT " + ProcessHandle.current().pid()).start().waitFor();
        await(() -> ShadowLog.getLogsForTag("CrashSDK.AbstractCrashHandler").stream()
                .filter(log -> log.msg.startsWith("/SigQuitCrashHandler onANRCatch")).count() == n
                && Thread.getAllStackTraces().entrySet().stream().anyMatch(thread ->
                        thread.getKey().getName().equals("CrashSDK.SigQuit") && thread.getValue().length == 0));
    }

    /** The SIGQUIT record, once written with its environment and trace. */
    private File awaitAnr() {
        await(() -> files("sigQuitCrash", ".anr").size() == 1 && files("sigQuitCrash", ".txt").isEmpty()
                && companion(files("sigQuitCrash", ".anr").get(0), "environment", ".env").exists());
        return files("sigQuitCrash", ".anr").get(0);
    }

    private static List<String> nativeLog() {
        List<String> lines = new ArrayList<>();
        ShadowLog.getLogsForTag("CrashNative").forEach(log -> lines.add(log.msg));
        return lines;
    }

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        files.forEach(file -> names.add(file.getName()));
        return names;
    }

    private static void crashOnThread() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "game-worker");
        thread.start();
        thread.join();
    }

    private List<File> crashes() {
        return files("javaCrash", ".crash");
    }

    private List<File> files(String folder, String suffix) {
        // listFiles returns null for a missing folder, which counts as no files here.
        File[] files = new File(root, folder).listFiles((dir, name) -> name.endsWith(suffix));
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        // Sorted by the number in the name, oldest first, so 9.crash comes before 10.crash where a
        // sort by name would not.
        list.sort((a, b) -> Long.compare(Long.parseLong(a.getName().split("\\.")[0]),
                Long.parseLong(b.getName().split("\\.")[0])));
        return list;
    }

    private static File companion(File crash, String folder, String suffix) {
        // Example: root/javaCrash/5.crash gives root/javaCrash/environment/5.env.
        return new File(crash.getParentFile(), folder + "/" + crash.getName().split("\\.")[0] + suffix);
    }

    private static int extraFileState(File crash) throws Exception {
        JSONObject env = new JSONObject(read(companion(crash, "environment", ".env")));
        // extraFileState is itself a JSON string inside the env JSON.
        return new JSONObject(env.getString("extraFileState")).getInt("state");
    }

    /** The fields of the upload that carried the crash file, and the folder it was kept in as "dir". */
    private Properties upload(File crash) throws Exception {
        for (File dir : server.reports()) {
            Properties fields = new Properties();
            try (FileInputStream in = new FileInputStream(new File(dir, "fields.properties"))) {
                fields.load(in);
            }
            // Each report folder the server keeps has a fields.properties file, and its dump.file
            // field names the uploaded crash file.
            if (crash.getName().equals(fields.getProperty("dump.file"))) {
                fields.setProperty("dir", dir.getName());
                return fields;
            }
        }
        throw new AssertionError("no upload of " + crash);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, so callers name the
        // declaring class, and pass a null target for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
