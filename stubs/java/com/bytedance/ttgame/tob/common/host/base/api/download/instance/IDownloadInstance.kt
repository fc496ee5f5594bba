// Stand-in for the game host SDK's download handle interface (small replacement): one download, named by
// its url and save path, driven through the downloader.
package com.bytedance.ttgame.tob.common.host.base.api.download.instance

import android.content.Context
import osdk.com.ss.android.socialbase.appdownloader.AppTaskBuilder
import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo

interface IDownloadInstance {
    val context: Context
    val downloadUrl: String
    val savePath: String

    fun getStatus(): Int
    fun getDownloadId(): Int
    fun getDownloadInfo(): DownloadInfo?
    fun getBaseAppTaskBuilder(): AppTaskBuilder
    fun start(appTaskBuilder: AppTaskBuilder): Int
    fun nextStatus()
    fun pause(cancelNotification: Boolean)
    fun pause(cancelNotification: Boolean, immediate: Boolean)
    fun canResume(): Boolean
    fun resume()
    fun restart()
    fun cancel(deleteTargetFile: Boolean)
    fun clearDownloadData(deleteTargetFile: Boolean)
    fun startInstall(): Boolean
}
