/*
 * Java helpers for sharing, analytics, feedback mail and opening links. startShare stores the
 * share text and screenshot path in static fields, appends a timestamp to the text, and posts the
 * kind to the handler that ShareInit creates, so ShareInit must run first. The handler ignores
 * kind 1, sends kind 2 to Weibo and every other kind to WeChat. sendShare opens that app's send
 * screen and then calls ShareCB with the stored kind.
 */
package com.nornemex.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import analytics.GameAnalytics;

import org.cocos2dx.cpp.AppActivity;

public class Share {
    public static String share_shot;
    public static String share_pic;
    public static String share_word;
    public static int share_kind = -1;
    public static Handler sharehandler = null;
    
    /**
     * Logs one analytics event whose parameter map holds only the given key and value.
     */
    public static void CountData(String identifier, String key, int value) {

        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put(key, value);
        GameAnalytics.onEvent(identifier, dict);
    }
    
    public static void createpathmkdirs(String dirpath) {

        
        File dir = new File(dirpath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    /**
     * Appends four blank lines plus the game version and device details below the body. It then
     * lets the user pick a sending app through a chooser titled with the subject.
     */
    public static void sendMail(String mailadd, String title, String body) {

        Context context = AppActivity.getContext();
        //多行要用<br>换行
        String text =
                body + "<br><br><br><br>" 
                  + "<br>GameVersion:" + Sys.getVersion()
                  + "<br>MANUFACTURER:" + Build.MANUFACTURER
                  + "<br>Device:" + Build.DEVICE
                  + "<br>VERSION.RELEASE:" + Build.VERSION.RELEASE  
                  + "<br>VERSION_CODES.BASE:" + Build.VERSION_CODES.BASE  
                  + "<br>CPU_ABI:" + Build.CPU_ABI;
        Intent newIntent = new Intent(Intent.ACTION_SEND);
        newIntent.setType("plain/text");
        newIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailadd });
        newIntent.putExtra(Intent.EXTRA_CC, "cc");//抄送内容

        newIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        newIntent.putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(newIntent, title));

    }
    
    /**
     * Opens the URL with whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    public static void sendUrl(String url) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        AppActivity.getContext().startActivity(intent);
    }
    
    public static void startShare(int kind, String word, String pic, String shot) {
        share_word = word;
        share_pic = pic;
        share_shot = shot;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String shareDate = sDateFormat.format(new Date(System.currentTimeMillis()));
        // The local time, formatted yyyy-MM-dd HH:mm:ss, is appended directly with no separator.
        share_word = share_word + shareDate;
        share_kind = kind;
        Message msg = new Message();
        msg.what = kind;
        sharehandler.sendMessage(msg);
    }
    
    public static void ShareInit() {
        if (sharehandler == null) {
            sharehandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    switch (msg.what) {
                    case 1:   
                      break;
                    case 2:   
                      start_share_weibo();
                    break;
                    default:
                        start_wechat();
                      break;
                }
                }
            };
        }
    }
    public static native void ShareCB(int type);

    public static void start_wechat() {
        sendShare("com.tencent.mm");
    }
    public static void start_share_weibo() {
        sendShare("com.sina.weibo");
    }

    // Hands the share's text and shot to the app's own send screen, then reports the kind back.
    private static void sendShare(String appPackage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(appPackage);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, share_word);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share_shot)));
        AppActivity.getContext().startActivity(intent);
        // ShareCB runs right after the other app is launched, not when the user finishes sharing.
        ShareCB(share_kind);
    }
}
