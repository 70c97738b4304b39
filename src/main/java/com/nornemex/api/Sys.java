/*
 * System utilities for native code: version and memory queries, printf-style formatting, and daily
 * meal-time notifications. startNotify schedules a one-shot alarm for the next 12:00 or 18:00, and
 * the two receiver classes post the notification when it fires; neither receiver sets another
 * alarm. clearNotify cancels every notification the app has posted. SysInit passes the application
 * to the native signNatif.
 */
package com.nornemex.api;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cgamex.usdk.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.cocos2dx.cpp.AppActivity;

public class Sys {
    
  public static void SysInit() {
    signNatif(AppActivity.shareApp);

  }

  /**
   * Treats -9199 as a missing argument, so native code can use one signature for zero to three
   * ints. Only trailing arguments are dropped: ("%d-%d", 3, 4, -9199) gives "3-4". An a of -9199
   * with real b and c still passes all three.
   */
  public static String SysSprintf(String str, int a, int b, int c) {

      StringBuffer sb = new StringBuffer();
      if (a == -9199 && b == -9199 && c == -9199) {
          sb.append(String.format(str));
      } else if (b == -9199 && c == -9199) {
          sb.append(String.format(str, a));
      } else if (c == -9199) {
          sb.append(String.format(str, a, b));
      } else {
          sb.append(String.format(str, a, b, c));
      }
      System.out.println("SysSprintf" + sb.toString());
      return sb.toString();
  }

  /**
   * Boxes each int into an Object so the values reach String.format as separate arguments, not as
   * one int array.
   */
  public static void sprintf(StringBuffer buffer, String format, int... args) {

      Object[] values = new Object[args.length];
      for (int i = 0; i < args.length; i++) {
          values[i] = args[i];
      }
      buffer.append(String.format(format, values));
  }

  public static void clearNotify() {

      NotificationManager nm = (NotificationManager) AppActivity.shareApp.getSystemService(Context.NOTIFICATION_SERVICE);  
      nm.cancelAll();
  }
  
