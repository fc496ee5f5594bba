// Stand-in for the socialbase app downloader's task builder (small replacement): what one download task is
// made of.
package osdk.com.ss.android.socialbase.appdownloader;

import android.content.Context;

import org.json.JSONObject;

import osdk.com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import osdk.com.ss.android.socialbase.downloader.depend.INotificationClickCallback;

public class AppTaskBuilder {

    private final Context context;
    private final String url;
    private final JSONObject downloadSetting = new JSONObject();
    private String savePath;
    private int minProgressTimeMsInterval;
    private int retryCount;
    private int backUpUrlRetryCount;
    private IDownloadFileUriProvider fileUriProvider;
    private INotificationClickCallback notificationClickCallback;

    public AppTaskBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public AppTaskBuilder savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public AppTaskBuilder minProgressTimeMsInterval(int interval) {
        this.minProgressTimeMsInterval = interval;
        return this;
    }

    public AppTaskBuilder retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public AppTaskBuilder backUpUrlRetryCount(int backUpUrlRetryCount) {
        this.backUpUrlRetryCount = backUpUrlRetryCount;
        return this;
    }

    public AppTaskBuilder fileUriProvider(IDownloadFileUriProvider provider) {
        this.fileUriProvider = provider;
        return this;
    }

    public AppTaskBuilder notificationClickCallback(INotificationClickCallback callback) {
        this.notificationClickCallback = callback;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public IDownloadFileUriProvider getFileUriProvider() {
        return fileUriProvider;
    }

    /** Extra settings of this task, by name. */
    public JSONObject getDownloadSetting() {
        return downloadSetting;
    }
}
