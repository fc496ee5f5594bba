/*
 * Draws the dialog's decor view into an ARGB_8888 bitmap, writes it as a PNG into the shared
 * Pictures directory, and then asks the media scanner to index the file. A view that has not been
 * laid out is first measured and laid out at screen size. A zero size or an I/O error is logged
 * through BaseZHwanCore.sendLog and ends the save.
 */
package com.zalbetro.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanvadex.msdk.BaseZHwanCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片：把弹框（注册成功时显示账号密码的页面）画成图片存到相册（Pictures 目录）。
 */
public class ImageSaveUtil {

    /** 把 dialog 的界面存为 Pictures/&lt;name&gt;.png，失败时只记日志 */
    public static void saveScreenshotFromActivity(Context context, Dialog dialog, String name) {
        View view = dialog.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            // 弹框还没有布局过（或已关闭），按屏幕大小排一次版
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // AT_MOST lets the view take its wrapped size, capped at the screen's width and height
            // in pixels.
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            BaseZHwanCore.sendLog("保存截图失败：界面大小为0");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A file with the same name is overwritten, because FileOutputStream truncates it.
        File file = new File(dir, name + ".png");
        try {
            // The result of mkdirs is not checked; if the folder still does not exist, the
            // FileOutputStream constructor throws and the IOException branch logs it.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            BaseZHwanCore.sendLog("保存截图失败" + e);
            return;
        }
        // 让相册看到新图片
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
