/*
 * Connects the base crash handler to the native one. init gives the native library the crash
 * folder, the guid folder, the device id, the app id and this object, and disable unregisters it.
 * handleException runs once a native crash has been dumped and only marks the process as crashing,
 * stops block and SIGQUIT handling, and counts the crash.
 */
package com.wellevia.android.library.crashsdk.nativecrash;

import com.wellevia.android.library.crashsdk.block.anr.ANRTracer;
import com.wellevia.android.library.crashsdk.jni.CrashJniBridge;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.sys.BaseCrashHandler;
import com.wellevia.android.library.crashsdk.sys.CrashConstants;
import com.wellevia.android.library.crashsdk.sys.CrashCore;
import com.wellevia.android.library.crashsdk.sys.CrashType;
import com.wellevia.android.library.crashsdk.util.DeviceHelper;

import java.io.File;

/**
 * Native crashes: the native library writes the dump and its companion files, then calls
 * handleException through CrashJniBridge.onSignalCatch.
 */
public class NativeCrashHandler extends BaseCrashHandler {

    private NativeCrashHandler() {
    }

    @Override
    public CrashType getCrashConfig() {
        return CrashType.NATIVECRASH;
    }

    /** Installs the native handler: dumps go to the crash folder, guid files to the root's guid folder. */
    @Override
    public boolean init() {
        // The && runs super.init first and skips the native setup when it fails; the result is
        // true only if both succeed.
        return super.init() && CrashJniBridge.initNativeCrashHandler(getCrashDir(),
                baseCrashPath + File.separator + CrashConstants.FileNames.GUID_DIR_NAME,
                DeviceHelper.getDeviceUuid(), CrashCore.sUserStrategy.getAppID(), this);
    }

    @Override
    public void disable() {
        super.disable();
        CrashJniBridge.unRegisterNativeCrashHandler();
    }

    @Override
    public void handleException(String crashFilePath, Thread thread, Throwable e) {
        // Setting crashing and stopping the tracer and the SIGQUIT handler keeps the stall while
        // the process dies from being reported again as a block.
        crashing = true;
        ANRTracer.getInstance().stop();
        CrashJniBridge.unRegisterSigQuitHandler();
        NetCoreAPI.INSTANCE.traceCrash(getCrashConfig().getCrashType());
    }
}
