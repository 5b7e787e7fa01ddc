/*
 * Three plain fields that callers set and read; each reads 0 or null before the first send.
 */
package com.wellevia.global.core.bean;

/**
 * When the last verification codes were sent (System.nanoTime), so a screen opened again can
 * resume the wait; the SMS time belongs to the number it went to.
 */
public class VerifyCodeManager {

    private long smsSendTimeStamp;
    private String lastPhoneNumber;
    private long emailSendTimeStamp;

    /**
     * Sets the time and the number together, so a later check can tell whether the wait applies to
     * the number now entered.
     */
    public void setSmsSendTimeStamp(long timeStamp, String phoneNumber) {
        smsSendTimeStamp = timeStamp;
        lastPhoneNumber = phoneNumber;
    }

    public long getSmsSendTimeStamp() {
        return smsSendTimeStamp;
    }

    public String getLastPhoneNumber() {
        return lastPhoneNumber;
    }

    /**
     * nanoTime values compare only within one process run, and these fields are not stored
     * anywhere else.
     */
    public void setEmailSendTimeStamp(long timeStamp) {
        emailSendTimeStamp = timeStamp;
    }

    public long getEmailSendTimeStamp() {
        return emailSendTimeStamp;
    }
}
