/*
 * Wraps one integer crash type as a JSON model, with equality and hash code based on that integer
 * alone.
 */
package com.wellevia.android.library.crashsdk.net.json;

import java.util.Objects;

public class TraceInfoData implements JsonModel
{
	/**
	 * Stays 0 until setCrashType is called, so a fresh instance equals any other instance that was
	 * never set.
	 */
	private int crashType;
	
	public int getCrashType()
	{
		return crashType;
	}
	
	public void setCrashType(int crashType)
	{
		this.crashType = crashType;
	}
	
	@Override
	public String toString()
	{
		return "TraceInfoData{" + "crashType=" + crashType + '}';
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || TraceInfoData.class != o.getClass())
		{
			return false;
		}
		TraceInfoData that = (TraceInfoData) o;
		return crashType == that.crashType;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(crashType);
	}
}
