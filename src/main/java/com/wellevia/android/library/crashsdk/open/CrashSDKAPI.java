/*
 * Single enum instance that checks caller input and then forwards to the CrashCore singleton.
 * initCrashSDK checks context, appId, appKey and netCore in that order. The first failure is
 * reported to the listener on the main thread with code 102, and initialisation stops there. If
 * all checks pass, the strategy is rebuilt with the checked ids and handed to CrashCore with the
 * application context. The test methods hand off to the Test*API classes, which post crashes onto
 * the main looper.
 */
package com.wellevia.android.library.crashsdk.open;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.javacrash.test.JavaCrashExample;
import com.wellevia.android.library.crashsdk.nativecrash.NativeCrashExample;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.sys.Constant;
import com.wellevia.android.library.crashsdk.sys.CrashCore;
import com.wellevia.android.library.crashsdk.util.ExtraFileStates;

public enum CrashSDKAPI
{
	INSTANCE;

	private void setDebug (boolean debug)
	{
		Logger2.setDebug (debug);
	}

	/**
	 * Rejects an empty key, or a key longer than 50 characters, by returning false without calling
	 * CrashCore. A null value is passed through unchanged.
	 */
	public boolean addExtraInfo (String key, String value)
	{
		if (TextUtils.isEmpty (key) || key.length () > 50)
		{
			return false;
		}

		// For a 250-character value, substring(0, 197) plus "..." gives exactly 200 characters,
		// the same limit the check uses.
		if (value != null && value.length () > 200)
		{
			// Values longer than 200 characters are cut to 197 and end with "..."
			value = value.substring (0, 197).concat("...");
		}
		return CrashCore.INSTANCE.addExtraInfo (key, value);
	}

	public String getExtraInfo ()
	{
		return CrashCore.INSTANCE.getExtraInfo ();
	}

	public void initCrashSDK (final Context context, String appId, String appKey, NetCoreAPI.Net netCore, UserStrategy strategy, ICrashInitListener listener)
	{
		if (context == null)
		{
			CrashCore.INSTANCE.callbackInMainThread (listener, 102, "Context is null");
			return;
		}

		if (TextUtils.isEmpty (appId))
		{
			CrashCore.INSTANCE.callbackInMainThread (listener, 102, "appId is null");
			return;
		}

		if (TextUtils.isEmpty (appKey))
		{
			CrashCore.INSTANCE.callbackInMainThread (listener, 102, "appKey is null");
			return;
		}

		if (netCore == null)
		{
			CrashCore.INSTANCE.callbackInMainThread (listener, 102, "net is null");
			return;
		}

		// newBuilder copies plugin version, engine type, run mode and domain from the given
		// strategy and replaces its app id and key with the checked arguments. The group id is
		// read again when the new strategy is built.
		strategy = strategy.newBuilder (appId, appKey).build ();

		CrashCore.INSTANCE.init (context.getApplicationContext (), netCore, strategy, listener);
	}

	public boolean isDebug ()
	{
		return Logger2.isDebug ();
	}

	public void pauseBlockCheck ()
	{
		CrashCore.INSTANCE.pauseBlockCheck ();
	}

	public void reportExtraFile (String extraFilePath, boolean isSubExtraFile)
	{
		// Only the first call creates extraFileState with the kNormal state. Later calls update
		// the path and the sub-file flag but keep the state already present.
		if (CrashCore.INSTANCE.extraFileState == null)
		{
			CrashCore.INSTANCE.extraFileState = ExtraFileStates.build (extraFilePath, Constant.ExtraFileErrorState.kNormal);
		}

		CrashCore.INSTANCE.extraFilePath = extraFilePath;
		CrashCore.INSTANCE.isSubExtraFile = isSubExtraFile;
	}

	@Deprecated
	public void reportExtraInfo (String extraInfo)
	{
		// Input over 2048 characters becomes the first 2048 plus "...", 2051 characters in all.
		// This differs from addExtraInfo, whose result stays within its limit.
		if (extraInfo != null && extraInfo.length () > 2048)
		{
			extraInfo = extraInfo.substring (0, 2048) + "...";
		}

		CrashCore.INSTANCE.reportExtraInfo (extraInfo);
	}

	public void resumeBlockCheck ()
	{
		CrashCore.INSTANCE.resumeBlockCheck ();
	}

	public void setHotfixVersion (String hotfixVer)
	{
		CrashCore.INSTANCE.setHotfixVersion (hotfixVer);
	}

	public void setRoleID (String roleID)
	{
		CrashCore.INSTANCE.setRoleID (roleID);
	}

	public void setTagVersion (String tagVersion)
	{
		CrashCore.INSTANCE.setTagVersion (tagVersion);
	}

	public void setUserID (String userID)
	{
		CrashCore.INSTANCE.setUserID (userID);
	}

	public void testANRCrash ()
	{
		TestAnrAPI.crash ();
	}

	public void testJavaCrash ()
	{
		TestJavaAPI.crash ();
	}

	public void testNativeCrash ()
	{
		TestNativeAPI.crash ();
	}

	public void unInstallCrashSDK ()
	{
		CrashCore.INSTANCE.unInstallCrashSDK ();
	}

	public void testJavaCrash(JavaCrashExample.JavaCrashType type)
	{
		TestJavaAPI.crash (type);
	}

	public void testNativeCrash(NativeCrashExample.NativeCrashType type)
	{
		TestNativeAPI.crash (type);
	}
	
	
/**
 * Shorter overload that builds a default strategy. With no other builder calls, engine type is
 * ENGINE_TYPE_OTHER (16), run mode is 0, and domain and plugin version are null. The six-argument
 * form then applies the same id and key again.
 */
public void initCrashSDK (Context context,String appId,String appKey,NetCoreAPI.Net netCore,ICrashInitListener listener)
	{
        UserStrategy.Builder builder = new UserStrategy.Builder ();
		builder.appid (appId).appkey (appKey).build ();        
		UserStrategy strategy = builder.build ();
		initCrashSDK (context, appId, appKey, netCore, strategy, listener);
	}

}
