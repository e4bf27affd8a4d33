/*
 * Downloads one media item over HTTP into a temporary file on a background thread, resuming from
 * bytes already on disk, and moves the file to its final path when it completes. start() launches
 * a thread running DownloadRunnable, which calls download(); download() gets a positioned file
 * from openCacheFile and a connection from openConnection, then copies the stream in buffered
 * chunks. The volatile idle flag is shared between callers and the worker: pause, cancel and
 * requestPause set it, and the read loop checks it before each read. Length, progress, state and
 * error changes each copy info into snapshot and post it to the handler, with the DownloadEvent
 * ordinal as the message's what.
 */
package com.melnodex.video.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.file.FileUtils;
import lib.core.base.io.StreamUtils;
import common.lib.base.log.Logger;
import common.lib.base.net.NetworkUtil;
import common.base.core.callback.Callback;
import lib.common.core.text.StringUtils;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.utils.ClickFilter;

public class DownloadTask {
    private static final String TAG = "DownloadTask";

    /**
     * info is the live record that both threads mutate; snapshot holds the result of info.copy()
     * taken just before each handler message and is the object that message carries.
     */
    private DownloadInfo info;
    private DownloadInfo snapshot;
    private Handler handler = null;
    /**
     * True whenever no read loop should run; writing true from another thread stops the worker
     * loop at its next check.
     */
    private volatile boolean idle = true;
    /**
     * Bytes collect in a buffer of this size and are written to disk only when it is full or the
     * stream ends.
     */
    private int bufferSize;
    /**
     * retryCount counts consecutive retries and is reset after each successful buffer write;
     * totalRetries counts all retries since start() and is reset only there.
     */
    private int retryCount = 0;
    private int totalRetries = 0;
    /**
     * Set by requestPause and consumed by notifyState, which then turns the next repeated PAUSE
     * into a WAITING message.
     */
    private boolean pausePending = false;
    private DownloadMode mode = DownloadMode.Download;

    private Callback<DownloadInfo> listener = null;

    public DownloadTask(MediaItem v, Handler h, Callback<DownloadInfo> listener) {
        handler = h;
        info = new DownloadInfo(v);
        this.listener = listener;
        this.bufferSize = 65536;
    }

    private Runnable worker = new DownloadRunnable();


    public DownloadState getState() {
        if (info == null)
            return DownloadState.FAILED;
        return info.state;
    }

    public boolean isRunning() {
        return !idle;
    }

    public void markFailed() {
        info.state = DownloadState.FAILED;
    }

    /**
     * A final file that already exists with a nonzero size is reported as its length plus
     * COMPELETED with no network access. Otherwise idle is cleared before the thread starts, so a
     * second call sees isRunning() true; synchronized keeps that check and set together.
     */
    public synchronized void start() {
        if (isRunning()) {
            Logger.info(TAG, "不要重复开始");
            return;
        }
        if(StringUtils.isEmpty(info.getFilePath())){
            Logger.info(TAG, "下载目的地址为空");
            return;
        }

        if(FileUtils.exists(info.getFilePath()) ){
            long size = FileUtils.getFileSize(info.getFilePath());
            if(size != 0){
                info.downloaded = size;
                info.total = size;
                onLengthKnown(size);
                notifyState(DownloadState.COMPELETED);
                return;
            }
        }
        idle = false;
        retryCount = 0;
        totalRetries = 0;
        Thread worker = new Thread(this.worker);
        worker.setName("DownloadTask-" + info.getName());
        worker.start();
    }

    public void cancel() {
        Logger.info(TAG, "用户stop");
        idle = true;
        notifyState(DownloadState.DELET);
    }

    /**
     * Acts only on an idle, unfinished task; sure=true posts the change to the handler, false
     * changes the state silently.
     */
    public void setWaiting(boolean sure) {
        if(info.state == DownloadState.COMPELETED)
            return;
        if(!idle)
            return;
        if (sure)
            notifyState(DownloadState.WAITING);
        else
            info.state = DownloadState.WAITING;
    }

    public void suspend(boolean sure){
        if(!idle)
            pause(sure);
        else
            setWaiting(sure);
    }

