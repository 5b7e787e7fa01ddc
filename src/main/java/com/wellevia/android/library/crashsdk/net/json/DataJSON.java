/*
 * JsonUtils.fromJson fills the private msw; with no setter, getMsw returns only what came from the
 * server.
 */
package com.wellevia.android.library.crashsdk.net.json;

/** The data of the init answer: msw holds the feature bits. */
public class DataJSON implements JsonModel
{
	private int msw;
	
	public int getMsw()
	{
		return msw;
	}
	
	@Override
	public String toString()
	{
		return "DataJSON{msw=" + msw + "}";
	}
}
