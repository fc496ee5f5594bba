/*
 * A JobService that hosts the floating button for as long as its job runs. scheduleJob queues job
 * 1 to run at once. onStartJob publishes the instance through getRunning and, on Android P and
 * later, shows the button when a login token exists. onStopJob hides the button, and onDestroy
 * clears the static reference and destroys it. The FloatView is created lazily and reused until
 * destroyFloat clears it.
 */
package com.zalbetro.floatview;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanvadex.msdk.api.LoginInfomayi;

public class FloatViewJobService extends JobService {
    private static final String TAG = "FloatViewJobService";
    private FloatView mFloatView;
    /** 运行中的服务，ZSwanCore 由它显示、隐藏、移除悬浮按钮；销毁后为 null */
    private static FloatViewJobService sRunning;

    public static FloatViewJobService getRunning() {
        return sRunning;
    }


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "onStartJob");
        sRunning = this;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
            showFloatView();
        // Job 保持运行，按钮才留在屏幕上：返回 false 时系统立即结束 Job、销毁服务，onDestroy 会移除按钮
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "onStopJob");
        hideFloatView();
        // Returning false tells the system not to reschedule the stopped job.
        return false;
    }

    public void showFloatView() {
        if(mFloatView==null)
            mFloatView=new FloatView(this);
        // A null or empty token leaves the view created but not shown.
        if(LoginInfomayi.zhognshangToken!=null&&!LoginInfomayi.zhognshangToken.isEmpty()){
            mFloatView.show();
        }

    }


    public void hideFloatView() {
        if (mFloatView!=null) {
            mFloatView.hide();
        }
    }
    public void resetFloat(){
        if (mFloatView!=null) {
            mFloatView.onreset();
        }
    }

    /**
     * Requires mFloatView to exist: showFloatView creates it and destroyFloat clears it.
     */
    public boolean isShow(){
        return mFloatView.isShown();
    }

    public void destroyFloat(){

        if (mFloatView!=null){
            mFloatView.destroy();
        }
        mFloatView=null;
    }

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, FloatViewJobService.class);
        // The job id is fixed at 1, so scheduling again replaces any pending job with that id. A
        // deadline of 0 lets the job run right away, and setPersisted(false) means it is not kept
        // across a reboot.
        JobInfo jobInfo = new JobInfo.Builder(1, componentName)
                .setOverrideDeadline(0)
                .setPersisted(false)
                .build();

        scheduler.schedule(jobInfo);
        Log.d(TAG, "已调度Job任务");
    }


    @Override
    public void onDestroy() {
        // The reference is cleared first so that getRunning returns null while the button is being
        // destroyed.
        sRunning = null;
        destroyFloat();
        super.onDestroy();
    }
}
