/*
 * Shows a splash image described by a JSON "data" extra, then opens the login screen after three
 * seconds or when the user taps skip. If the JSON sets IsHref, tapping the image opens the login
 * screen with a web page on top. The isMain flag is shared between the tap handler and the timer,
 * so only one of them launches the login screen.
 */
package com.telnebex.serve;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.base.TelneBexBaseActivity;
import com.telnebex.serve.module.user.v.ActivityLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class AbActivity extends TelneBexBaseActivity implements View.OnClickListener {

    SimpleDraweeView icon;
    Button skip;
    /**
     * Starts false and is set just before a tap leaves the screen; the timer's onFinish checks it.
     */
    boolean isMain;
    /**
     * Stays "" when the intent has no "data" extra, and then no image or link is set.
     */
    String data = "";
    /**
     * Remains null unless the JSON has IsHref true. In that case optString yields "" when HrefPath
     * is missing, so a tap would pass an empty url.
     */
    String hrefPath;
    CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_activity);
        initView();

    }

    @Override
    protected void initView() {
        icon = findViewById(R.id.icon);
        skip = findViewById(R.id.skip);
        setView();
    }

    @Override
    protected void setView() {
        skip.setOnClickListener(this);
        icon.setOnClickListener(this);
        if (getIntent().hasExtra("data")){
            data=getIntent().getStringExtra("data");
            try {
                // A malformed string throws here and is caught below, leaving the screen without
                // an image or link while the timer still runs.
                JSONObject jsonObject =new JSONObject(data);
                icon.setImageURI(jsonObject.optString("RemotePath"));
                if (jsonObject.optBoolean("IsHref")){
                    hrefPath=jsonObject.optString("HrefPath");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for 3000 ms with 1000 ms ticks; onTick does nothing, so only onFinish has an
        // effect.
        countDownTimer=new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!isMain){
                    Intent intent =new Intent(AbActivity.this,ActivityLogin.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaving the splash (e.g. with back) before the three seconds end opens no login screen
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.skip:
                // keep the timer from opening the login screen a second time
                isMain=true;
                Intent intent =new Intent(AbActivity.this,ActivityLogin.class);
                startActivity(intent);
                finish();
                break;
            case R.id.icon:
                // With no link, tapping the image does nothing and the timer still opens the login
                // screen.
                if (hrefPath!=null){
                    isMain=true;
                    // Login is started before the web page so the web page sits on top, and going
                    // back from it lands on login.
                    Intent intent1 =new Intent(AbActivity.this,ActivityLogin.class);
                    startActivity(intent1);
                    Intent intent2 =new Intent(AbActivity.this,WebActivity.class);
                    intent2.putExtra("url",hrefPath);
                    startActivity(intent2);
                    finish();
                }
                break;
        }
    }
}
