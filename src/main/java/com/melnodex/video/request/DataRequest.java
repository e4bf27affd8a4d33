/*
 * Fetches an ApiRequest's URL with retries, parses the body with the ResponseParser and keeps
 * parsed results in a byte cache under the request's cache key. Each load variant stores the
 * request, listeners and flags in instance fields, then hands the instance to the NET thread pool
 * or, in loadSync, calls execute directly; execute reads those fields. A fresh cached value goes
 * to successListener before any network call, network results to dataListener and failures to
 * errorListener, each posted to the main-thread handler unless postToMainThread is false.
 */
package com.melnodex.video.request;

import android.os.Handler;

import com.melnodex.video.cache.CacheCategory;
import com.melnodex.video.cache.CacheManager;
import com.melnodex.video.event.EventBus;
import com.melnodex.video.http.HttpRequest;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.request.RequestCallbacks.DataListener;
import com.melnodex.video.request.RequestCallbacks.ErrorListener;
import com.melnodex.video.request.RequestCallbacks.SuccessListener;
import com.melnodex.video.response.ParseResult;
import com.melnodex.video.response.ResponseParser;

import lib.base.core.AppContext;
import common.lib.base.net.NetworkUtil;
import lib.common.core.text.StringUtils;
import common.lib.task.thread.ThreadUtil;

public class DataRequest<T, V extends ResponseParser<T>> extends EventBus.EventCallback {

    private static String TAG = "DuoHttpRequest";
    private static final String PARSE_ERROR_TEXT = "数据解析错误";
    private static final int MAX_RETRY = 4;
    private ResponseParser<T> parser;

    private SuccessListener<T> successListener;
    private DataListener<T> dataListener;
    private ApiRequest request;
    private ErrorListener errorListener;
    private Object tag;
    /**
     * When true, a fresh cached value ends execute without any network request.
     */
    private boolean cacheOnly;
    /**
     * Checked once, after all network attempts; a cancelled request reports its response as an
     * error even if it succeeded.
     */
    private boolean cancelled = false;
    /**
     * When true, execute skips the cache read; the network result is still written back to the
     * cache.
     */
    private boolean skipCache;
    private boolean useCache = true;
    private boolean postToMainThread = true;
    private Handler mainHandler = AppContext.getInstance().getMainHandler();


    public DataRequest(V parser) {
        this.parser = parser;
    }


    /**
     * While the cache entry for the key is fresh, appends the stored signature: .../list?id=5 with
     * signature ab becomes .../list?id=5&sig=ab, so the URL is expected to already carry a query.
     * Otherwise the stored signature is removed. The result replaces the request's URL.
     */
    private void prepareUrl() {
        String url = request.getUrl();
        if (!StringUtils.isEmpty(request.getCacheKey()) && !CacheManager.getInstance().isExpired(CacheCategory.CATEGORY_HTTP, request.getCacheKey())) {
            String sig = CacheHelper.getCache(request.getCacheKey());
            if (!StringUtils.isEmpty(sig)) {
                url = url + "&sig=" + sig;
            }
        } else {
            CacheHelper.removeCache(request.getCacheKey());
        }
        request.setUrl(url);
    }

