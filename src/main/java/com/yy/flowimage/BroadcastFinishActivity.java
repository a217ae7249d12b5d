/*
 * Closes any screen built on this class when the app sends the ACTION_FINISH broadcast. Each
 * instance registers its own receiver in onCreate and removes it in onDestroy, so it can only
 * receive the broadcast while it exists.
 */
package com.yy.flowimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that closes when the app broadcasts ACTION_FINISH (its own package only), so that a
 * whole editing flow can be closed at once.
 */
public class BroadcastFinishActivity extends AppCompatActivity {

    public static final String ACTION_FINISH = "com.yy.flowimage.action.FINISH";

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_FINISH);
        // From Android 13 on, RECEIVER_NOT_EXPORTED stops other apps from delivering this action
        // to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate. Without it, the receiver would keep
        // holding the destroyed activity.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
