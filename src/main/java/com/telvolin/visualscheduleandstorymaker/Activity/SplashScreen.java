package com.telvolin.visualscheduleandstorymaker.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.telvolin.visualscheduleandstorymaker.R;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;

/**
 * Launcher screen. It shows the app name for two seconds, then opens MainScreen and closes.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, MainScreen.class));
                finish();
            }
        }, 2000);
    }
}
