// Stand-in for Luban 1.0.x (top.zibin.luban), whose 1.0 form no registry here serves. It really
// compresses: decodes the file scaled down by the gear, writes a JPEG into the cache folder, off the
// main thread, and reports onStart, onSuccess(File) or onError on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    public static final int THIRD_GEAR = 3;

    private final Context context;
    private File file;
    private int gear = THIRD_GEAR;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onStart());
        new Thread(() -> {
            try {
                File out = compress();
                main.post(() -> listener.onSuccess(out));
            } catch (Throwable e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    // The third gear keeps the longer side at most 1280 px, the others at most 1920 px.
    private File compress() throws IOException {
        int max = gear == THIRD_GEAR ? 1280 : 1920;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + file);
        }
        File out = File.createTempFile("luban", ".jpg", context.getCacheDir());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        }
        bitmap.recycle();
        return out;
    }
}
