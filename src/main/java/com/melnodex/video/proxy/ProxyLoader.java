package com.melnodex.video.proxy;

import android.net.Uri;

import com.melnodex.video.http.HttpUtil;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.proxy.cache.FileCacheProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.lib.base.log.Logger;

/**
 * 本地HTTP代理：播放器请求127.0.0.1上的代理地址，代理向远程请求视频并转发给播放器，
 * 同时通过FileCacheProxy把数据写入缓存文件
 */
public class ProxyLoader {
    private static final String TAG = "ProxyLoader";
    /**
     * Reads only the first range: "bytes=100-" gives start 100 and an empty end, "bytes=100-199"
     * gives end 199.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /**
     * Takes the total after the last slash, e.g. "bytes 100-199/1000" gives 1000.
     */
    private static final Pattern TOTAL = Pattern.compile("/(\\d+)$");

    private final FileCacheProxy cacheProxy;
    private volatile MediaItem mv;
    private volatile boolean resume;
    private ServerSocket serverSocket;
    private final List<Socket> clients = new ArrayList<Socket>();

    public ProxyLoader(FileCacheProxy cacheProxy) {
        this.cacheProxy = cacheProxy;
    }

    /**
     * 设置要缓存的视频
     * @param resume 是否在未完成的缓存文件后继续追加
     */
    public void prepare(MediaItem mv, boolean resume) {
        this.mv = mv;
        this.resume = resume;
    }

