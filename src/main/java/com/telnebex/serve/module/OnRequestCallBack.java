/*
 * Receives Model.send's raw response string, or a failure signal.
 */
package com.telnebex.serve.module;

public interface OnRequestCallBack {
    void onResult(String result);
    void onFailure();
}
