/*
 * Routes payment requests from native code by kind. Kind 1 is posted to a handler that currently
 * ignores it, and any other kind calls paymentCB(kind, 0) at once. PayInit must run before a kind
 * 1 request, since it creates the handler.
 */
package com.nornemex.api;

import android.os.Handler;
import android.os.Message;

public class Payment {
    public static Handler payhandler = null;

    public static void PayInit() {
        if (payhandler == null) {
            payhandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    switch (msg.what) {
                    case 1:
                        break;
                    default:
                        break;
                    }
                }
            };
        }
    }
    public static void startPayment(int kind){
        Message msg = new Message();
        msg.what = kind;
        switch (kind) {
        case 1:   
          payhandler.sendMessage(msg);
          break;
        default:
          paymentCB(kind,0);
        break;
    }
    }
   public static native void paymentCB(int kind , int order);
}
