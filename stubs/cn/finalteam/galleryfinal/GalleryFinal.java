// Stand-in for GalleryFinal (cn.finalteam.galleryfinal), the device's photo picker, which no registry
// here serves. It "picks" the newest images (jpg, jpeg, png) of the public Pictures folder, newest
// first, up to the config's max size, and answers on the main thread; onHanlderFailure when none.
package cn.finalteam.galleryfinal;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGalleryMuti(final int requestCode, FunctionConfig config, final OnHanlderResultCallback callback) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)"));
        final List<PhotoInfo> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            for (int i = 0; i < files.length && i < config.mutiSelectMaxSize; i++) {
                PhotoInfo info = new PhotoInfo();
                info.setPhotoPath(files[i].getPath());
                list.add(info);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (list.isEmpty()) {
                callback.onHanlderFailure(requestCode, "没有可选的图片");
            } else {
                callback.onHanlderSuccess(requestCode, list);
            }
        });
    }
}
