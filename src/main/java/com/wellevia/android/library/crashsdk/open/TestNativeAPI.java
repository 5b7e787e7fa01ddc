package com.wellevia.android.library.crashsdk.open;

import android.os.Handler;
import android.os.Looper;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.nativecrash.NativeCrashExample;

/**
 * Schedules a native crash through NativeCrashExample on the main thread 5000 ms after the call.
 * The no-argument form picks GRAMMAR_CRASH, and because both overloads log, a single call to it
 * writes the log line twice.
 */
public final class TestNativeAPI
{
	private static Logger2 LOG = Logger2.getLogger ("TestAPI");

	public static void crash()
	{
		LOG.i ("TestNativeAPI.crash()");
		// Default crash type used when the caller does not pick one.
		crash(NativeCrashExample.NativeCrashType.GRAMMAR_CRASH);
	}
	
	public  static void crash(final NativeCrashExample.NativeCrashType type)
	{
		LOG.i ("TestNativeAPI.crash()");
		new Handler (Looper.getMainLooper ()).postDelayed (new Runnable ()
		{
			@Override
			public void run ()
			{
				NativeCrashExample.INSTANCE.crash(type);
			}
		}, 5000);
	}
	
	private static ITestNativeAPI DEFAULT = null;
	
	private interface ITestNativeAPI
	{
		void test ();
	}
	
}