  /**
   * Returns the package's versionName, or "v1.0" if the lookup throws.
   */
  public static String getVersion() {

      String verName = "v1.0";  
      try {

          Context context = AppActivity.getContext();
          verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (Exception e) {
          e.printStackTrace();
      }
      return verName;
  }

  //获取系统总内存方法函数片断代码
  public static long getmemTOLAL() {

      // Reads the first line of /proc/meminfo, which holds total memory, e.g. "MemTotal: 3882748
      // kB". It keeps the digits between ':' and the first 'k', giving 3882748 in kB. Returns 0 if
      // the file can't be read or is empty.
      String path="/proc/meminfo";
      String firstLine=null;
      long totalRam=0;
      // 只需要第一行的内容
      try {
          FileReader fileReader=new FileReader(path);
          BufferedReader br=new BufferedReader(fileReader,8);
          firstLine=br.readLine();
          // 释放资源
          br.close();
          if(firstLine!=null){
              totalRam=Integer.parseInt(firstLine.substring(firstLine.indexOf(':')+1, firstLine.indexOf('k')).trim());
          }
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch(IOException e){
          e.printStackTrace();
      }
      return totalRam;
  }

  //获取系统剩余内存方法函数片断代码
  public static long getmemUNUSED() {

      ActivityManager am = (ActivityManager)AppActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);   
      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();   
      am.getMemoryInfo(mi);
      // availMem is in bytes, so dividing by 1024 gives kB, the same unit getmemTOLAL returns.
      return  mi.availMem / 1024;
  }

  public static void startNotify() {

      long now = System.currentTimeMillis();
      Date d = new Date(now);
      int h = d.getHours();
      int m = d.getMinutes();
      int hoursLeft;
      int dinner;
      // Picks the next 12:00 or 18:00 in local time. At 14:20, hoursLeft is 4 and minutesLeft is
      // 220, giving 18:00. At 20:15, 36 - 20 = 16 hours less 15 minutes is 945 minutes, giving
      // 12:00 the next day. The seconds of the current time carry over.
      if (h < 12) {
          // At 11:59 hoursLeft is 1 and minutesLeft is 1, so the alarm is one minute away.
          dinner = 0;
          hoursLeft = 12 - h;
      } else if (h < 18) {
          hoursLeft = 18 - h;
          dinner = 1;
      } else {
          hoursLeft = 36 - h;
          dinner = 0;
      }
      int minutesLeft = hoursLeft * 60 - m;
      Calendar c = Calendar.getInstance();
      //从1970-1-1零点零分到当前时间系统所偏移的毫秒数  
      c.setTimeInMillis(now);
      c.add(Calendar.MINUTE, minutesLeft);
      // dinner 0 selects the lunch receiver and 1 the dinner receiver. Setting an alarm again with
      // the same receiver replaces its pending one.
      if (dinner == 0) {
          Intent intent = new Intent(AppActivity.shareApp,alarmreceiver_noon.class);
          intent.setAction("notification");
          // Both alarms use request code 0 and the same action, but their intents name different
          // receiver classes, so a noon alarm and a night alarm are kept apart.
          PendingIntent operation = PendingIntent.getBroadcast(AppActivity.shareApp.getApplicationContext(), 0, intent, 0);
          AlarmManager am = (AlarmManager)AppActivity.shareApp.getSystemService(Context.ALARM_SERVICE);
          // RTC_WAKEUP fires at this wall-clock time and wakes the device if it is asleep.
          am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), operation);
      } else {
          Intent intent = new Intent(AppActivity.shareApp,alarmreceiver_night.class);
          intent.setAction("notification");
          PendingIntent operation = PendingIntent.getBroadcast(AppActivity.shareApp.getApplicationContext(), 0, intent, 0);
          AlarmManager am = (AlarmManager)AppActivity.shareApp.getSystemService(Context.ALARM_SERVICE);
          am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), operation);
      }

    }
  
  /**
   * Posts the lunch notification only when AppActivity.shareApp is null, so nothing appears while
   * that field is set. Tapping the notification opens AppActivity.
   */
  public static class alarmreceiver_noon extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {

        if (AppActivity.shareApp == null){

          NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          Notification n = new Notification(R.drawable.cgx_btn_blue_normal, "神奇宝贝超世代", System.currentTimeMillis());

          //设置启动的程序
          Intent notifyintent = new Intent(context, AppActivity.class);
          n.setLatestEventInfo(context, "神奇宝贝超世代", "开饭啦！豪华午餐时间到！", PendingIntent.getActivity(context.getApplicationContext(), 0, notifyintent, 0));
          // Shows 8 as the notification's number. Id 1 is shared with the night receiver, so each
          // receiver's notification replaces the other's.
          n.number=8;
          n.defaults=Notification.DEFAULT_SOUND;
          nm.notify(1,n);
        }
      }
  }
  /**
   * Works like the noon receiver, but posts the dinner text.
   */
  public static class alarmreceiver_night extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {

        if (AppActivity.shareApp == null){

          NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          //创建一个通知，指定图标和标题
          Notification n = new Notification(R.drawable.cgx_btn_blue_normal, "神奇宝贝超世代", System.currentTimeMillis());

          //设置启动的程序
          Intent notifyintent = new Intent(context, AppActivity.class);
          n.setLatestEventInfo(context, "神奇宝贝超世代", "开饭啦！豪华晚餐时间到！", PendingIntent.getActivity(context.getApplicationContext(), 0, notifyintent, 0));
          n.number=8;
          n.defaults=Notification.DEFAULT_SOUND;
          nm.notify(1,n);
        }
      }
  }
  /**
   * Implemented in native code and called by SysInit with the application context.
   */
  public static native boolean signNatif(Context context);
}
