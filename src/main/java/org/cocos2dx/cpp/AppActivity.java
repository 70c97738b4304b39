/*
 * Sets up the game's activity: after the base class builds its layout, it records itself as the
 * shared context, then initialises the camera preview, payment, share and system helpers in that
 * order.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Bundle;

import com.nornemex.api.CameraViewSupport;
import com.nornemex.api.Payment;
import com.nornemex.api.Share;
import com.nornemex.api.Sys;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: starts the camera preview under the game's view and binds the Java
 * layer's handlers to the main looper before the native side calls them.
 */
public class AppActivity extends Cocos2dxActivity {

    public static AppActivity shareApp = null;

    public static Context getContext() {
        return shareApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareApp = this;
        CameraViewSupport.init(this, mFrameLayout);
        // The returned instance is not kept; the call matters only for what getInstance does.
        CameraViewSupport.getInstance();
        Payment.PayInit();
        Share.ShareInit();
        Sys.SysInit();
    }
}
