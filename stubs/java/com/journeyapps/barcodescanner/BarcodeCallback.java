/* Stand-in for the camera barcode scanner's result callback (com.journeyapps.barcodescanner). */
package com.journeyapps.barcodescanner;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);
}
