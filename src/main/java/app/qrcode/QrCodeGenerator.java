/*
 * Builds black-and-white QR code bitmaps with ZXing's QRCodeWriter, either plain or with a logo
 * placed over the center. Both methods encode at the requested pixel size, copy the module grid
 * into an int pixel array one pixel per cell, and return null after printing the stack trace if
 * encoding fails. The logo variant writes the static logoSize on every call, so that value
 * reflects the last size used.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeGenerator {

    /**
     * Half the logo's side in pixels; createLogoQrCode replaces this initial value with size / 10
     * before using it.
     */
    public static int logoSize = 50;// 利用logoSize控制logo的大小

    /**
     * 返回一个二维码，显示指定的text.
     *
     * @param text 二维码的内容
     * @param size 二维码的尺寸
     * @return Bitmap 二维码
     */
    public static Bitmap createQrCode(String text, int size) {
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are laid out row by row at index y * size + x, opaque black for set modules
            // and opaque white otherwise.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; ++y) {
                for (int x = 0; x < size; ++x) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回一个二维码，显示指定的text和logo.
     *
     * @param content 二维码的内容
     * @param size 二维码的尺寸
     * @param bitmap logo
     * @return Bitmap 二维码
     */
    public static Bitmap createLogoQrCode(String content, int size, Bitmap bitmap) {
        try {
            // 获取需要生成的二维码的logoSize
            logoSize = size / 10;
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // H, the strongest correction level, is set so the modules hidden beneath the logo can
            // still be recovered by a reader.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // 缩放logoBitmap
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);

            int width = bitMatrix.getWidth();

            int height = bitMatrix.getHeight();

            int halfWidth = width / 2;

            int halfHeight = height / 2;

            Matrix m = new Matrix();

            // The logo is first stretched to size by size, then scaled to 2 * logoSize square: for
            // size 500, logoSize is 50 and the logo ends up 100 by 100.
            float sx = (float) 2 * logoSize / bitmap.getWidth();

            float sy = (float) 2 * logoSize / bitmap.getHeight();

            m.setScale(sx, sy);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), m, false);

            int[] pixels = new int[size * size];

            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The bounds are exclusive, so with halfWidth 250 and logoSize 50 the logo
                    // covers x 201 to 299, read from logo columns 1 to 99; logo column 0 and row 0
                    // are never shown.
                    if (x > halfWidth - logoSize && x < halfWidth + logoSize &&
                            y > halfHeight - logoSize && y < halfHeight + logoSize) {
                        int pixel = bitmap.getPixel(x - halfWidth + logoSize, y - halfHeight + logoSize);
                        // A fully transparent logo pixel, value 0, lets the QR module show
                        // through; any other value, including partly transparent ones, replaces
                        // it.
                        if (pixel == 0) {
                            if (bitMatrix.get(x, y)) {
                                pixel = 0xff000000;
                            } else {
                                pixel = 0xffffffff;
                            }
                            pixels[y * size + x] = pixel;
                        } else {
                            pixels[y * width + x] = pixel;
                        }
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * size + x] = 0xff000000;
                        } else {
                            pixels[y * size + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, size, 0, 0, size, size);
            return bmp;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

}
