/*
 * Schedules, cancels and clears the game's local notifications through AlarmManager and
 * NotificationManager, all against the Activity stored by Init. Each timer is a broadcast
 * PendingIntent for AlarmBroadcastReceiver whose request code is the notification ID, with the ID,
 * title and text as extras. The receiver turns that broadcast into a notification when the alarm
 * fires. Init must run before the other methods, since each of them reads mActivity.
 */
package com.weltador.game.fantasy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmManagerUtils {
    private Activity mActivity = null;
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static AlarmManagerUtils mInstance = null;
    public static AlarmManagerUtils getInstance(){
        if(mInstance == null){
            mInstance = new AlarmManagerUtils();
        }
        return mInstance;
    }
    /**
     * Once mActivity is set, later calls leave it unchanged.
     */
    public void Init(Activity mainActivity){
        if(mActivity == null){
            mActivity = mainActivity;
        }
    }
    
    public void AddRepeatPushTimer(int nNotifiID, String strNotifiTitle,String strNotifiText,int hour, int minute){
        
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
        intent.putExtra("NOTIFIID",nNotifiID);       //通知ID
        intent.putExtra("NOTIFITITLE",strNotifiTitle); //通知标题
        intent.putExtra("NOTIFITEXT",strNotifiText);   //通知内容

        // This is the offset from now to the next hour:minute. The first alarm fires then and
        // repeats daily, and RTC_WAKEUP wakes the device for it.
        Long next = getMillisUntilNext(hour, minute);
        // Because the ID is the request code and FLAG_UPDATE_CURRENT is used, a second call with
        // the same ID updates the extras and replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(mActivity, nNotifiID, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + next, AlarmManager.INTERVAL_DAY, pi);

    }
    public void AddOncePushTimer(int nNotifiID, String strNotifiTitle,String strNotifiText, Long delaySeconds){
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
        intent.putExtra("NOTIFIID",nNotifiID);       //通知ID
        intent.putExtra("NOTIFITITLE",strNotifiTitle); //通知标题
        intent.putExtra("NOTIFITEXT",strNotifiText);   //通知内容

        PendingIntent pi = PendingIntent.getBroadcast(mActivity, nNotifiID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // delaySeconds is converted to milliseconds, so 3600 fires once, one hour from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+delaySeconds*1000, pi);
    }

    public void RemovePushTimer(int nNotifiID){
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
        // Extras are not part of PendingIntent matching, so this bare intent with the same
        // component and request code finds the timer set for nNotifiID.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, nNotifiID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Dismisses a notification that is already shown, while any timer for that ID stays scheduled.
     */
    public void RemoveNotifiID(int nNotifiID){
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(nNotifiID);
    }
    public void RemoveAllNotifiID(){
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Returns the milliseconds from now to the next hour:min, either today or tomorrow. For
     * example, at 21:30 with 20:00 requested, today's 20:00 has passed, so a day is added and the
     * result is 22.5 hours, or 81,000,000 ms.
     */
    private Long getMillisUntilNext(int hour,int min){
        long systemTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // 选择的定时时间
        long selectTime = calendar.getTimeInMillis();
        // 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
        if(systemTime > selectTime) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            selectTime = calendar.getTimeInMillis();
        }
        // Never negative, because a target that has already passed was moved one day ahead above.
        return selectTime - systemTime;
    }
}
