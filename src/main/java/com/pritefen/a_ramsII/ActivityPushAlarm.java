/*
 * Relays the launch intent's NotificationID, DeviceID and ItemType extras as a SEND_BROAD_CAST
 * broadcast, then finishes at once, so it never shows a screen of its own.
 */
package com.pritefen.a_ramsII;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityPushAlarm extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra is read as 0.
        int iNotificationID = intent.getIntExtra("NotificationID", 0);
        int iDeviceID = intent.getIntExtra("DeviceID", 0);
        int iItemType = intent.getIntExtra("ItemType", 0);

        Intent broadIntent = new Intent("com.pritefen.a_ramsII.SEND_BROAD_CAST");
        // setPackage limits delivery to receivers in the named package.
        broadIntent.setPackage("com.pritefen.a_ramsII.broadcastreceiver");
        broadIntent.putExtra("NotificationID", iNotificationID);
        broadIntent.putExtra("DeviceID", iDeviceID);
        broadIntent.putExtra("ItemType", iItemType);
        sendBroadcast(broadIntent);

        finish();
    }
}
