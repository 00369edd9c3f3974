/*
 * Runs an app update download as a JobIntentService and shows its progress in a system
 * notification. onCreate prepares a notification builder with a 0–100 progress bar, plus its
 * channel on Android 8.0 and later, before any work arrives. onHandleWork reads the download URL
 * saved under version_app_url and, if there is one, sends the request through the shared
 * RetrofitManager with a DownloadInterceptor given this service. Because the service is also the
 * DownloadListener, onProgress rebuilds the notification and posts it under id 1 on each update.
 * The notification fields are shared state and can also be reached through the static accessors.
 */
package com.ssm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.ssm.http_library.R;
import com.ssm.mvp.app.MvpApplication;

import common.base.rx.utils.ImageClickHandler;
import common.http.LogUtils;
import lib.kit.ToastUtils;
import common.http.download.DownloadApi;
import common.http.download.DownloadObserver;
import common.http.interceptor.DownloadInterceptor;
import common.http.listener.DownloadListener;
import common.http.observer.BaseObserver;
import common.http.retrofit.RetrofitManager;
import common.http.storage.PreferenceUtils;

import e.a.l;

import g.N;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * app自动更新service
 */
public class AppDownloadService extends JobIntentService implements DownloadListener {
    public NotificationManager notificationManager;
    public Notification notification;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Created with this service when the instance is built, so this one observer receives the
     * result of every download that onHandleWork subscribes.
     */
    public BaseObserver<N> downloadCallback = new DownloadObserver(this);

    public AppDownloadService() {
    }

    // 通知相关字段的静态访问方法
    public static NotificationCompat.Builder getNotificationBuilder(AppDownloadService service) {
        return service.notificationBuilder;
    }

    public static Notification getNotification(AppDownloadService service) {
        return service.notification;
    }

    public static NotificationManager getNotificationManager(AppDownloadService service) {
        return service.notificationManager;
    }

    @Nullable
    @Override
    public IBinder onBind(@NonNull Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The toast shows whenever the service is created, before any work is handled.
        ToastUtils.show(getString(R.string.add_download_task));
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The builder starts with no channel id; on Android 8.0 and later one is assigned below,
        // because notifications there are not shown without a channel.
        notificationBuilder = new NotificationCompat.Builder(this, null);
        notificationBuilder.setContentTitle(getString(R.string.app_updating));
        notificationBuilder.setSmallIcon(R.drawable.small_icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.large_icon));
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setAutoCancel(false);
        // "%" + 0 yields "%0", which fills the down_load_progress placeholder until the first
        // progress callback.
        notificationBuilder.setContentText(getString(R.string.down_load_progress, "%" + 0));
        notificationBuilder.setProgress(100, 0, false);
        //Android 8.0之后
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound; creating a channel whose id
            // already exists does not make a duplicate.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("app_channel_001", "app_channel_name", importance);
            notificationBuilder.setChannelId("app_channel_001");
            notificationManager.createNotificationChannel(channel);
        }
        // The notification is only built here, not posted; it first appears when onProgress calls
        // notify.
        notification = notificationBuilder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log("AppDownloadService================>onDestroy");
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String baseUrl = "";
        // The value defaults to an empty string, so an unset preference skips the download
        // entirely.
        String downloadUrl = (String) PreferenceUtils.getInstance(MvpApplication.getInstance()).get("version_app_url", baseUrl);
        if (downloadUrl != null && !TextUtils.isEmpty(downloadUrl)) {
            RetrofitManager retrofitManager = RetrofitManager.getInstance();
            // 添加下载拦截器
            retrofitManager.clientBuilder.a(new DownloadInterceptor(this));
            l<N> observable = retrofitManager.retrofitBuilder.client(retrofitManager.clientBuilder.a()).build()
                    .create(DownloadApi.class).download(downloadUrl);
            Context context = MvpApplication.appContext;
            // The stream goes through ImageClickHandler.applyTransformer with the application
            // context before downloadCallback subscribes to it.
            observable.compose(upstream -> ImageClickHandler.applyTransformer(context, upstream)).subscribe(this.downloadCallback);
        }
    }

    /**
     * Replaces the stored notification on the given service and returns the same object, so a
     * caller can assign it and use it in one expression.
     */
    public static Notification setNotification(AppDownloadService service, Notification notification) {
        service.notification = notification;
        return notification;
    }

    @Override
    public void onProgress(String baseUrl, String downloadUrl, String progress, boolean done) {
        // Stays 0 when progress is empty or holds no digits, so such an update moves the bar back
        // to zero.
        int currProgress = 0;
        if (!ImageClickHandler.isEmpty(progress)) {
            try {
                // Takes the first run of digits, so "42%" yields 42 and "12.5%" yields 12 because
                // the dot ends the match; with no digits, matcher.group() throws and the catch
                // leaves currProgress at 0.
                Matcher matcher = Pattern.compile("\\d+").matcher(progress);
                boolean isFind = matcher.find();
                String strProgress = matcher.group();
                if (isFind) {
                    currProgress = Integer.parseInt(strProgress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The maximum is fixed at 100, so the parsed number is shown as a percentage of the bar.
        notificationBuilder.setProgress(100, currProgress, false);
        if (done) {
            notificationBuilder.setContentText(getString(R.string.app_installing));
        } else {

            // The raw progress string, not the parsed number, fills the text, so it appears
            // exactly as the listener delivered it.
            notificationBuilder.setContentText(getString(R.string.down_load_progress, progress));
        }
        notification = notificationBuilder.build();
        // The fixed id 1 makes each call replace the same notification instead of adding a new
        // one.
        notificationManager.notify(1, this.notification);
    }
}
