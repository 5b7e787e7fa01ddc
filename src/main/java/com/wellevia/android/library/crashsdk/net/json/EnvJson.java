/*
 * Public fields named as the native side writes them, so renaming one means changing both sides.
 */
package com.wellevia.android.library.crashsdk.net.json;

/**
 * The environment of one crash, as its .env file holds it. Native code writes the same fields
 * from the CrashJniBridge getters.
 */
public class EnvJson implements JsonModel
{
	public long crashTimestamp;
	public long processUpTime;
	public String deviceIp;
	public String language;
	public String country;
	public String deviceSystem;
	public String batteryFree;
	public String netType;
	public String sdkVersion;
	public String appVersion;
	public String groupId;
	public int orientation;
	public String extraInfo;
	public String extraFileState;
	public String userId;
	public String roleId;
	public String hotfixVersion;
	public String tagVersion;
	
	/** An environment without its crash time tells nothing about the crash. */
	public boolean isInvalid()
	{
		// Both 0, the default for a field that was never set, and negative times count as invalid.
		return crashTimestamp <= 0;
	}
}
