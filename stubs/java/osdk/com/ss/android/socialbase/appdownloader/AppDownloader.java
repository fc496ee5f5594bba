// Stand-in for the socialbase app downloader (small replacement): adds tasks to the Downloader, steps a task
// on a status click, and hands a finished file to the package installer through the task's file Uri.
package osdk.com.ss.android.socialbase.appdownloader;

import static osdk.com.ss.android.socialbase.downloader.model.DownloadInfo.*;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import osdk.com.ss.android.socialbase.downloader.downloader.Downloader;

public class AppDownloader {

    private static final AppDownloader INSTANCE = new AppDownloader();

    private final Map<Integer, AppTaskBuilder> builders = new ConcurrentHashMap<>();

    public static AppDownloader getInstance() {
        return INSTANCE;
    }

    public int addDownloadTask(AppTaskBuilder builder) {
        int id = Downloader.getInstance(builder.getContext())
                .start(builder.getUrl(), builder.getSavePath(), builder.getRetryCount());
        builders.put(id, builder);
        return id;
    }

    /** Downloading pauses, paused or failed resumes, cancelled starts again, finished installs. */
    public void handleStatusClick(Context context, int id, int status) {
        Downloader downloader = Downloader.getInstance(context);
        if (status == STATUS_PENDING || status == STATUS_DOWNLOADING) {
            downloader.pause(id);
        } else if (status == STATUS_PAUSED || status == STATUS_FAILED) {
            downloader.resume(id);
        } else if (status == STATUS_CANCELED) {
            downloader.restart(id);
        } else if (status == STATUS_SUCCESSFUL) {
            startInstall(context, id);
        }
    }

    public boolean startInstall(Context context, int id) {
        AppTaskBuilder builder = builders.get(id);
        if (builder == null || Downloader.getInstance(context).getStatus(id) != STATUS_SUCCESSFUL) {
            return false;
        }
        File file = new File(builder.getSavePath());
        if (!file.exists()) {
            return false;
        }
        Uri uri = builder.getFileUriProvider() == null ? Uri.fromFile(file)
                : builder.getFileUriProvider().getUriForFile(context.getPackageName() + ".fileprovider", file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
