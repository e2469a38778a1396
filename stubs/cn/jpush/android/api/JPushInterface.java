// Stand-in for JPush (cn.jpush.android.api), a push service that can't be reached here. It keeps the
// alias in the shared preferences "jpush" (key "alias") and answers the callback with 0 (success)
// on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
    }
}
