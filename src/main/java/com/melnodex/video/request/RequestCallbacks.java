package com.melnodex.video.request;

import com.melnodex.video.http.HttpResult;

/**
 * 请求回调
 * 
 * @param <T> 请求返回
 */
public interface RequestCallbacks<T> {

    /**
     * 返回的状态码。
     */
    public static final int ERR_NETWORK = -1;

    /**
     * 请求开始及成功回调接口。
     */
    public interface DataListener<T> {

        /**
         * 开始请求时回调。
         */
        void onStart();

        /**
         * 成功返回后回调。
         * @param response the response to set
         */
        void onSuccess(T response);
    }

    class SimpleDataListener<T> implements DataListener<T> {

        public SimpleDataListener() {
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(T response) {

        }
    }

    /**
     * 成功回调接口。
     */
    public interface SuccessListener<T> {

        /**
         * 成功返回后回调。
         * @param response the response to set
         */
        void onData(T response);
    }

    /**
     * 失败返回接口。
     */
    public interface ErrorListener {
        void onError(HttpResult response);
    }
}
