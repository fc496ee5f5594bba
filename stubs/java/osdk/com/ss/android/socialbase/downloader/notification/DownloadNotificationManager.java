// Stand-in for the socialbase downloader's notifications (small replacement): one notification per task,
// keyed by the download id, shown while it downloads and when it ends.
package osdk.com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.io.File;

import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;

public class DownloadNotificationManager {

    private static final DownloadNotificationManager INSTANCE = new DownloadNotificationManager();
    private static final String CHANNEL = "download";

    private Context context;

    public static DownloadNotificationManager getInstance() {
        return INSTANCE;
    }

    public synchronized void show(Context context, DownloadInfo info, String text) {
        this.context = context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(info.getId(), builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(new File(info.getSavePath()).getName())
                .setContentText(text)
                .build());
    }

    public synchronized void cancel(int id) {
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }
}
