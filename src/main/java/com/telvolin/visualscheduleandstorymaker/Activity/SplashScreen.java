package com.telvolin.visualscheduleandstorymaker.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.telvolin.visualscheduleandstorymaker.Helper.AlarmReceiver;
import com.telvolin.visualscheduleandstorymaker.R;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;

/**
 * Launcher screen. It sets the daily AlarmReceiver alarm, the first a day from now (each start
 * replaces it), shows the app name for two seconds, then opens MainScreen and closes.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, MainScreen.class));
                finish();
            }
        }, 2000);
    }
}