    /**
     * While running, only idle is set and the loop posts PAUSE on its next check; with sure=false
     * the state is already PAUSE, so notifyState treats it as unchanged and posts nothing.
     */
    public void pause(boolean sure) {
        Logger.info(TAG, "用户暂停");
        if(info.state == DownloadState.COMPELETED)
            return;
        if(!idle) {
            if(!sure)
                info.state = DownloadState.PAUSE;
            idle = true;
        }
        else if(sure)
            notifyState(DownloadState.PAUSE);
        else
            info.state = DownloadState.PAUSE;
    }

    /**
     * Example: state becomes PAUSE here, the loop then calls notifyState(PAUSE), and since the
     * state matches and pausePending is set, WAITING is posted instead and the flag is cleared.
     */
    public void requestPause() {
        if(info.state == DownloadState.COMPELETED)
            return;
        info.state = DownloadState.PAUSE;
        pausePending = true;
        idle = true;
    }

    private class DownloadRunnable implements Runnable {
        @Override
        public void run() {
            if (!NetworkUtil.isAvailable()) {
                onError(DownloadError.NETWORK_UNAVAILABLE);
                return;
            }
            if (info == null) {
                onError(DownloadError.PARAM_ERROR);
                return;
            }
            // With nothing recorded, the resume offset is taken from the size of the temp file.
            if (info.downloaded == 0) {
                info.downloaded = FileUtils.getFileSize(info.getTempPath());
            }
            notifyState(DownloadState.DOWNLODING);
            download(info.getUrl(), info.getTempPath());
        }
    }

    private void download(String url, String cacheFilePath) {
        Logger.info(TAG, "进入下载函数: " + url);

        if (!validateParams(url, cacheFilePath))
            return;

        RandomAccessFile cacheFile = openCacheFile(cacheFilePath);
        if (cacheFile == null) {
            return;
        }

        // position is read after openCacheFile because that call may reset info.downloaded to 0.
        long position = info.downloaded;

        HttpURLConnection urlConnection = openConnection(url, position);

        if (urlConnection == null) {
            StreamUtils.closeAll(cacheFile);
            return;
        }

        InputStream in = null;
        try {
            in = urlConnection.getInputStream();
        } catch (IOException e) {
            StreamUtils.closeAll(cacheFile);
            urlConnection.disconnect();
            reportError(DownloadError.GET_NETSTREAM_ERROR, e);
            onError(DownloadError.GET_NETSTREAM_ERROR);
            return;
        }
        Logger.debug(TAG, "start download file.");
        int bufferCount;
        try {
            byte[] buffer = new byte[bufferSize];
            bufferCount = 0;
            while (true) {
                if (!NetworkUtil.isAvailable()) {
                    info.exception = new Exception("无网络连接");
                    onError(DownloadError.NETWORK_UNAVAILABLE);
                    break;
                } else if (idle) {
                    if (info.state != DownloadState.DELET)
                        notifyState(DownloadState.PAUSE);
                    break;
                }


                // Reads fill only the unused part of the buffer; example: a 40000-byte read
                // followed by a request for at most 25536 more.
                int count = in.read(buffer, bufferCount, bufferSize - bufferCount);
                if (count != -1) {
                    bufferCount += count;
                }

                // Flush when the buffer is full, or when the stream has ended with bytes left
                // over; a flush resets retryCount, so the retry limit counts only failures without
                // progress.
                if (bufferCount >= bufferSize || (count == -1 && bufferCount>0) ) {
                    retryCount = 0;
                    cacheFile.write(buffer, 0, bufferCount);
                    position += bufferCount;
                    // Leaving here skips updateProgress; completion is reported after the loop.
                    if (info.total > 0 && position >= info.total) //当前的位置超过文件的总大小，说明下载完成。
                        break;
                    bufferCount = 0;
                    updateProgress(position);
                }

                // At end of stream an unknown total becomes the bytes written; ending short of a
                // known total throws, so onError gets a chance to retry.
                if (count == -1) {
                    if (info.total <= 0) //没有文件总大小时，读到流的结尾说明下载完成。
                        info.total = position;
                    else if (position < info.total)
                        throw new IOException("connection closed at " + position + " of " + info.total);
                    break;
                }
            }
            Logger.debug(TAG, "download task over.");
            if (info.total > 0 && position >= info.total) {
                notifyState(DownloadState.COMPELETED);
            }
            idle = true;
        } catch (IOException e) {
            reportError(DownloadError.DOWNLOAD_IO_ERROR, e);
            onError(DownloadError.DOWNLOAD_IO_ERROR);
        } catch (Exception e) {
            // Any other exception is reported as a web error and may also be retried.
            onError(DownloadError.DOWNLOAD_WEB_ERROR);
        } finally {
            StreamUtils.closeAll(in);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            StreamUtils.closeAll(cacheFile);
        }

    }

