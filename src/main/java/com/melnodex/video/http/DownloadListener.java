package com.melnodex.video.http;

/**
 * 网络请求过程中执行时接口
 */
public interface DownloadListener {

    /**
     * 在开始请求前执行
     *
     * @param request 当前请求
     * @param response 当前结果
     */
    void onStart(HttpRequest request, HttpResult response);

    /**
     * 获取到HTTP数据实时回调
     *
     * @param b 数据
     * @param length 数据长度
     */
    void onProgress(HttpRequest request, int curCount, int fileSize, byte[] b, int length);

    /**
     * 请求结束
     *
     * @param request 当前请求
     * @param response 当前结果
     */
    void onFinish(HttpRequest request, HttpResult response);

    /**
     * 请求异常回调
     *
     * @param request 当前请求
     * @param response 当前结果
     */
    void onError(HttpRequest request, int errorCode, HttpResult response);

}
