package com.TalsaVel.LDC.rongyun;

import android.content.Intent;

import com.TalsaVel.LDC.MyApplication;

import io.rong.imkit.manager.IUnReadMessageObserver;

/**
 * Passes the unread private message count on as the "com.lele.unreadXX" broadcast with int extra
 * "count", which MineFragment uses to show or hide its red dot.
 */
public class MyReceiveUnreadCountChangedListener implements IUnReadMessageObserver {

    @Override
    public void onCountChanged(int count) {
        Intent intent = new Intent("com.lele.unreadXX");
        intent.putExtra("count", count);
        MyApplication.context.sendBroadcast(intent);
    }
}
