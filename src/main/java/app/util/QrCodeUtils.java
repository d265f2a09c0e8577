/*
 * Renders text as a QR code bitmap with ZXing. QRCodeWriter encodes the content into a size by
 * size BitMatrix. Each set module is painted with the foreground colour or with the matching pixel
 * of a fill image scaled to the code, and each clear one with the background colour. overlay can
 * then draw a centred icon on top. createQrCode fills in defaults for the full-options method,
 * which returns null for empty content, a size of zero or less, or an encoding failure.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码生成工具
 */
public class QrCodeUtils {

    /**
     * 生成二维码
     *
     * @param content 二维码内容
     * @param size    二维码图片尺寸(像素)
     * @return 二维码Bitmap，失败返回null
     */
    @Nullable
    public static Bitmap createQrCode(@Nullable String content, int size) {
        // Defaults are UTF-8, error correction level H, margin 4, black on white, no fill image
        // and no centre icon, so the scale value 0 is never used.
        return createQrCodeWithOptions(content, size, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null, null, 0f);
    }

    /**
     * 生成二维码（完整选项）
     *
     * @param content         二维码内容
     * @param size            二维码图片尺寸(像素)
     * @param charset         字符编码
     * @param errorCorrection 容错级别: L(7%) M(15%) Q(25%) H(30%)
     * @param margin          边距
     * @param foreColor       前景色
     * @param backColor       背景色
     * @param logo            用于填充深色模块的图片，null时使用前景色
     * @param base            叠加在二维码中央的图标，null表示不叠加
     * @param logoScale       中央图标缩放比例
     * @return 二维码Bitmap，失败返回null
     */
    @Nullable
    public static Bitmap createQrCodeWithOptions(@Nullable String content, int size,
            @Nullable String charset, @Nullable String errorCorrection,
            @Nullable String margin, @ColorInt int foreColor,
            @ColorInt int backColor, @Nullable Bitmap logo,
            @Nullable Bitmap base, float logoScale) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (size <= 0) {
            return null;
        }
        try {
            // Hints are added only when non-empty, so ZXing's own defaults apply to any setting
            // passed as null or empty.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(charset))
                hints.put(EncodeHintType.CHARACTER_SET, charset);
            if (!TextUtils.isEmpty(errorCorrection))
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            if (!TextUtils.isEmpty(margin))
                hints.put(EncodeHintType.MARGIN, margin);

            BitMatrix bitMatrix = new QRCodeWriter().encode(
                    content, BarcodeFormat.QR_CODE, size, size, hints);

            if (logo != null) {
                // Scaling the fill image to exactly size by size keeps getPixel(x, y) in range for
                // every matrix pixel. The false argument skips filtering.
                logo = Bitmap.createScaledBitmap(logo, size, size, false);
            }

            // Pixels are stored row by row: with size 300, point (10, 2) lands at index 2 * 300 +
            // 10 = 610.
            int[] rawImage = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        if (logo != null) {
                            rawImage[y * size + x] = logo.getPixel(x, y);
                        } else {
                            rawImage[y * size + x] = foreColor;
                        }
                    } else {
                        rawImage[y * size + x] = backColor;
                    }
                }
            }

            Bitmap qrBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(rawImage, 0, size, 0, 0, size, size);
            if (base != null) {
                qrBitmap = overlay(qrBitmap, base, logoScale);
            }
            return qrBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 合并两张图：在底图中央绘制顶部图标
     *
     * @param bmp1  底图
     * @param bmp2  顶部小图（可null则返回原图）
     * @param scale 缩放比例 0~1，超出范围时取0.2
     */
    @Nullable
    public static Bitmap overlay(@Nullable Bitmap bmp1, @Nullable Bitmap bmp2, float scale) {
        if (bmp1 == null)
            return null;
        if (bmp2 == null)
            return bmp1;
        if (scale < 0 || scale > 1) {
            // Out-of-range scales fall back to 0.2, so 1.5, for example, becomes 0.2.
            scale = 0.2f;
        }
        int bmp1Width = bmp1.getWidth();
        int bmp1Height = bmp1.getHeight();
        int bmp2Width = bmp2.getWidth();
        int bmp2Height = bmp2.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(bmp1Width, bmp1Height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp1, 0, 0, null);
        int centerX = bmp1Width / 2;
        int centerY = bmp1Height / 2;
        // Scaling around the centre and then drawing the icon centred at its own size makes it
        // span scale times the base. A 300 px base, a 100 px icon and scale 0.2 give a factor of
        // 0.6, so the icon is drawn 60 px wide.
        canvas.scale(bmp1Width * scale / bmp2Width,
                bmp1Height * scale / bmp2Height,
                centerX, centerY);
        canvas.drawBitmap(bmp2, centerX - bmp2Width / 2, centerY - bmp2Height / 2, null);

        return bitmap;
    }
}
