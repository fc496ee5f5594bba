/*
 * Controls one download, identified by its URL and save path, through the downloader library.
 * Query and control methods do not cache the download's id or info. They look the record up again
 * from the URL and path pair on every call. getBaseAppTaskBuilder gives callers a preconfigured
 * builder to adjust and pass to start. start stores that builder, and nextStatus, resume and
 * restart re-submit it when the library has no record. Before the first start there is nothing to
 * re-submit, so those fallbacks do nothing.
 */
package jaldalix.common.host

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.bytedance.ttgame.tob.common.host.base.api.download.instance.IDownloadInstance
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.unity3d.player.UserPolicyApi

import jaldalix.android.support.v4.content.FileProvider

import java.io.File

import org.json.JSONException

import osdk.com.ss.android.socialbase.appdownloader.AppDownloader
import osdk.com.ss.android.socialbase.appdownloader.AppTaskBuilder
import osdk.com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider
import osdk.com.ss.android.socialbase.downloader.depend.INotificationClickCallback
import osdk.com.ss.android.socialbase.downloader.downloader.Downloader
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo
import osdk.com.ss.android.socialbase.downloader.notification.DownloadNotificationManager

internal class DownloadInstance(
    override val context: Context,
    override val downloadUrl: String,
    override val savePath: String
) : IDownloadInstance {
    /**
     * Set on every start; read by startPendingTask when getDownloadInfo returns null.
     */
    private var pendingTaskBuilder: AppTaskBuilder? = null

    override fun getStatus(): Int {
        return Downloader.getInstance(context).getStatus(getDownloadId())
    }

    override fun getDownloadId(): Int {
        return Downloader.getInstance(context).getDownloadId(downloadUrl, savePath)
    }

    override fun getDownloadInfo(): DownloadInfo? {
        return Downloader.getInstance(context).getDownloadInfo(downloadUrl, savePath)
    }

    override fun getBaseAppTaskBuilder(): AppTaskBuilder {
        val builder = AppTaskBuilder(context, downloadUrl)
        builder.minProgressTimeMsInterval(1200)
        builder.retryCount(5)
        builder.backUpUrlRetryCount(2)
        builder.fileUriProvider(object : IDownloadFileUriProvider {
            override fun getUriForFile(authority: String?, filePath: String?): Uri? {
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Uri.parse(
                        "file://" + filePath
                    )
                } else FileProvider.getUriForFile(
                    context,
                    authority,
                    File(filePath)
                )
            }
        })
        builder.notificationClickCallback(object : INotificationClickCallback {
            override fun onClickWhenSuccess(downloadInfo: DownloadInfo?): Boolean {
                return false
            }

            override fun onClickWhenInstalled(downloadInfo: DownloadInfo?): Boolean {
                return false
            }

            // Reopens the host app when a notification for a download that did not succeed is
            // tapped. The return value is true unless starting the activity threw.
            override fun onClickWhenUnSuccess(downloadInfo: DownloadInfo?): Boolean {
                try {
                    val launchIntent = UserPolicyApi.getLaunchIntentForPackage(context.packageName)
                    if (ActivityLifecycleManager.getInstance().topActivity == null) {
                        context.startActivity(launchIntent)
                    } else {
                        if (launchIntent != null) {
                            // With an activity in front, the intent is made to look like a
                            // launcher tap so the existing task is brought forward. NEW_TASK is
                            // required because context need not be an Activity.
                            if (!launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) launchIntent.addCategory(
                                Intent.CATEGORY_LAUNCHER
                            )
                            launchIntent.`package` = null
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(launchIntent)
                        }
                    }
                } catch (t: Throwable) {
                    // Any Throwable, such as a missing activity, is logged and reported as
                    // unhandled.
                    ALogger.w(TAG, "onClickWhenUnSuccess, start activity error", t)
                    return false
                }
                return true
            }
        })
        return builder
    }

    @Throws(JSONException::class)
    override fun start(appTaskBuilder: AppTaskBuilder): Int {
        // A mismatch is only logged and the builder's URL is still submitted, while getDownloadId
        // and getDownloadInfo keep looking up by this instance's downloadUrl.
        if (appTaskBuilder.url != downloadUrl) {
            ALogger.w(
                TAG,
                "app task builder url error, url in init is " + downloadUrl + " but in builder is " + appTaskBuilder.url
            )
        }

        // The save path is forced to this instance's, so later lookups by URL and path find the
        // task.
        appTaskBuilder.savePath(savePath)
        val cloudSettings =
            CloudSettingsParser.parse(DownloadSettingsHolder.getInstance().cloudSettings)
        val iterator = cloudSettings.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (key != null) {
                appTaskBuilder.downloadSetting.put(
                    key,
                    cloudSettings.opt(key)
                )
            }
        }
        pendingTaskBuilder = appTaskBuilder
        return AppDownloader.getInstance().addDownloadTask(appTaskBuilder)
    }

    @Throws(JSONException::class)
    private fun startPendingTask() {
        // A local copy allows a smart cast of the mutable property.
        val pendingTaskBuilder = pendingTaskBuilder
        if (pendingTaskBuilder != null) {
            start(pendingTaskBuilder)
        }
    }

    @Throws(JSONException::class)
    override fun nextStatus() {
        // When a record exists, the library decides the next step from its current status;
        // otherwise the stored builder is re-submitted.
        val info = getDownloadInfo()
        if (info != null) {
            AppDownloader.getInstance().handleStatusClick(context, info.id, info.status)
        } else {
            startPendingTask()
        }
    }

    override fun pause(cancelNotification: Boolean) {
        pause(cancelNotification, false)
    }

    /**
     * Does nothing without a record. Unless immediate is set, the notification is cancelled 2000
     * ms later on the main thread, using the id captured now.
     */
    override fun pause(cancelNotification: Boolean, immediate: Boolean) {
        val info = getDownloadInfo()
        if (info != null) {
            Downloader.getInstance(context).pause(info.id)
            if (cancelNotification) {
                if (immediate) {
                    DownloadNotificationManager.getInstance().cancel(info.id)
                } else {
                    getHandler().postDelayed(Runnable {
                        DownloadNotificationManager.getInstance().cancel(info.id)
                    }, 2000L)
                }
            }
        }
    }


    override fun canResume(): Boolean {
        val info = getDownloadInfo()
        return if (info != null) Downloader.getInstance(context)
            .canResume(info.id) else false
    }

    @Throws(JSONException::class)
    override fun resume() {
        val info = getDownloadInfo()
        // A record that cannot resume also falls through to re-submitting. That call runs start
        // again, which re-applies cloud settings and savePath.
        if (info != null && canResume()) {
            Downloader.getInstance(context).resume(info.id)
        } else {
            startPendingTask()
        }
    }

    @Throws(JSONException::class)
    override fun restart() {
        val info = getDownloadInfo()
        if (info != null) {
            Downloader.getInstance(context).restart(info.id)
        } else {
            startPendingTask()
        }
    }

    /**
     * No-op without a record; pendingTaskBuilder is kept, so a later nextStatus, resume or restart
     * may re-submit it.
     */
    override fun cancel(deleteTargetFile: Boolean) {
        val info = getDownloadInfo()
        if (info != null) {
            Downloader.getInstance(context).cancel(info.id, deleteTargetFile)
        }
    }

    override fun clearDownloadData(deleteTargetFile: Boolean) {
        val info = getDownloadInfo()
        if (info != null) {
            Downloader.getInstance(context).clearDownloadData(info.id, deleteTargetFile)
        }
    }

    /**
     * Returns false when the library has no record, without trying to install.
     */
    override fun startInstall(): Boolean {
        val info = getDownloadInfo()
        return if (info != null) AppDownloader.getInstance().startInstall(
            context,
            info.id
        ) else false
    }

    companion object {
        private const val TAG = "DownloadInstance"

        // Shared handler used to cancel notifications after a delay.
        private val handlerLazy = lazy {
            Handler(Looper.getMainLooper())
        }

        fun getHandler(): Handler {
            return handlerLazy.value
        }
    }
}
