package com.telnebex.serve;

import android.content.Intent;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.telnebex.serve.module.user.v.ActivityLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccountApi;
import standin.QiniuApi;
import standin.Store;

import static org.junit.Assert.*;

// Throwaway check of the stand-in server under Robolectric (to be deleted).
@RunWith(RobolectricTestRunner.class)
public class ServerCheckTest {
    @Test
    public void loginReachesServer() {
        String phone = TestSupport.newPhone();
        AccountApi.addAccount(phone, com.telnebex.serve.util.Md5.MD5(com.telnebex.serve.util.Md5.MD5(com.telnebex.serve.util.Md5.MD5("abc123"))));
        AccountApi.openShop(phone, "测试茶馆");
        ActivityLogin a = TestSupport.startActivity(ActivityLogin.class, new Intent());
        TestSupport.type(a, R.id.phone, phone);
        TestSupport.type(a, R.id.pwd, "abc123");
        TestSupport.click(a, R.id.login);
        AtomicReference<Intent> next = new AtomicReference<>();
        TestSupport.waitUntil("MainActivity", () -> { Intent i = TestSupport.nextStarted(a); if (i != null) next.set(i); return next.get() != null && next.get().getComponent().getClassName().endsWith("MainActivity"); });
        System.out.println("next: " + next.get());
    }

    @Test
    public void httpsAndQiniu() throws Exception {
        TestSupport.newPhone();
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.merchant.example/api/Other/GetQiNiuToken").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes());
        String token = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("data");
        UploadManager um = new UploadManager(new Configuration.Builder().zone(new AutoZone(true, null)).build());
        AtomicReference<String> key = new AtomicReference<>();
        um.put("hello".getBytes(), null, token, (k, info, res) -> { System.out.println("qiniu: " + info + " " + res); key.set(res == null ? "FAILED " + info : res.optString("key")); }, null);
        TestSupport.waitUntil("upload", () -> key.get() != null);
        assertTrue(key.get(), Store.files.containsKey(key.get()));
    }
}
