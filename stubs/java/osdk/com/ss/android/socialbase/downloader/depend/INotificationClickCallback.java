// Stand-in for the socialbase downloader's notification click hook (small replacement): kept with the task.
package osdk.com.ss.android.socialbase.downloader.depend;

import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface INotificationClickCallback {

    boolean onClickWhenSuccess(DownloadInfo downloadInfo);

    boolean onClickWhenInstalled(DownloadInfo downloadInfo);

    boolean onClickWhenUnSuccess(DownloadInfo downloadInfo);
}
