/*
 * Reads and writes the logged-in user's fields in the private user_data preferences file, one key
 * per field. Every getter returns an empty string when its key was never written. Every setter
 * uses apply, which updates memory at once and writes to disk in the background.
 */
package com.telnebex.serve.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Des 登录用户的数据, 保存在SharedPreferences中
 */
public class UserData {
    private SharedPreferences sp;

    public UserData(Context context) {
        // Each UserData made from any context reads the same file, so values set through one
        // instance are seen by the others.
        sp = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    public String getPhone() {
        return sp.getString("phone", "");
    }

    public void setPhone(String phone) {
        sp.edit().putString("phone", phone).apply();
    }

    public String getUserId() {
        return sp.getString("userId", "");
    }

    public void setUserId(String userId) {
        sp.edit().putString("userId", userId).apply();
    }

    //商户ID
    public String getMid() {
        return sp.getString("mid", "");
    }

    public void setMid(String mid) {
        sp.edit().putString("mid", mid).apply();
    }

    //商户所在区域ID
    public String getRid() {
        return sp.getString("rid", "");
    }

    public void setRid(String rid) {
        sp.edit().putString("rid", rid).apply();
    }

    //七牛上传token
    public String getToken() {
        return sp.getString("token", "");
    }

    public void setToken(String token) {
        sp.edit().putString("token", token).apply();
    }

    //极光推送别名是否设置成功
    public void setTag(boolean tag) {
        sp.edit().putBoolean("tag", tag).apply();
    }
}
