package com.telnebex.serve.module;

public interface OnRequestCallBack {
    void onResult(String date);
    void onFailure();
}