    /**
     * 在127.0.0.1的空闲端口上开始监听
     */
    public synchronized void start() {
        // A second start while already listening does nothing.
        if (serverSocket != null) {
            return;
        }
        try {
            // Port 0 lets the system pick a free port, which getProxyUrl reports. Only local
            // connections reach this address.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HttpProxyHelper.LOCAL_IP_ADDRESS));
        } catch (IOException e) {
            Logger.e(TAG, e);
            return;
        }
        // The thread gets its own reference, so it keeps watching this socket after stop clears
        // the field. Closing the socket ends its loop.
        final ServerSocket server = serverSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                accept(server);
            }
        }, TAG).start();
    }

    /**
     * 停止监听，断开播放器的连接，保存未完成的缓存
     */
    public void stop() {
        synchronized (this) {
            if (serverSocket == null) {
                return;
            }
            // Closing the server socket makes the blocked accept throw, and the accept loop then
            // sees it closed.
            close(serverSocket);
            serverSocket = null;
        }
        synchronized (clients) {
            for (Socket client : clients) {
                close(client);
            }
            clients.clear();
        }
        // Reached only when the proxy was listening; a second stop returns early above.
        cacheProxy.saveUnfinishCacheFile(mv);
    }

    /**
     * 播放器使用的本地代理地址
     */
    public synchronized String getProxyUrl(String remoteUrl) {
        if (serverSocket == null || remoteUrl == null) {
            return null;
        }
        // The remote URL is encoded into one path segment, and relay decodes it back.
        return "http://" + HttpProxyHelper.LOCAL_IP_ADDRESS + ":" + serverSocket.getLocalPort() + "/" + Uri.encode(remoteUrl);
    }

    private void accept(ServerSocket server) {
        // A failed accept is logged and the loop tries again until the socket is closed.
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            relay(client);
                        } catch (IOException e) {
                            Logger.debug(TAG, "relay end: " + e.getMessage());
                        } finally {
                            // The client is closed and removed whether relay returned, returned
                            // early or threw.
                            close(client);
                            synchronized (clients) {
                                clients.remove(client);
                            }
                        }
                    }
                }, TAG).start();
            } catch (IOException e) {
                Logger.debug(TAG, "accept end: " + e.getMessage());
            }
        }
    }

    /**
     * 解析播放器的请求和Range
     */
    private HttpProxyHelper.ProxyRequest readRequest(InputStream in) throws IOException {
        // Reads one byte at a time up to the blank line that ends the headers. Only the last 4
        // characters are searched, so each byte is scanned a bounded number of times. Each byte
        // becomes one char.
        StringBuilder text = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            text.append((char) b);
            if (text.indexOf(HttpProxyHelper.HTTP_BODY_END, Math.max(0, text.length() - 4)) >= 0) {
                break;
            }
        }
        String[] lines = text.toString().split("\r\n");
        HttpProxyHelper.ProxyRequest request = new HttpProxyHelper.ProxyRequest();
        request.requestLine = lines[0];
        if (!request.requestLine.startsWith(HttpProxyHelper.HTTP_REQUEST_BEGIN)
                && !request.requestLine.startsWith(HttpProxyHelper.HTTP_HEAD_REQUEST_BEGIN)) {
            // Only GET and HEAD requests are relayed. Empty input also ends here, since its single
            // line matches neither.
            return null;
        }
        request.checkHeadMethod();
        for (String line : lines) {
            // Header names are matched without regard to case.
            if (line.toLowerCase(Locale.US).startsWith("range:")) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    request.rangeStart = Long.parseLong(m.group(1));
                    // 没有结束位置时到文件末尾；rangeEnd > 0 表示播放器请求了Range
                    request.rangeEnd = m.group(2).isEmpty() ? Long.MAX_VALUE : Long.parseLong(m.group(2));
                }
            }
        }
        return request;
    }

    /**
     * Answers one player request: fetches the remote bytes from the requested start, forwards them
     * and copies them into the cache file.
     */
    private void relay(Socket client) throws IOException {
        // Read once, so a prepare during this relay cannot mix two items in one cache file.
        MediaItem item = mv;
        boolean append = resume;
        HttpProxyHelper.ProxyRequest request = readRequest(client.getInputStream());
        if (request == null) {
            return;
        }
        String line = request.requestLine;
        // Skips the method prefix and one more character. The rest up to the line end marker is
        // the encoded remote URL.
        int begin = (request.isHead ? HttpProxyHelper.HTTP_HEAD_REQUEST_BEGIN : HttpProxyHelper.HTTP_REQUEST_BEGIN).length() + 1;
        String remoteUrl = Uri.decode(line.substring(begin, line.indexOf(HttpProxyHelper.HTTP_REQUEST_LINE1_END)));

        // The remote request carries only the start of the range. The end is enforced by the read
        // loop below.
        HttpURLConnection con = HttpUtil.openWithRange(remoteUrl, request.rangeStart, null);
        if (con == null) {
            return;
        }
        OutputStream out = client.getOutputStream();
        try {
            if (request.isHead) {
                con.setRequestMethod("HEAD");
            }
            int code = con.getResponseCode();
            // 远程忽略Range时从0返回整个文件，要先跳过请求位置之前的字节
            long skip = code == HttpURLConnection.HTTP_OK ? request.rangeStart : 0;
            // A player that sent Range expects 206, so a 200 answer is reported as partial.
            if (code == HttpURLConnection.HTTP_OK && request.rangeEnd > 0) {
                code = HttpURLConnection.HTTP_PARTIAL;
            }
            StringBuilder head = new StringBuilder(HttpProxyHelper.HTTP_RESPONSE_BEGIN + "1.1 " + code + " " + (code == HttpURLConnection.HTTP_PARTIAL ? "Partial Content" : con.getResponseMessage()) + "\r\n");
            // Any other remote status is passed on with an empty body.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                head.append("Content-Length: 0\r\nConnection: close\r\n\r\n");
                out.write(head.toString().getBytes("ISO-8859-1"));
                return;
            }
            long start = request.rangeStart;
            // Without Content-Range the total is the start plus the remaining length. If the
            // remote ignored Range, start 100 and length 1000 give 100 - 100 + 1000 = 1000. If it
            // honoured Range, a remaining length of 900 gives 100 - 0 + 900 = 1000.
            long total = start - skip + con.getContentLength();
            String contentRange = con.getHeaderField("Content-Range");
            Matcher m = contentRange == null ? null : TOTAL.matcher(contentRange);
            if (m != null && m.find()) {
                total = Long.parseLong(m.group(1));
            }
            long end = total - 1;
            // An open range (Long.MAX_VALUE) or an end past the file is clamped to the last byte,
            // total - 1.
            if (request.rangeEnd > 0 && request.rangeEnd < end) {
                end = request.rangeEnd;
            }
            head.append("Content-Type: ").append(con.getContentType()).append("\r\n");
            head.append("Accept-Ranges: bytes\r\n");
            // Start 100 and end 999 give a length of 900.
            head.append("Content-Length: ").append(end - start + 1).append("\r\n");
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                head.append("Content-Range: bytes ").append(start).append("-").append(end).append("/").append(total).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            // Header text is ASCII, and ISO-8859-1 writes one byte per char.
            out.write(head.toString().getBytes("ISO-8859-1"));
            if (request.isHead) {
                return;
            }

            if (append) {
                // Reopens the unfinished cache file so the bytes from start onward are added to
                // it.
                cacheProxy.loadCacheFileToAppend(item, (int) start, total);
            }
            InputStream in = con.getInputStream();
            long skipped;
            // Stops early if skip makes no progress. Any bytes not skipped would then be forwarded
            // at the wrong offset.
            while (skip > 0 && (skipped = in.skip(skip)) > 0) {
                skip -= skipped;
            }
            byte[] buffer = new byte[8192];
            long offset = start;
            int n;
            // Reads no more than end - offset + 1 bytes, so nothing past the requested end is
            // forwarded. With offset 990 and end 999, that is 10 bytes.
            while (offset <= end && (n = in.read(buffer, 0, (int) Math.min(buffer.length, end - offset + 1))) != -1) {
                // Without resume, the first chunk creates a new cache file that records the total
                // and the starting offset. Every later chunk is appended at its own offset.
                if (offset == start && !append) {
                    cacheProxy.createCacheFile(item, Arrays.copyOf(buffer, n), total, offset);
                } else {
                    cacheProxy.appendCacheToFile(item, buffer, n, offset);
                }
                out.write(buffer, 0, n);
                offset += n;
            }
            out.flush();
            // The cache is marked finished only when the copy reaches the last byte of the file. A
            // shorter range leaves it unfinished.
            if (offset == total) {
                cacheProxy.saveFinishCacheFile(item);
            }
        } finally {
            // Runs on every path once the connection is open, including early returns and
            // exceptions.
            con.disconnect();
        }
    }

    /**
     * Close failures are ignored. Sockets here may already be closed by the other side or by stop.
     */
    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
