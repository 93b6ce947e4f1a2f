/*
 * Launcher screen that either takes connection settings from a VIEW link or shows the app version
 * for three seconds before opening MainActivity. For a VIEW intent, query pairs are decoded into
 * static ManagerDataBase fields and the activity finishes at once. Otherwise the static
 * m_SplashScreen lets only the first live instance run the timer, and m_IntenttMain marks
 * MainActivity as started until its result or this splash's destruction clears it. onPause
 * finishes the splash once a MAC address is known.
 */
package com.pritefen.a_ramsII;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.StringTokenizer;

public class SplashScreen extends Activity {
    private static final int INTENT_MAIN_VIEW_RESULT_ID = 40;
    private static Intent m_IntenttMain;
    private static SplashScreen m_SplashScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // get Intent
        Intent intent = getIntent(); //gets the intent that started this activity
        //check whether is called by schema or default
        if(Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            //parse the qs parameters
            String query = intent.getData().getQuery();
            // The query is split on '&' into pairs and each pair on '=' into key and value; keys
            // are matched exactly and unknown keys are ignored.
            StringTokenizer st1 =  new StringTokenizer(query);
            while (st1.hasMoreTokens()) //extract all keys and values
            {

                String result = st1.nextToken("&");
                StringTokenizer st2 = new StringTokenizer(result);
                String key_name = st2.nextToken("=");
                String key_value = st2.nextToken("=");

                if(key_name.compareTo("m") == 0) { // MAC ADDRESS
                    // m expects 12 hex digits, appended to m_strMacAddress as six upper-case pairs
                    // joined by colons, e.g. 001a2b3c4d5e gives 00:1A:2B:3C:4D:5E; any other
                    // length is ignored.
                    if(12 == key_value.length()) {
                        for  (int i = 0; i < 6; i++) {
                            ManagerDataBase.m_strMacAddress += key_value.substring(i * 2, i * 2 + 2).toUpperCase();
                            if (i != 5) ManagerDataBase.m_strMacAddress += ":";
                        }
                    }
                } else  if(key_name.compareTo("i") == 0) {
                    for  (int i = 3; i >= 0; i--) {
                        int iNum = Integer.parseInt(key_value.substring(i * 2, i * 2 + 2), 16);
                        ManagerDataBase.m_strIPAddr += String.valueOf(iNum);
                        if(0 == i) break;
                        ManagerDataBase.m_strIPAddr += ".";
                    }
                } else  if(key_name.compareTo("wp") == 0) {
                    // Ports arrive in hex, e.g. wp=1f90 sets 8080.
                    ManagerDataBase.m_iPortHttp = Integer.parseInt(key_value, 16);
                } else  if(key_name.compareTo("sp") == 0) {
                    ManagerDataBase.m_iPortStream = Integer.parseInt(key_value, 16);
                }
            }

            // A link only stores settings; no splash or main view is shown for it.
            finish();

        }
        else {
            //Splash Screen
            if(null == SplashScreen.m_SplashScreen) {
                SplashScreen.m_SplashScreen = this;
                try {
                    PackageInfo versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    String appVersion = versionInfo.versionName;
                    appVersion = "Ver " + appVersion;
                    TextView textView_version = (TextView) findViewById(R.id.textView_Version);
                    textView_version.setText(appVersion);
                } catch (PackageManager.NameNotFoundException pme) {
                    pme.printStackTrace();
                }

                // Show the splash for three seconds, then open the main view
                new Thread() {
                    public void run() {

                        try {
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // This runs in finally, so an interrupted sleep still proceeds. If
                            // MainActivity has not been started it is opened for a result;
                            // otherwise the splash just closes.
                            if (null == m_IntenttMain) {
                                m_IntenttMain = new Intent(SplashScreen.this, MainActivity.class);
                                startActivityForResult(m_IntenttMain, INTENT_MAIN_VIEW_RESULT_ID);
                            } else {
                                finish();
                            }
                        }

                    }
                }.start();
            } else {
                // Another splash instance still exists, so this one closes without starting a
                // second timer.
                finish();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Clearing the marker lets a later timer start MainActivity again.
        if (INTENT_MAIN_VIEW_RESULT_ID == requestCode) {
            // Clearing because it's not valid anymore
            m_IntenttMain	= null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Once a MAC address has been stored, e.g. from a VIEW link, the splash closes instead of
        // waiting in the background.
        if(0 < ManagerDataBase.m_strMacAddress.length()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics belong to the splash that opened the main view; once it is gone a new
        // launch in the same process shows the splash again.
        if (this == m_SplashScreen) {
            m_SplashScreen = null;
            m_IntenttMain = null;
        }
    }
}
