/*
 * Static helpers shared by the screens: phone-number checks, the sorted parameter string and the
 * JSON body for signed requests, loading an image URL into a drawee view, drawing a QR code
 * bitmap, and reformatting server timestamps. getValue and getJson read the same map, so numbers
 * in the signing string are written the way JSONObject writes them in the body.
 */
package com.telnebex.serve.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Des 工具类
 */
public class AppUtil {
    //手机号
    public static String phoneType = "1[3-9]\\d{9}";
    //时间 如 2024-05-01T18:30:00
    private static Pattern TIME = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2}).*");

    //固定电话 如 010-12345678, 075512345678
    public static boolean isFixedPhone(String phone) {
        // An area code of 3 or 4 digits including the leading 0, an optional dash, then 7 or 8
        // digits: 023-63801234 passes, 12345678 fails.
        return phone != null && phone.matches("0\\d{2,3}-?\\d{7,8}");
    }

    //签名用的参数串: 按键排序的 key=value&key=value, 数字按请求体json中的写法
    public static String getValue(Map map) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders entries by key, so {b=2, a=x} gives a=x&b=2. Keys must be mutually
        // comparable and non-null, or the copy throws. A non-finite number makes numberToString
        // throw and is written as null.
        for (Object o : new TreeMap<Object, Object>(map).entrySet()) {
            Map.Entry e = (Map.Entry) o;
            Object v = e.getValue();
            if (v instanceof Number) {
                try {
                    v = JSONObject.numberToString((Number) v);
                } catch (JSONException ex) {
                    v = null;
                }
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(e.getKey()).append("=").append(v);
        }
        return sb.toString();
    }

    //请求体json
    public static String getJson(Map map) {
        return new JSONObject(map).toString();
    }

    //集合转json数组字符串 如 ["a","b"]
    public static String getArrJson(List<String> list) {
        return new JSONArray(list).toString();
    }

    public static void setImage(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    //生成二维码
    public static Bitmap createQRImage(String content, int width, int height) {
        if (content == null || "".equals(content)) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            // Pixels are row-major: with width 200, module (3, 2) lands at index 2*200+3 = 403.
            // Set modules are black and the rest white.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }

    //下单时间 2024-05-01 18:30
    public static String timeForm(String time) {
        // A null time is matched as an empty string and comes back empty. Any text that does not
        // fit the pattern is returned unchanged.
        Matcher m = TIME.matcher(time == null ? "" : time);
        if (!m.matches()) {
            return time == null ? "" : time;
        }
        return m.group(1) + "-" + m.group(2) + "-" + m.group(3) + " " + m.group(4) + ":" + m.group(5);
    }

    //预订时间 05月01日 18:30
    public static String timeForm2(String time) {
        Matcher m = TIME.matcher(time == null ? "" : time);
        if (!m.matches()) {
            return time == null ? "" : time;
        }
        return m.group(2) + "月" + m.group(3) + "日 " + m.group(4) + ":" + m.group(5);
    }

    //截取字符c之前的部分, 如 text("2024-05-01T00:00:00",'T') 得 2024-05-01
    public static String text(String s, char c) {
        if (s == null) {
            return "";
        }
        int i = s.indexOf(c);
        // With no c in s the whole string is returned, e.g. text("18:30", 'T') gives 18:30.
        return i < 0 ? s : s.substring(0, i);
    }
}
