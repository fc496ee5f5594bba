// Stand-in for the socialbase downloader's task record (small replacement): id, url, save path and status.
package osdk.com.ss.android.socialbase.downloader.model;

public class DownloadInfo {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_SUCCESSFUL = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELED = 6;

    private final int id;
    private final String url;
    private final String savePath;
    private volatile int status = STATUS_NONE;

    public DownloadInfo(int id, String url, String savePath) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
