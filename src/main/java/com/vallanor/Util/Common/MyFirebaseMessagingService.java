/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification that
 * opens MainActivity. The title and body come from the data payload when it has any entries, and
 * from the notification payload otherwise. On Android O and later, a maximum-importance channel is
 * registered before the notification is built. The notification is posted only when Config holds a
 * non-empty user GUID. In that case the settings menu page is also told to show its pending-credit
 * button, and CREDIT_LIMIT is stored as the intent to go to.
 */
package com.vallanor.Util.Common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Gui.Common.GuiEventEnum;
import com.vallanor.Gui.Common.GuiObservable;
import com.vallanor.Gui.MainAppGui.MainActivity;
import com.vallanor.Gui.MainAppGui.MainFragmentEnum;
import com.vallanor.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        String messageTitle = "";
        String messageBody = "";
        Map<String, String> data = message.getData();
        // A non-empty data payload takes precedence over the notification payload; if it lacks the
        // title or body key, Map.get gives null for that text.
        if(!data.isEmpty()) {
            messageTitle = data.get("title");
            messageBody = data.get("body");
        } else {
            messageTitle = message.getNotification().getTitle();
            messageBody  = message.getNotification().getBody();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking another one.
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every message.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String NOTIFICATION_CHANNEL_ID = "EPAYPOS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "POS_Channel", importance);
            notificationChannel.setDescription("Epay Mobile Reload");
            notificationChannel.setName("EPAYPOS");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                .setColor(ContextCompat.getColor(MyFirebaseMessagingService.this,R.color.colorGold))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defSoundUri)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(5)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentIntent(pendingIntent);

        // Without a stored user GUID, the message is dropped and nothing is shown. Notification id
        // 0 makes each new message replace the previous notification.
        if(!Config.getInstance().getStringValue(ConfigEnum.USER_GUID).isEmpty()){
            GuiObservable.getInstance().stateChanged(MainFragmentEnum.SETTING_MENU_PAGE, GuiEventEnum.SHOW_PENDING_CREDIT_BUTTON);
            Config.getInstance().setValue(ConfigEnum.GO_TO_INTENT,"CREDIT_LIMIT");
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
