/*
 * Holds the SDK version and OS type as a JSON model. generate() fills both fields from Constant,
 * and the setters can overwrite them afterwards. Equality and hashing compare both fields, and a
 * null in either field is handled by Objects.equals and Objects.hash.
 */
package com.wellevia.android.library.crashsdk.net.json;

import com.wellevia.android.library.crashsdk.sys.Constant;

import java.util.Objects;

public class SDKInfoData implements JsonModel
{
	private String sdkVersion;
	private String osType;
	
	/**
	 * Builds a fresh instance on each call, so callers may change the result without affecting
	 * later calls.
	 */
	public static SDKInfoData generate ()
	{
		final SDKInfoData sdkInfoData = new SDKInfoData();
		sdkInfoData.sdkVersion = Constant.SDK_VERSION;
		sdkInfoData.osType = Constant.OS_TYPE;
		return sdkInfoData;
	}
	
	public String getOsType ()
	{
		return osType;
	}
	
	public String getSdkVersion ()
	{
		return sdkVersion;
	}
	
	public void setOsType (String osType)
	{
		this.osType = osType;
	}
	
	public void setSdkVersion (String sdkVersion)
	{
		this.sdkVersion = sdkVersion;
	}
	
	@Override public String toString ()
	{
		return "SDKInfoData{" +
			"sdkVersion='" + sdkVersion + '\'' +
			", osType='" + osType + '\'' +
			'}';
	}
	
	@Override public boolean equals (Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Compares exact classes rather than using instanceof, so an instance of a subclass never
		// equals an SDKInfoData, which keeps equals symmetric.
		if (o == null || SDKInfoData.class != o.getClass ())
		{
			return false;
		}
		SDKInfoData that = (SDKInfoData) o;
		return Objects.equals (sdkVersion, that.sdkVersion) &&
			Objects.equals (osType, that.osType);
	}
	
	@Override public int hashCode ()
	{
		return Objects.hash (sdkVersion, osType);
	}
}
