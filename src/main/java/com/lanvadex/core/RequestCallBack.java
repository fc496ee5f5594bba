/*
 * RequestManager.post calls success with the response text, or failed after an IOException.
 */
package com.lanvadex.core;

import java.io.IOException;

/**
 * 网络请求的回调，在主线程调用：success 收到服务器返回的内容，failed 收到失败信息和异常。
 */
public interface RequestCallBack {

    void success(String result) throws IOException;

    void failed(String info, IOException e);
}
