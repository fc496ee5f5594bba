/*
 * Shows a payment QR code, decoded from a Base64 image string, in a full-screen dialog and reports
 * the payment outcome to the platform listener. The constructor stores the order and, depending on
 * two config switches, records it through OrderSpUtils. onCreate then builds the views, draws the
 * code and starts a SmartOrderChecker that polls the order status. A checker result of 0 (paid) is
 * passed on as payCallback(1); any other checker result, the close button, the back key and
 * cancellation all report payCallback(2). A checker result is acted on only while the dialog is
 * still showing.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.zalbetro.util.OrderSpUtils;
import com.bravaRa.view.com.dialog.SdkDialog_Type;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayQRCODEDialog extends BaseDialog {
    private static final String TAG = "PayQRCODEDialog";
    private Context mContext;
    private ImageView ivQRCode, iv_close;
    private TextView tv_tip;
    private String purl;
    /**
     * Static, so each construction replaces the loaded config for every instance of the dialog.
     */
    private static Properties prop;
    private RequestManager requestManager;
    private TgPlatFormListener tgPlatFormListener;
    private HashMap<String, Object> info;
    /**
     * "1" selects the wechat tip string in onCreate; every other value selects the ali tip.
     */
    private String payType;
    private TimerTask tt;
    private Timer mOffTime;
    private Handler handler;
    LinearLayout zapaywebView_loadingLinear;
    LinearLayout ll_pay_qrcode;
    String order = "";
    SdkDialog_Type closeDialog;

    /**
     * Leaves purl, order, the listener and info unset; the constructor below supplies them.
     */
    public PayQRCODEDialog(Context context) {
        super(context);
        this.mContext = context;
        payType = "1";
    }

    public PayQRCODEDialog(Context context, String qrImageData, String order, String initUrl,
                           TgPlatFormListener tgPlatFormListener, HashMap<String, Object> info, String typePay) {
        super(context);
        this.mContext = context;
        purl = qrImageData;
        this.order = order;
        this.payType = typePay;
        this.tgPlatFormListener = tgPlatFormListener;
        this.info = info;
        // The config must contain isOpenTT and isOpenGDT, because equals is called on each value.
        // When either switch is "1", info must hold non-null money, gooddescribe, goodsNum,
        // goodName, goodsId and payName, since each is read with toString().
        prop = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
        if (prop.get("isOpenTT").equals("1")) {
            // The two switches are independent, so with both set to "1" the same order is recorded
            // twice, once under "tt" and once under "gdt".
            OrderSpUtils.putOrderToList("tt", context, LoginInfomayi.zhognshangUid, order, "1", info.get("money").toString(), info.get("gooddescribe").toString(), info.get("goodsNum").toString(), info.get("goodName").toString(), info.get("goodsId").toString(), info.get("payName").toString(), "0");
        }
        if (prop.get("isOpenGDT").equals("1")) {
            OrderSpUtils.putOrderToList("gdt", context, LoginInfomayi.zhognshangUid, order, "1", info.get("money").toString(), info.get("gooddescribe").toString(), info.get("goodsNum").toString(), info.get("goodName").toString(), info.get("goodsId").toString(), info.get("payName").toString(), "0");
        }

        System.out.println("payurl----" + purl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every resource is resolved by name at runtime against the host package. The theme is
        // applied before setContentView so the layout is inflated with it.
        getContext().setTheme(
                OutilTool.getIdByName("miya_sdk_style_FullScreenTheme", "style",
                        mContext.getPackageName(), mContext));

        setContentView(OutilTool.getIdByName("miya_pay_dialog_qrcode", "layout",
                mContext.getPackageName(), mContext));
        ivQRCode = findViewById(OutilTool.getIdByName("ivQRCode", "id",
                mContext.getPackageName(), mContext));
        iv_close = findViewById(OutilTool.getIdByName("iv_close", "id",
                mContext.getPackageName(), mContext));
        tv_tip = findViewById(OutilTool.getIdByName("tv_tip", "id",
                mContext.getPackageName(), mContext));
        requestManager = new RequestManager(mContext);

        // Needs ivQRCode to be found first, because the decoded bitmap is set on it.
        displayQRCode();

        if (payType.equals("1")) {
            tv_tip.setText(OutilTool.getIdByName("miya_sdk_string_pay_wechat_qrcode_tip", "string", mContext.getPackageName(), mContext));
        } else {
            tv_tip.setText(OutilTool.getIdByName("miya_sdk_string_pay_ali_qrcode_tip", "string", mContext.getPackageName(), mContext));

        }
        // dismiss() does not invoke the cancel listener, so the close button reports 2 exactly
        // once.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                tgPlatFormListener.payCallback(2, new Bundle());
            }
        });
        // Handles cancellation other than the back key; onKeyDown consumes the back key and
        // reports on its own.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                tgPlatFormListener.payCallback(2, new Bundle());
            }
        });
        // The checker reports 0 when the order is paid, which becomes payCallback(1), and 1 when
        // its attempts run out, which becomes payCallback(2). The isShowing check plus the dismiss
        // that follows means this listener forwards at most one result, and results arriving after
        // the user closed the dialog are dropped.
        TgSdkResultListener checkOrderResultLister = new TgSdkResultListener() {
            @Override
            public void onCallback(int resultCode, Bundle bundle) {
                Log.d(TAG, "查单返回的状态码" + resultCode);
                if (isShowing()) {
                    if (resultCode == 0) {
                        tgPlatFormListener.payCallback(1, new Bundle());
                    } else {
                        tgPlatFormListener.payCallback(2, new Bundle());
                    }
                    dismiss();
                }
            }
        };
        // The first status query is made right away, and the following ones are spaced by the
        // checker's interval.
        SmartOrderChecker checker = new SmartOrderChecker(mContext, requestManager, checkOrderResultLister, tgPlatFormListener, payType, info);
        checker.checkWithExponentialBackoff(order);

    }

    /**
     * 显示二维码图片
     */
    private void displayQRCode() {
        // For "data:image/png;base64,AAAA" this yields "AAAA"; a null purl yields "".
        String base64Data = getQRCodeBase64Data();
        try {
            // 解码Base64字符串
            byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
            // 使用BitmapFactory解码为位图（可能有OOM风险）
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            // decodeByteArray returns null for bytes that are not an image, including the empty
            // array that an empty string decodes to, so that case also ends at the retry toast.
            if (bitmap != null) {
                ivQRCode.setImageBitmap(bitmap);
            } else {
                Toast.makeText(mContext, "请重新拉起扫码支付", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Base64.decode throws IllegalArgumentException on malformed input; it is caught here
            // and shows the same toast as an undecodable image.
            e.printStackTrace();
            Toast.makeText(mContext, "请重新拉起扫码支付", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从二维码Base64字符串中提取纯净的Base64数据部分
     * 输入示例: "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAA..."
     * 输出示例: "iVBORw0KGgoAAAANSUhEUgAA..."
     *
     * @return 纯净的Base64数据字符串，格式不符时返回原数据，数据为null时返回空字符串
     */
    private String getQRCodeBase64Data() {
        return extractBase64(purl);
    }

    /**
     * 提取前端格式的base64
     *
     * @param dataUrl
     * @return
     */
    public static String extractBase64(String dataUrl) {
        // Only strings starting with "data:" and containing a comma are cut after the first comma.
        // Any other string, even one with a comma, is returned unchanged, and null becomes "".
        if (dataUrl == null) {
            return "";
        }

        // 查找第一个逗号的位置
        int commaIndex = dataUrl.indexOf(',');

        // 如果找到逗号，并且以"data:"开头
        if (commaIndex != -1 && dataUrl.startsWith("data:")) {
            // 返回逗号后面的部分
            return dataUrl.substring(commaIndex + 1);
        } else {
            // 如果不符合预期格式，返回原数据
            return dataUrl;
        }
    }

    /**
     * Base64转Bitmap（包含尺寸处理，防止OOM）
     *
     * @param base64Data      Base64字符串
     * @param maxWidth        最大宽度
     * @param maxHeight       最大高度
     * @return 转换后的Bitmap
     */
    private Bitmap decodeBase64WithScaling(String base64Data,
                                           int maxWidth, int maxHeight) {
        // Decodes in two passes: the first reads only the image size, and the second decodes at
        // the sample rate that size allows. Any exception yields null.
        try {
            // 计算缩放比例
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // 解码获取图片尺寸
            byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
            // With inJustDecodeBounds set, this call returns no bitmap and only fills
            // options.outWidth and options.outHeight.
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);

            // 计算采样率
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            // Must be reset, or the second decode would also return only bounds and no bitmap.
            options.inJustDecodeBounds = false;

            // 根据采样率解码图片
            options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用更省内存的配置

            return BitmapFactory.decodeByteArray(decodedBytes, 0,
                    decodedBytes.length, options);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 计算图片采样率
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Example: a 1000x800 image with a 200x200 limit gives halves of 500x400. Scale 1 passes
        // the check and becomes 2; 250x200 passes and it becomes 4; 125x100 fails, so the result
        // is 4 and the decoded image is 250x200.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubling stops before either half-dimension divided by the scale drops below the
            // requested size, so the decoded image stays at least as large as requested. The scale
            // is always a power of two.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check makes a held back key report the cancel once, not once per
        // repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismiss();
            tgPlatFormListener.payCallback(2, new Bundle());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 查询订单支付状态，已支付时弹出支付提示，并通过回调返回结果
     */
    private void setUpdate(int queryCount, String orderNo, TgSdkResultListener checkOrderResultLister) {
        // Reports 1 when the order is paid, after which a PayDialogTip is shown, and 2 when it is
        // unpaid, the status is false or the request fails. A JSON error reports 1 and dismisses
        // the dialog.
        Log.d(TAG, "下完单查询次数===" + queryCount + "     order==" + orderNo);
        try {
            requestManager.checkOrderStatus(orderNo, false, new RequestCallBack() {
                @Override
                public void success(String i) throws IOException {
                    try {
                        JSONObject json = new JSONObject(i);
                        if (json.getBoolean("status")) {
                            if (json.getInt("ispay") == 1) {
                                checkOrderResultLister.onCallback(1, new Bundle());
                                Log.d(TAG, "order===" + orderNo + "    立即支付查单成功--" + i);
                                PayDialogTip p = new PayDialogTip(mContext, orderNo, tgPlatFormListener, info, payType, new TgSdkResultListener() {
                                    @Override
                                    public void onCallback(int i, Bundle bundle) {

                                    }
                                });
                                // p is created just above, so it is never already showing and
                                // show() runs.
                                if (!p.isShowing()) {
                                    p.show();
                                }

                            } else {
                                checkOrderResultLister.onCallback(2, new Bundle());
                            }
                        } else {
                            checkOrderResultLister.onCallback(2, new Bundle());
                        }
                    } catch (JSONException e) {
                        checkOrderResultLister.onCallback(1, new Bundle());
                        dismiss();
                    }
                }

                @Override
                public void failed(String str, IOException e) {
                    Log.d(TAG, "order===" + orderNo + "    查单失败--" + str);
                    checkOrderResultLister.onCallback(2, new Bundle());
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
            checkOrderResultLister.onCallback(1, new Bundle());
            this.dismiss();
        }
    }

    private void checkOrder(final String newOrder) {
        // A Handler built without a Looper binds to the calling thread's looper, so checkOrder
        // must run on a thread that has one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                int remaining = bundle.getInt("remaining");
                String order = bundle.getString("orderNo");
                if (remaining >= 0) {
                    setUpdate(remaining, order, new TgSdkResultListener() {
                        @Override
                        public void onCallback(int resultCode, Bundle bundle) {
                            if (resultCode == 1) {
                                // Each message's what equals its remaining count, so this removes
                                // only queued messages that carry that count.
                                handler.removeMessages(remaining);
                                mOffTime.cancel();
                                Log.d(TAG, "查单成功--         order===" + order);
                            } else {
                                Log.d(TAG, "继续查单--         order===" + order);

                            }
                        }
                    });
                } else {
                    mOffTime.cancel();
                    Log.d(TAG, "查单完毕关闭定时器--         order===" + order);
                }
                super.handleMessage(msg);
            }
        };
        // The Timer runs as a daemon thread, so it does not keep the process alive.
        mOffTime = new Timer(true);
        tt = new TimerTask() {
            // Counts down from 30 to -1 and then stays at -1. Ticks carrying 29 through 0 trigger
            // queries, 30 in all, and the first tick carrying -1 cancels the timer.
            int time_remaining = 30;

            @Override
            public void run() {
                if (time_remaining >= 0) {
                    time_remaining = time_remaining - 1;
                }

                Message msg = new Message();
                msg.what = time_remaining;
                Bundle bundle = new Bundle();
                bundle.putInt("remaining", time_remaining);
                bundle.putString("orderNo", newOrder);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        // The first tick comes after 3 s and then one every 20 s, so the 30 queries span about 3 +
        // 29 × 20 = 583 s.
        mOffTime.schedule(tt, 3000, 20 * 1000);
    }

}
