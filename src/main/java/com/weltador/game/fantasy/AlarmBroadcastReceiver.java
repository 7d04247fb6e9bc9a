/*
 * Posts a status-bar notification when a scheduled broadcast arrives, using the ID, title and text
 * extras that AlarmManagerUtils puts on the intent. onReceive checks the extras, builds a channel
 * on Android O and later, and builds the notification with the platform builder there or with
 * NotificationCompat below it. It then registers the channel and posts the notification under the
 * given ID.
 */
package com.weltador.game.fantasy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmBroadcastReceiver";
    private static final String CHANNEL_ID = "channel_id";
    private static final String CHANEL_NAME = "chanel_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 接收到定时器广播后，弹出通知栏消息。
        int notifiId = intent.getIntExtra("NOTIFIID", -1);
        // -1 is the default when the NOTIFIID extra is absent, so an intent without an ID is
        // dropped instead of posted.
        if(notifiId == -1){
            Log.d(TAG, "AlarmBroadcastReceiver onReceive: notifiId not right!");
            return;
        }
        // A missing title or text becomes an empty string, so the builders never receive null.
        String title = intent.getStringExtra("NOTIFITITLE");
        if(title == null)
            title = "";
        String text = intent.getStringExtra("NOTIFITEXT");
        if(text == null)
            text = "";
        // This stays null below O and is used again only inside the same version check at the end.
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID,CHANEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true); //设置提示灯
            channel.setLightColor(Color.GREEN); //设置提示灯颜色
            channel.setShowBadge(false); //不显示角标
        }
        Intent startintent = new Intent(context,UnityPlayerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
        // so tapping any of them opens UnityPlayerActivity.
        PendingIntent pi = PendingIntent.getActivity(context, 0, startintent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.app.Notification notification = null;
        // From O on, the builder is tied to CHANNEL_ID, and setAutoCancel removes the notification
        // once it is tapped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            notification = new Notification.Builder(context,CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.app_icon)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon_round))
                    .setTicker("Atlantis Adventure")
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build();
        }
        else {
            // Below O there are no channels, so urgency is set on each notification with
            // setPriority.
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon_round))
                    .setTicker("Atlantis Adventure")
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later, the channel has to be registered before notify. Posting again with the
        // same notifiId replaces the earlier notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }

        // 通过通知管理器来发起通知，响应ID为NOTIFIID
        notificationManager.notify(notifiId, notification);
        Log.d(TAG, "AlarmBroadcastReceiver onReceive 通知消息ID:"+notifiId);
    }
}
