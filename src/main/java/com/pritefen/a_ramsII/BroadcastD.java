/*
 * A broadcast receiver whose onReceive returns without using the context or intent it is given.
 */
package com.pritefen.a_ramsII;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastD extends BroadcastReceiver {

    String INTENT_ACTION = Intent.ACTION_BOOT_COMPLETED;

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
