/*
 * Runs the splash SDK's update check once its splash ends, and moves to the game's SplashActivity
 * when that check reports false.
 */
package com.lorbetia.game.and;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYSplashActivty;

public class SuperSplashActivity extends XYSplashActivty {


    @Override
    public void onSplashBefore(Context context, Bundle savedInstanceState) {

    }

    @Override
    public void onSplashFinish() {
        XYSdk.setUpdateCallBack(this, new XYUpdateCallback() {
            @Override
            public void onUpdateStatus(boolean status) {
                // Only a false status opens SplashActivity and finishes this screen; on true this
                // activity stays as it is.
                if (!status) {
                    startActivity(new Intent(SuperSplashActivity.this, SplashActivity.class));
                    SuperSplashActivity.this.finish();
                }
            }
        });
        XYSdk.checkUpdate(this);
    }
}
