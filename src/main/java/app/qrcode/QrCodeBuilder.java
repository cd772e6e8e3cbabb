/*
 * Renders text as a square QR code bitmap: encodeMatrix turns the content into a ZXing module
 * matrix at the level from getErrorCorrectionLevel, and toBitmap scales each module to a whole
 * number of pixels and centers the grid on a background-filled canvas. The one Paint is reused and
 * recolored on each toBitmap call. An encoding failure is logged and yields a null bitmap.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.EnumMap;
import java.util.Map;

import kotlin.ranges.RangesKt;

import timber.log.Timber;

public final class QrCodeBuilder {

    public final String content;
    public final int size;
    public final int errorLevel;
    public final int foregroundColor;
    public final int backgroundColor;
    public final int padding;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QrCodeBuilder(String content, int size, int errorLevel, int foregroundColor, int backgroundColor, int padding) {
        this.content = content;
        this.size = size;
        this.errorLevel = errorLevel;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.padding = padding;
    }

    public final Bitmap toBitmap() {
        ByteMatrix matrix = encodeMatrix();
        Bitmap bitmap = null;
        if (matrix != null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            bitmap.eraseColor(backgroundColor);
            paint.setColor(foregroundColor);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            // coerceAtLeast picks the larger value, so each step is size unless the matrix has
            // more modules than size has pixels.
            int widthStep = RangesKt.coerceAtLeast(matrixWidth, size);
            int heightStep = RangesKt.coerceAtLeast(matrixHeight, size);
            // 这里计算如何绘制二维码才能达到宽度和高度一致
            int drawLineWidth = RangesKt.coerceAtMost(
                    widthStep / matrixWidth /* x轴的宽度*/,
                    heightStep / matrixHeight /* y轴的宽度*/) - padding * 2;
            // 拉伸计算后的二维码一些线宽、起始线位置
            int lineWidthScale = drawLineWidth * matrixWidth;
            // Example: size 300, a 25 by 25 matrix and padding 2 give a module width of 300/25 - 4
            // = 8, a grid 200 wide, and startX = (300 - 200)/2 + 2 = 52, so modules span 52 to
            // 252.
            int startX = (widthStep - lineWidthScale) / 2 + padding;
            int startY = (heightStep - drawLineWidth * matrixHeight) / 2 + padding;
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    // Despite the names, lineX is the row's top edge from y and lineY is the
                    // column's left edge from x, matching the left, top order drawRect expects.
                    int lineX = y * drawLineWidth + startY;
                    int lineY = x * drawLineWidth + startX;
                    if (matrix.get(x, y) == 1) {
                        canvas.drawRect(lineY, lineX,
                                lineY + drawLineWidth,
                                lineX + drawLineWidth,
                                paint);
                    }
                }
            }
        }
        return bitmap;
    }

    public final ByteMatrix encodeMatrix() {
        String text = content;
        ErrorCorrectionLevel errorCorrectionLevel = getErrorCorrectionLevel();
        Map<EncodeHintType, String> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII content be encoded; any WriterException from the encoder is logged
        // and turned into null.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            QRCode encode = Encoder.encode(text, errorCorrectionLevel, hints);
            return encode.getMatrix();
        } catch (WriterException e) {
            Timber.e("encodeAsMatrix: create error");
            return null;
        }
    }

    public final ErrorCorrectionLevel getErrorCorrectionLevel() {
        // Codes 1, 2 and 3 select L, H and Q in that order, not in order of strength; any other
        // value, including 0, falls back to M.
        switch (errorLevel){
            case 1:
                return ErrorCorrectionLevel.L;
            case 2:
                return ErrorCorrectionLevel.H;
            case 3:
                return ErrorCorrectionLevel.Q;
            default:
                return ErrorCorrectionLevel.M;
        }
    }

}
