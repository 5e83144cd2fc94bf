package com.TalsaVel.LDC.rongyun;

import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;

/**
 * When this user logs in on another device, sends the "com.lele.loginOrder" broadcast, which every
 * BaseActivity answers with the "logged in on another device" dialog. Other statuses are ignored.
 */
public class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
    private Context context;

    public MyConnectionStatusListener(Context context) {
        this.context = context;
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                context.sendBroadcast(new Intent("com.lele.loginOrder"));
                break;
        }
    }
}
