/*
 * Shows a blocking update notice that cannot be dismissed: back presses are ignored, and both the
 * exit button and onStop kill the current process. onCreate inflates a layout resolved at runtime
 * through DynamicR. It then fills two hint TextViews from string resources or UpdateNoticeConfig,
 * logs the shown text and wires the exit button. View lookups go through a lazily created
 * id-to-view cache.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin.update

import android.app.Activity
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import jaldalix.common.host.UpdateNoticeConfig
import org.json.JSONException
import org.json.JSONObject

class UpdateNoticeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(
            DynamicR.getResId("jaldalix_union_update_activity_update_notice", "layout")
        )
        setupExitButton()
    }

    private fun setupExitButton() {
        bindUpdateHints()
        val exitBtn = getCachedView(DynamicR.getResId("btn_exit", "id")) as Button
        exitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                exitApp()
            }
        })
    }

    private fun bindUpdateHints() {
        // 默认的提示文案
        var noticeTitle0: String? =
            CommonCoreData.getInstance().appContext.getString(DynamicR.getResId("union_update_update_text_one", "string"))
        var noticeTitle1: String? =
            CommonCoreData.getInstance().appContext.getString(DynamicR.getResId("union_update_update_text_two", "string"))

        val config: UpdateNoticeConfig? = UpdateNoticeConfig.getConfig()
        if (config != null) {
            // hintText is split on commas, and at least three parts are needed, of which element 0
            // is never shown. For "x,Title A,Title B" the hints become "Title A" and "Title B".
            // With fewer than three parts, the resource defaults stay.
            val noticeArr = config.hintText!!.split(",")
            if (noticeArr.size >= 3) {
                noticeTitle0 = noticeArr[1]
                noticeTitle1 = noticeArr[2]
            }
        }

        val title0: TextView = getCachedView(DynamicR.getResId("tv_update_hints_one", "id")) as TextView
        title0.setText(noticeTitle0)
        val title1: TextView = getCachedView(DynamicR.getResId("tv_update_hints_two", "id")) as TextView
        title1.setText(noticeTitle1)

        // 记录强更弹窗日志
        sendNoticeLog(noticeTitle0 + "," + noticeTitle1)
    }

    fun exitApp() {
        Process.killProcess(Process.myPid())
    }

    /**
     * Leaving the foreground ends the process, so the app cannot be resumed past this screen.
     */
    override fun onStop() {
        super.onStop()
        exitApp()
    }

    override fun onBackPressed() {
        // 屏蔽返回键
    }

    private fun sendNoticeLog(noticeContent: String?) {
        val logParams = JSONObject()
        try {
            logParams.put("notice_content", noticeContent)
            CommonCoreData.getInstance().sendLog("enforce_update_window_show", logParams)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
    }

    /**
     * Keyed by resource id, filled on first lookup and emptied only by clearViewCache.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
