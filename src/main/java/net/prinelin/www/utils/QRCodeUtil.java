/*
 * Renders text as a square QR code bitmap with ZXing. Each convenience overload passes UTF-8,
 * error correction level "H" and margin "4" into the ten-argument method, and sets only the
 * colours, a background image or a centre logo. The full method builds encoder hints, encodes to a
 * BitMatrix, maps each module to a pixel colour, and then hands off to addLogo when a logo is
 * given. Empty content, a non-positive size or an encoding failure yields null rather than an
 * exception.
 */
package net.prinelin.www.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
    /**
     * 生成简单二维码
     *
     * @param content                字符串内容(可以是数字、英文、网址url)
     * @param widthAndHeight         二维码的宽和高设置为相等
     */
    public static Bitmap createQRCodeBitmap(String content, int widthAndHeight) {
        // The logo is null here, so the 0.0f logo percent is never used.
        return createQRCodeBitmap(content, widthAndHeight, "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE,null,null,0.0f);

    }
    /**
     * 生成简单二维码
     *
     * @param content                字符串内容(可以是数字、英文、网址url)
     * @param widthAndHeight         二维码的宽和高设置为相等
     */
    public static Bitmap createQRCodeBitmap(String content, int widthAndHeight, int QRcolor,int QRbackground) {
        return createQRCodeBitmap(content, widthAndHeight, "UTF-8", "H", "4",
                QRcolor, QRbackground,null,null,0.0f);

    }



    /**
     * 生成简单二维码
     * @param content                字符串内容(可以是数字、英文、网址url)
     * @param widthAndHeight         二维码的宽和高设置为相等
     * @param logoBitmap             二维码中心的logo图标（可以为null）
     * @param logoPercent            logo所占百分比（取 0.0F ～ 1.0F，建议0.2F）
     */
    public static Bitmap createQRCodeBitmap(String content, int widthAndHeight, Bitmap logoBitmap,  float logoPercent) {
        // A logoPercent outside 0 to 1 is replaced by 0.2 later, in addLogo.
        return createQRCodeBitmap(content, widthAndHeight, "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE, null,logoBitmap, logoPercent);
    }
    /**
     * 生成简单二维码
     *
     * @param content                字符串内容(可以是数字、英文、网址url)
     * @param widthAndHeight         二维码的宽和高设置为相等
     * @param backgroundBitmap       背景图片（可以为null，不为空时用作二维码黑色区域的像素）
     */
    public static Bitmap createQRCodeBitmap(String content, int widthAndHeight, Bitmap backgroundBitmap) {
        return createQRCodeBitmap(content, widthAndHeight, "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE, backgroundBitmap,null, 0.0F);

    }

    /**
     * @param content                字符串内容(可以是数字、英文、网址url)
     * @param widthAndHeight         二维码的宽和高设置为相等
     * @param charset                字符编码
     * @param errorCorrectionLevel   纠错等级
     * @param marginSize             空白边距
     * @param colorBlack             二维码黑色区域的颜色值
     * @param colorWhite             二维码白色区域的颜色值
     * @param backgroundBitmap       背景图片（可以为null，不为空时用作二维码黑色区域的像素）
     * @param logoBitmap             二维码中心的logo图标（可以为null）
     * @param logoPercent            logo所占百分比（取 0.0F ～ 1.0F，建议0.2F）
     */
    public static Bitmap createQRCodeBitmap(
            String content,
            int widthAndHeight,
            String charset,
            String errorCorrectionLevel,
            String marginSize,
            int colorBlack,
            int colorWhite,
            Bitmap backgroundBitmap,
            Bitmap logoBitmap,
            float logoPercent
    ) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 宽和高>0
        if (widthAndHeight <= 0 ) {
            return null;
        }
        try {
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(charset)) {
                // Each hint is set only when its string is non-empty; otherwise ZXing's own
                // default for that setting applies.
                hints.put(EncodeHintType.CHARACTER_SET, charset);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(marginSize)) {
                hints.put(EncodeHintType.MARGIN, marginSize);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
            if (backgroundBitmap != null) {
                // The background is scaled to exactly widthAndHeight on both sides, so getPixel(x,
                // y) below stays within bounds. Filtering is off, so pixels are sampled
                // nearest-neighbour.
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, widthAndHeight, widthAndHeight, false);
            }

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthAndHeight * widthAndHeight];
            // Pixels are stored row by row at index widthAndHeight * y + x. For a size of 200, the
            // point (x=3, y=2) lands at 403.
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    // Set (dark) modules take the background pixel at the same spot when a
                    // background is given, and colorBlack otherwise. Unset modules always take
                    // colorWhite.
                    if (bitMatrix.get(x, y)) {
                        if (backgroundBitmap != null) {
                            pixels[widthAndHeight * y + x] = backgroundBitmap.getPixel(x, y);
                        } else {
                            //设置二维码中黑色区域的颜色
                            pixels[widthAndHeight * y + x] = colorBlack;
                        }
                    } else {
                        //设置二维码中白色区域的颜色
                        pixels[widthAndHeight * y + x] = colorWhite;
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
            if (logoBitmap != null) {
                return addLogo(bitmap, logoBitmap, logoPercent);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo, float percent) {
        // A null source gives null, and a null logo returns the source unchanged.
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        //logo占二维码的比例
        float scaleFactor = percent;
        // A percent below 0 or above 1 falls back to 0.2. Exactly 0 is accepted and shrinks the
        // logo to nothing.
        if (scaleFactor < 0 || scaleFactor > 1) {
            scaleFactor = 0.2f;
        }
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The code is copied onto a fresh bitmap, so src itself is not drawn on.
        canvas.drawBitmap(src, 0, 0, null);
        // Scaling about the centre by percent * src / logo makes the centred, natively sized logo
        // end up at percent of the code's size. For example, src 400, logo 100 and percent 0.2
        // give a scale of 0.8, so the logo spanning 150 to 250 shrinks to 160 to 240, which is 80
        // pixels.
        canvas.scale(scaleFactor * srcWidth / logoWidth, scaleFactor * srcHeight / logoHeight, srcWidth / 2, srcHeight / 2);
        canvas.drawBitmap(logo, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);
        return bitmap;
    }


}
