// Stand-in for the socialbase downloader (small replacement): downloads a url over HTTP to the save path
// on a background thread, with pause, resume (HTTP Range), restart, cancel and retries; a task's id comes
// from its url and save path.
package osdk.com.ss.android.socialbase.downloader.downloader;

import static osdk.com.ss.android.socialbase.downloader.model.DownloadInfo.*;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;
import osdk.com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

public class Downloader {

    private static Downloader instance;

    /**
     * Tasks live only in this in-memory map, so every status is lost with the process, whereas the
     * socialbase downloader keeps its download records in a database.
     */
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private volatile Context context;

    public static synchronized Downloader getInstance(Context context) {
        if (instance == null) {
            instance = new Downloader();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public int getDownloadId(String url, String savePath) {
        return (url + "\n" + savePath).hashCode();
    }

    public DownloadInfo getDownloadInfo(String url, String savePath) {
        Task task = tasks.get(getDownloadId(url, savePath));
        return task == null ? null : task.info;
    }

    public int getStatus(int id) {
        Task task = tasks.get(id);
        return task == null ? STATUS_NONE : task.info.getStatus();
    }

    /** Starts the task from the beginning; a task already pending or downloading is left running. */
    public int start(String url, String savePath, int retryCount) {
        int id = getDownloadId(url, savePath);
        Task task = tasks.computeIfAbsent(id, key -> new Task(new DownloadInfo(key, url, savePath)));
        task.retryCount = retryCount;
        int status = task.info.getStatus();
        if (status != STATUS_PENDING && status != STATUS_DOWNLOADING) {
            begin(task, false);
        }
        return id;
    }

    public void pause(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.stop(STATUS_PAUSED);
        }
    }

    public boolean canResume(int id) {
        int status = getStatus(id);
        return status == STATUS_PAUSED || status == STATUS_FAILED;
    }

    public void resume(int id) {
        Task task = tasks.get(id);
        if (task != null && canResume(id)) {
            begin(task, true);
        }
    }

    public void restart(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.stop(STATUS_CANCELED);
            begin(task, false);
        }
    }

    public void cancel(int id, boolean deleteTargetFile) {
        Task task = tasks.get(id);
        if (task != null) {
            task.stop(STATUS_CANCELED);
            if (deleteTargetFile) {
                new File(task.info.getSavePath()).delete();
            }
        }
    }

    public void clearDownloadData(int id, boolean deleteTargetFile) {
        cancel(id, deleteTargetFile);
        tasks.remove(id);
    }

    private void begin(Task task, boolean resume) {
        int run;
        synchronized (task) {
            run = ++task.run;
            task.info.setStatus(STATUS_PENDING);
        }
        Thread thread = new Thread(() -> download(task, run, resume), "downloader-" + task.info.getId());
        thread.setDaemon(true);
        thread.start();
    }

    private void download(Task task, int run, boolean resume) {
        for (int attempt = 0; ; attempt++) {
            try {
                fetch(task, run, resume || attempt > 0);
                return;
            } catch (IOException e) {
                synchronized (task) {
                    if (task.run != run) {
                        return;
                    }
                    if (attempt >= task.retryCount) {
                        task.info.setStatus(STATUS_FAILED);
                        DownloadNotificationManager.getInstance().show(context, task.info, "下载失败");
                        return;
                    }
                }
            }
        }
    }

    /** One attempt; a partial file is continued with a Range request when resuming. */
    private void fetch(Task task, int run, boolean resume) throws IOException {
        File file = new File(task.info.getSavePath());
        long have = resume && file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(task.info.getUrl()).openConnection();
        if (have > 0) {
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        synchronized (task) {
            if (task.run != run) {
                return;
            }
            task.connection = connection;
        }
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream()) {
                OutputStream out;
                synchronized (task) {
                    if (task.run != run) {
                        return;
                    }
                    out = new FileOutputStream(file, have > 0 && code == HttpURLConnection.HTTP_PARTIAL);
                    task.info.setStatus(STATUS_DOWNLOADING);
                    DownloadNotificationManager.getInstance().show(context, task.info, "正在下载");
                }
                try (OutputStream o = out) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        synchronized (task) {
                            if (task.run != run) {
                                return;
                            }
                            o.write(buffer, 0, n);
                        }
                    }
                }
            }
            synchronized (task) {
                if (task.run == run) {
                    task.info.setStatus(STATUS_SUCCESSFUL);
                    DownloadNotificationManager.getInstance().show(context, task.info, "下载完成");
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private static final class Task {
        final DownloadInfo info;
        int retryCount;
        /** Changes on every start and stop: a thread whose run is no longer current writes nothing more. */
        int run;
        HttpURLConnection connection;

        Task(DownloadInfo info) {
            this.info = info;
        }

        synchronized void stop(int status) {
            run++;
            info.setStatus(status);
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
