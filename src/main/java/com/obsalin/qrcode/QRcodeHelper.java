/*
 * Converts between text and QR code images with ZXing. Decoding turns an image file into an
 * Android Bitmap, copies its ARGB pixels into a luminance source, binarizes it and runs ZXing's QR
 * reader; an exception thrown by the reader comes back as an empty string. Encoding draws a
 * 256x256 BitMatrix pixel by pixel into a bitmap. The logo and save variants reuse that bitmap,
 * and GraphicHelper writes it to disk.
 */
package com.obsalin.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obsalin.core.GraphicHelper;

public class QRcodeHelper {

    // 解析二维码图片
    public static String decode(String path){
        //获得图片
        Bitmap bi = BitmapFactory.decodeFile(path);
        // A file that cannot be decoded as an image gives null: it holds no code.
        return bi == null ? "" : decode(bi);
    }

    // 解析二维码图片
    public static String decode(Bitmap bi){
        //获取图片矩阵
        int width = bi.getWidth();
        int height = bi.getHeight();
        // One int per pixel. With a row stride equal to width, getPixels fills the array row by
        // row, so a 200x200 crop gives 40000 ARGB values.
        int[] pixel = new int[width*height];
        bi.getPixels(pixel, 0, width, 0, 0, width, height);

        RGBLuminanceSource rlsc = new RGBLuminanceSource(width, height, pixel);
        // HybridBinarizer sets black/white thresholds per local block rather than one global cut,
        // which helps with camera frames that are unevenly lit.
        BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(rlsc));

        return decode(bb);
    }

    //解码二维码
    public static String decode(BinaryBitmap bb) {
        try {
            // Any exception from the reader, such as no code found or a failed checksum, is turned
            // into an empty string. The scan activity treats that as "keep scanning" by checking
            // isEmpty.
            return new QRCodeReader().decode(bb).getText();
        }  catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static Bitmap encode(String content) {
        // 生成 256x256 的二维码，失败时返回 null
        try {
            // Width and height are read back from the matrix instead of being assumed to be 256.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,BarcodeFormat.QR_CODE, 256, 256);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for pure black and white modules.
            Bitmap bi = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // A set bit is a dark module.
                    bi.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bi;
        }catch (Exception e){
            e.printStackTrace();
            // Callers get null on failure and must check it before touching the bitmap.
            return null;
        }

    }

    public static void encode(String content,String path) {
        GraphicHelper.save(encode(content),path);
    }


    public static Bitmap encodeLogo(String content,String logopath){
        Bitmap qrcode=encode(content);
        int qrcodewidth=qrcode.getWidth();
        int qrcodeheight=qrcode.getHeight();
        //读取logo
        Bitmap logo = BitmapFactory.decodeFile(logopath);
        // If the logo file is missing or cannot be decoded, the plain code is returned without a
        // logo.
        if (logo == null) return qrcode;
        //向qrcode添加logo
        Canvas canvas = new Canvas(qrcode);
        // 把logo按比例缩到二维码宽度的1/10画在中间：不遮定位图案，且在编码器默认的L级纠错(约7%)能恢复的范围内
        float scale = qrcodewidth / 10f / Math.max(logo.getWidth(), logo.getHeight());
        // Example: a 256 px code and a 500x250 logo give scale 256/10/500 = 0.0512, so the logo
        // becomes 26x13 (25.6 and 12.8 rounded).
        int logowidth = Math.round(logo.getWidth() * scale), logoheight = Math.round(logo.getHeight() * scale);
        // A null source rect draws the whole logo stretched into this rect. For the 26x13 example
        // the rect is (115,121)-(141,134), centred on the 256 px code.
        canvas.drawBitmap(logo, null, new Rect((qrcodewidth - logowidth) / 2, (qrcodeheight - logoheight) / 2,
                (qrcodewidth + logowidth) / 2, (qrcodeheight + logoheight) / 2), null);

        return qrcode;
    }

    public static void encodeLogo(String content,String logopath,String savepath) {
        //生成二维码
        Bitmap qrcode=encodeLogo(content,logopath);
        GraphicHelper.save(qrcode,savepath);
    }

}