    private void notifyStart() {
        if (dataListener != null) {
            if (postToMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataListener.onStart();
                    }
                });
            } else {
                dataListener.onStart();
            }
        }
    }


    /**
     * The shorter overloads fill in a null tag, a null successListener or cacheOnly false, and
     * leave skipCache and postToMainThread as earlier calls on this instance set them.
     */
    public void load(ApiRequest request, DataListener<T> listener, ErrorListener errorListener) {
        load(request, (Object) null, listener, errorListener);
    }


    public void load(ApiRequest request, Object tag, DataListener<T> listener, ErrorListener errorListener) {
        load(request, tag, null, listener, errorListener);
    }

    public void load(ApiRequest request, Object tag, SuccessListener<T> successListener, DataListener<T> listener, ErrorListener errorListener) {
        load(request, tag, successListener, false, listener, errorListener);
    }

    public void load(ApiRequest request, SuccessListener<T> successListener, DataListener<T> listener, ErrorListener errorListener) {
        load(request, null, successListener, false, listener, errorListener);
    }


    public void load(ApiRequest request, SuccessListener<T> successListener, boolean cacheOnly, DataListener<T> listener, ErrorListener errorListener) {
        load(request, null, successListener, cacheOnly, listener, errorListener);
    }


    public void load(ApiRequest request, Object tag, SuccessListener<T> successListener, boolean cacheOnly, DataListener<T> listener, ErrorListener errorListener) {
        this.request = request;
        this.tag = tag;
        this.successListener = successListener;
        this.cacheOnly = cacheOnly;
        this.dataListener = listener;
        this.errorListener = errorListener;
        ThreadUtil.execute(ThreadUtil.ThreadMode.NET, this);
    }

    public void cancel() {
        cancelled = true;
    }


    /**
     * Returns whether a successListener received the value; cached and fallback data go only to
     * it, never to dataListener.
     */
    private boolean deliverData(T data) {
        if (successListener != null) {
            if (postToMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        successListener.onData(data);
                    }
                });
            } else {
                successListener.onData(data);
            }
            return true;
        }
        return false;
    }

    private void notifySuccess(T data) {
        if (dataListener != null) {
            if (postToMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataListener.onSuccess(data);
                    }
                });
            } else {
                dataListener.onSuccess(data);
            }
        }
    }

    /**
     * Like load, but also sets skipCache; tag, useCache and postToMainThread keep their current
     * values.
     */
    public void loadWithCacheFlag(ApiRequest request,  SuccessListener<T> successListener, boolean cacheOnly, DataListener<T> listener, 
    		ErrorListener errorListener, boolean skipCache) {
        this.request = request;
        this.successListener = successListener;
        this.dataListener = listener;
        this.errorListener = errorListener;
        this.cacheOnly = cacheOnly;
        this.skipCache = skipCache;
        ThreadUtil.execute(ThreadUtil.ThreadMode.NET, this);
    }

    public void loadWithOptions(ApiRequest request, SuccessListener<T> successListener, boolean cacheOnly, DataListener<T> listener, 
    		ErrorListener errorListener, boolean skipCache, boolean postToMainThread) {
        this.request = request;
        this.successListener = successListener;
        this.dataListener = listener;
        this.errorListener = errorListener;
        this.cacheOnly = cacheOnly;
        this.skipCache = skipCache;
        this.useCache = false;
        this.postToMainThread = postToMainThread;
        ThreadUtil.execute(ThreadUtil.ThreadMode.NET, this);
    }

    /**
     * Runs execute on the calling thread; with postToMainThread false, every listener is invoked
     * there before this returns.
     */
    public void loadSync(ApiRequest request, SuccessListener<T> successListener, boolean cacheOnly, DataListener<T> listener,
                         ErrorListener errorListener, boolean skipCache) {
        this.request = request;
        this.successListener = successListener;
        this.dataListener = listener;
        this.errorListener = errorListener;
        this.cacheOnly = cacheOnly;
        this.skipCache = skipCache;
        this.useCache = false;
        this.postToMainThread = false;
        execute();
    }

    @Override
    public void execute() {
        T  localData = null;
        String cacheKey = request.getCacheKey();
        // 先尝试读取本地缓存
        if (!skipCache && successListener != null && !StringUtils.isEmpty(cacheKey)) {
            byte[] data = CacheManager.getInstance().getBytes(CacheCategory.CATEGORY_HTTP, cacheKey);
            if (data != null) {
                localData = parser.fromBytes(data);
                // An expired entry is not delivered yet; localData keeps it as a fallback for the
                // failure paths below, so offline with a stale entry gives onData(stale) and then
                // onError.
                if (localData != null && !CacheManager.getInstance().isExpired(CacheCategory.CATEGORY_HTTP, cacheKey)) {
                    deliverData(localData);
                    if (cacheOnly) {
                        return;
                    }
                    localData = null; // delivered: not again when the network then fails
                }
            }
        }
        
        // onStart fires only when the network is about to be used, not after a cache-only return.
        notifyStart();

        // With no connection the error result carries only this message, its statusCode left at 0.
        if (!NetworkUtil.isNetworkAvailable()) {
            HttpResult error = new HttpResult();
            error.errorMessage = "Network is not avaliable";
            if (localData != null) {
                deliverData(localData);
            }
            deliverError(error);
            return;
        }

        HttpRequest httpRequest;

        HttpResult response;
        int tryCount = 0;
        // Each attempt uses a fresh HttpRequest with a 10 s timeout; attempts repeat while the
        // result is missing or failed and tryCount is at most retryCount, so retryCount 1 allows
        // two: tryCount 1 passes 1 <= 1, tryCount 2 stops.
        do {
            httpRequest = new HttpRequest();

            httpRequest.setTimeout(10000L);
            response = httpRequest.execute(request.getUrl());
            tryCount++;
        } while ((response == null || !response.isSuccess()) && tryCount <= request.getRetryCount());

        // A failed response, an empty body or a cancel all end here, after any stale cached value
        // has gone to successListener.
        if (!response.isSuccess() || response.data == null || cancelled) {
            if (localData != null) {
                deliverData(localData);
            }
            deliverError(response);
            return;
        }

        ParseResult<T> result = parser.parse(response.data);
        if (result == null || result.data == null) {
            // The same response object is reported, its error text replaced by the parse-error
            // message.
            response.errorMessage = PARSE_ERROR_TEXT;

            if (localData != null) {
                deliverData(localData);
            }
            deliverError(response);
            return;
        }
        // onSuccess fires for any parsed data, but only a ret of 200 lets the result be cached
        // below.
        notifySuccess(result.data);

        if (result.ret != 200) {
            return;
        }

        // 缓存
        if (!StringUtils.isEmpty(cacheKey)) {
            byte[] ret = parser.toBytes(result.data);
            if (ret == null) {
                return;
            }
            // Kept for getCacheSeconds seconds, 86400 (24 hours) unless the request sets another
            // value.
            CacheManager.getInstance().saveBytes(CacheCategory.CATEGORY_HTTP, request.getCacheSeconds(), 1, request.getCacheKey(), ret);
            // The signature is stored under the same key; prepareUrl appends it as sig while the
            // cached entry stays fresh.
            if (!StringUtils.isEmpty(result.sign)) {
                CacheHelper.putCache(request.getCacheKey(), result.sign);
            }
        }
    }

    private void deliverError(final HttpResult result) {
        if (errorListener != null) {
        	if (postToMainThread) {
        		mainHandler.post(new Runnable() {
        			@Override
        			public void run() {
        				errorListener.onError(result);
        			}
        		});
        	} else {
        		errorListener.onError(result);
        	}
        }
    }
}
