/* Stand-in for the camera barcode scanner's result (com.journeyapps.barcodescanner): a decoded code's text. */
package com.journeyapps.barcodescanner;

public class BarcodeResult {
    private final String mText;

    BarcodeResult(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