    private boolean validateParams(String url, String cacheFilePath) {
        if (StringUtils.isEmpty(url)) {
            info.exception = new Exception("Url is null");
            onError(DownloadError.PARAM_ERROR);
            return false;
        }
        if (StringUtils.isEmpty(cacheFilePath)) {
            info.exception = new Exception("cacheFilePath is null");
            onError(DownloadError.PARAM_ERROR);
            return false;
        }
        return true;
    }

    private RandomAccessFile openCacheFile(String cacheFilePath) {
        RandomAccessFile cacheFile = null;
        try {
            // Resume from the smaller of the recorded count and the real temp file size, so bytes
            // that never reached disk are fetched again.
            long length = info.downloaded;
            long fileSize = FileUtils.getFileSize(cacheFilePath);
            length = Math.min(length, fileSize);



            // A temp file that already holds the full length counts as complete; the null return
            // makes download() stop.
            if(length == info.total && length != 0){
                info.downloaded = info.total;
                notifyState(DownloadState.COMPELETED);
                return null;
            }

            cacheFile = new RandomAccessFile(new File(cacheFilePath), "rwd");

            // Restart from zero when the total is unknown or the file is longer than it; example:
            // total 1000 and length 1200 seek to 0, and openConnection then asks for the length
            // again.
            if (length > info.total && info.total > 0 || info.total <= 0) {
                info.total = 0;
                info.downloaded = 0;
                cacheFile.seek(0);
            } else {
                cacheFile.seek(length);
            }

        } catch (FileNotFoundException e) {
            Logger.printException(TAG, e);
            reportError(DownloadError.FILE_NOT_FOUND, e);
            onError(DownloadError.FILE_NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            StreamUtils.closeAll(cacheFile);
            cacheFile = null;
            onError(DownloadError.FILE_IO_ERROR);
        }

        return cacheFile;
    }

    private void reportError(DownloadError err, Exception e) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "play_error");
            obj.put("code", err.toString());
            if (e != null) {
                String msg = e.getMessage();
                if (!StringUtils.isEmpty(msg))
                    obj.put("msg", msg);
            }
        } catch (JSONException e1) {
        }
    }


    /**
     * Returns null after posting an error, or when the file is already complete locally; callers
     * treat null as the end of this attempt.
     */
    private HttpURLConnection openConnection(String url, long position) {
        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            onError(DownloadError.OPEN_CONNECTION_ERROR);
            return null;
        }

        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(10000);
        // Without compression, the reported content length matches the bytes written to disk.
        urlConnection.setRequestProperty("Accept-Encoding", "identity");
        try {
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            onError(DownloadError.PROTOCOL_ERROR);
            urlConnection.disconnect();
            return null;
        }


        if (info.total <= 0) {
            // getContentLength gives -1 when the server sends no length; the rest of the code
            // treats any total of 0 or less as unknown.
            info.total = urlConnection.getContentLength();



            Logger.info(TAG, "文件总大小：" + info.total);
            onLengthKnown(info.total);
            if(info.total>0) {
                boolean isLocal1 = (info.total == FileUtils.getFileSize(info.getTempPath()));
                boolean isLocal2 = (info.total == FileUtils.getFileSize(info.getFilePath()));
                if(isLocal1 || isLocal2) {
                    notifyState(DownloadState.COMPELETED);
                    urlConnection.disconnect();
                    return null;
                }
            }
        } else {
            // A known total means a resume, so only the bytes from position onward are requested.
            urlConnection.setRequestProperty("Range", "bytes=" + position + "-" + info.total);
        }
        return urlConnection;
    }

    private void onLengthKnown(long length) {
        info.total = length;
        snapshot = info.copy();
        if (handler != null) {
            // The length goes in arg1 cast to int; the snapshot carries the full long value.
            Message msg = handler.obtainMessage(DownloadEvent.FILELENGTH_REPORT.ordinal(), (int) length, 0, snapshot);
            handler.sendMessage(msg);
        }
    }

    /**
     * Errors are ignored while paused. Every error except NETWORK_UNAVAILABLE, PARAM_ERROR and
     * NOT_ENOUGH_SPACE first tries a retry; only a refused retry marks the task FAILED and posts
     * ERROR with the error's ordinal.
     */
    private void onError(DownloadError error) {
        if(info.state == DownloadState.PAUSE)
            return;
        Logger.warn(TAG, error.toString());
        if (error != DownloadError.NETWORK_UNAVAILABLE && error != DownloadError.PARAM_ERROR) {
            if (error != DownloadError.NOT_ENOUGH_SPACE && tryRetry()) {
                return;
            }
        }

        idle = true;
        info.state = DownloadState.FAILED;
        info.error = error;
        snapshot = info.copy();
        if (handler != null) {
            Message msg = handler.obtainMessage(DownloadEvent.ERROR.ordinal(), error.ordinal(), 0, snapshot);
            handler.sendMessage(msg);
        }
    }

    /**
     * The retry runs worker synchronously on the calling thread, so retries nest inside the
     * failing call. Example: a fourth failure with no write in between makes retryCount 4, so this
     * returns false and the task fails.
     */
    private boolean tryRetry() {
        Logger.trace();
        if (!NetworkUtil.isAvailable())
            return false;

        Logger.warn(TAG, "retry time:" + retryCount);
        Logger.warn(TAG, "network is avaliable");
        retryCount++;
        totalRetries++;
        if (retryCount > 3 || totalRetries > 10)
            return false;

        idle = false;
        Logger.info(TAG, info.getName() + "  重试：" + retryCount + ", URL:" + info.getUrl());
        worker.run();

        return true;
    }

    /**
     * Example: 32768 of 65536 bytes gives progress 50. Messages are throttled to one per 200 ms,
     * but a progress of 100 is always posted.
     */
    private void updateProgress(long position) {
        if(info.state == DownloadState.PAUSE)
            return;
        info.downloaded = position;
        if(info.total != 0) {
            int progress = (int) (info.downloaded * 100D / info.total);
            progress = progress > 100 ? 100 : progress;
            info.setProgress(progress);
        }
        snapshot = info.copy();
        if ((ClickFilter.allowClickWithInterval("db_report_progress_func", 200L) || snapshot.getProgress() == 100) && handler != null) {
            Message msg = handler.obtainMessage(DownloadEvent.PROGRESS_REPORT.ordinal(), 0, 0, snapshot);
            handler.sendMessage(msg);
        }
    }

    private void notifyState(DownloadState state) {
        Logger.info(TAG, "notifyStateChanged: " + state.toString());
        // Posting any state other than DOWNLODING also stops the read loop.
        if(state != DownloadState.DOWNLODING)
            idle = true;
        // A repeated state is dropped, unless it is a PAUSE with a pending pause request.
        if (state == info.state){
            if(state != DownloadState.PAUSE || !pausePending)
                return;

            pausePending = false;
            state = DownloadState.WAITING;

        }

        // onCompleted runs before info.state is set, so it sees the previous state.
        if (state == DownloadState.COMPELETED)
            onCompleted();

        info.state = state;
        snapshot = info.copy();
        if (handler != null) {
            Message msg = handler.obtainMessage(DownloadEvent.STATE_CHANGED.ordinal(), state.ordinal(), 0, snapshot);
            handler.sendMessage(msg);
        }
    }

    private void onCompleted() {
        info.downloaded = info.total;
        info.setProgress(100);
        info.state = DownloadState.COMPELETED;

        // The temp file is moved to the final path only when the mode includes Download and the
        // temp file exists; the listener gets a copy of info.
        if(mode.contains(DownloadMode.Download) && FileUtils.exists(info.getTempPath())) {
            FileUtils.moveFile(info.getTempPath(), info.getFilePath(), true);
        }

        updateProgress(info.total);
        if (listener != null)
            listener.onResult(info.copy(), null);
    }
}
