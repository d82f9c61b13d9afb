/*
 * Holds the default set of barcode formats, QR code alone, that DecodeThread falls back to when it
 * is given none.
 */
package app.share;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 可解码的图像格式。
 * 
 */
final class DecodeFormats {

    static final Vector<BarcodeFormat> SUPPORTED_FORMATS = new Vector<BarcodeFormat>(1);

    static {
        SUPPORTED_FORMATS.add(BarcodeFormat.QR_CODE);
    }

    private static final Pattern COMMA_SPLIT = Pattern.compile(",");

}
