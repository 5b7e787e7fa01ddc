/*
 * JsonUtils.fromJson fills code and msg; callers of reportCrash check getCode, since a non-zero
 * code still arrives through onSuccess.
 */
package com.wellevia.android.library.crashsdk.net.json;

/** The server's answer: code 0 is OK. */
public class ResponseJSON implements JsonModel
{
	private int code;
	private String msg;
	
	public int getCode()
	{
		return code;
	}
	
	@Override
	public String toString()
	{
		return "ResponseJSON{code=" + code + ", msg='" + msg + "'}";
	}
}
