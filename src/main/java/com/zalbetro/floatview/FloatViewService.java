/*
 * A bound Service that owns a FloatView and exposes show, hide, reset and destroy operations to
 * whoever binds it. The expected order is: bind, call getService on the returned binder, call
 * setmContext to build the view, then call showFloat. showFloat also requires a non-empty login
 * token. onStartCommand returns START_NOT_STICKY on every path, and it stops the service on system
 * retries or when there is no token. onDestroy tears the view down, broadcasts a stop action
 * within the app, and sets a static flag that makes the binder withhold the instance afterwards.
 */
package com.zalbetro.floatview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanvadex.msdk.api.LoginInfomayi;

public class FloatViewService extends Service {

    /**
     * This is null until setmContext runs and again after destroyFloat; in those states showFloat,
     * hideFloat and resetFloat do nothing.
     */
    private FloatView mFloatView;
    private Context mContext;
    /**
     * Must run before showFloat, since the view exists only after this; each call constructs a new
     * FloatView from the given context.
     */
    public void setmContext(Context context){
        this.mContext = context;
        if (mContext == null) {
            System.out.println("context为空");
        }
        mFloatView = new FloatView(mContext);
    }
    /**
     * Static, so it is shared by every instance in the process; onDestroy sets it, and nothing in
     * this class sets it back to false.
     */
    private static boolean isDestory;
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("FloatViewService","Bind方法返回新的绑定");
        // Each bind gets a new binder; whether the service itself is handed out is decided later
        // in getService.
        return new FloatViewServiceBinder();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("我进来这个悬浮窗服务了");
         Log.d("FloatViewService", "服务创建，进程ID: " + android.os.Process.myPid());

    }

    public void showFloat(){
        // The view is shown only when it exists and the token is neither null nor an empty string.
        if (mFloatView != null && LoginInfomayi.zhognshangToken != null && !"".equals(LoginInfomayi.zhognshangToken)) {
            Log.d("FloatViewService","登录状态不为空展示悬浮窗");
            mFloatView.show();
        }
    }
    public boolean isShow(){
        // Requires the view to exist, that is after setmContext and before destroyFloat.
        return mFloatView.isShown();
    }
    public void hideFloat(){
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }
    public void resetFloat(){
        if (mFloatView != null) {
            mFloatView.onreset();
        }
    }
    public void destroyFloat(){
        if (mFloatView != null) {
            mFloatView.destroy();
        }
        // The reference is cleared even when it was already null, so repeated calls are harmless.
        mFloatView = null;
    }


    @Override

    public void onDestroy() {

        // Teardown order: the view is destroyed, the stop broadcast is sent, then the static flag
        // is set before super.onDestroy().
        destroyFloat();

        // 发送服务已停止的广播

        sendServiceStoppedBroadcast();
        isDestory = true;
        Log.d("FloatViewService","进程服务结束"+isDestory);

        super.onDestroy();

    }

    private void sendServiceStoppedBroadcast() {
        Intent intent = new Intent("SERVICE_STOPPED_ACTION");
        // setPackage restricts delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("FloatViewService", "onStartCommand, flags: " + flags);
        Log.d("FloatViewService","onStartCommand - flags: 0x" + Integer.toHexString(flags) +

                ", startId: " + startId +

                ", intent: " + intent +

                ", action: " + (intent != null ? intent.getAction() : "null"));
        // A missing FROM_ZSPLATFORM extra only logs a stack trace; the start still continues.
        if (intent == null || !intent.hasExtra("FROM_ZSPLATFORM")) {

            Log.d("FloatViewService", "可能不是从ZsPlatform启动，调用栈：\n" +

                    android.util.Log.getStackTraceString(new Throwable()));
        }
        // 检查是否是系统重试启动的

        if ((flags & START_FLAG_RETRY) != 0) {

            Log.d("FloatViewService", "onStartCommand, flags: 系统创建的");

            // START_FLAG_RETRY marks a start that the system redelivers because an earlier
            // onStartCommand never returned; such starts are stopped at once.
            stopSelf(); // 立即停止服务

            return START_NOT_STICKY;

        }

        // Every branch returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it; only the token decides whether this start keeps it running.
        if (LoginInfomayi.zhognshangToken != null && !LoginInfomayi.zhognshangToken.isEmpty()) {
            // 登录状态正常，正常启动或重建
            return START_NOT_STICKY;
        } else {
            // 登录状态异常（如未登录），立即停止
            Log.d("FloatViewService", "未登录，停止服务");
            stopSelf();
            return START_NOT_STICKY;
        }

    }

    @Override

    public boolean onUnbind(Intent intent) {

        Log.d("FloatViewService", "解绑服务");

        return super.onUnbind(intent);

    }

    // 绑定器：服务已销毁时不再返回服务实例

    public class FloatViewServiceBinder extends Binder{

        /**
         * Once any instance has been destroyed in the process, this returns null, so callers must
         * check for null.
         */
        public FloatViewService getService() {
            if (isDestory){
                Log.d("FloatViewService","进程结束不给绑定");
                return null;
            }
            return FloatViewService.this;
        }

    }
}
