/*
 * Static HTTP helpers built on two client stacks: Apache HttpClient for whole-body GET and form
 * POST requests, and HttpURLConnection for configured connections, raw or gzip-decoded streams and
 * file downloads. open and openWithProxy delegate to openWithRange, which applies the shared
 * static timeouts, and downloadToFile reads through openStream. Failures mostly surface as null or
 * false, with the exception printed or logged; openWithRange throws on a null URL.
 */
package com.melnodex.video.http;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import lib.core.base.io.StreamUtils;
import common.lib.base.log.Logger;

public class HttpUtil {
    private static final String TAG = "HttpUtil";

    /** HTTP换行符 */
    public static final byte[] CRLF = { 13, 10 };

    /** 是否从Host字段获取IP再解析 */
    public static boolean NEED_HOST_RESOVLING = false;

    /**
     * Connect and read timeouts in milliseconds (8 s and 30 s), mutable at runtime; openWithRange
     * applies both to each connection it builds, while openStream takes its own values.
     */
    public static int SOCKET_CONNECT_TIMEOUT = 8 * 1000;

    public static int SOCKET_READ_TIMEOUT = 30 * 1000;
    /**
     * Upper bound on attempts in openWithRange; an attempt fails only when building or configuring
     * the connection throws, since openConnection does not itself contact the server.
     */
    public static final int CONNECT_TRY = 3;

    /**
     * Pairs a URL with the charset used to decode its body, UTF-8 unless given.
     * fetchStringFromSource sets stream to the live body stream while reading and clears it
     * afterwards; volatile makes the current value visible to other threads.
     */
    public static class HttpSource {
        public String url;
        public String charset = "utf-8";
        public volatile InputStream stream;

        public HttpSource(String url) {
            this.url = url;
        }

        public HttpSource(String url, String charset) {
            this.url = url;
            this.charset = charset;
        }
    }

    /**
     * Returns the body only for status 200 with an entity; any other status, a missing entity or
     * any exception yields null.
     */
    public static byte[] fetchBytes(String url) {
        byte[] ret = null;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse res = client.execute(get);
            StatusLine statusLine = res.getStatusLine();
            if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = res.getEntity();
                if (entity != null) {
                    ret = StreamUtils.readBytes(entity.getContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String fetchString(String url) {
        HttpSource source = new HttpSource(url);
        return fetchStringFromSource(source);
    }

    public static HttpURLConnection open(String url) {
        return openWithRange(url, 0, null);
    }

    public static HttpURLConnection openWithProxy(String url, InetSocketAddress proxy) {
        return openWithRange(url, 0, proxy);
    }

    /**
     * 请求有range的链接
     *
     * @param url
     *            请求地址
     * @param rangeStart
     *            起始字节,大于0时设置RANGE
     * @param proxy
     *            代理地址,为null时直连
     * @return 连接,多次尝试失败时为null
     */
    public static HttpURLConnection openWithRange(String url, long rangeStart, InetSocketAddress proxy) {
        if (url == null) {
            throw new NullPointerException("parameter url is null!");
        }
        HttpURLConnection con = null;
        int n =0;
        // Stops at the first connection that was built and configured, or after CONNECT_TRY
        // attempts, in which case null is returned.
        while(n<CONNECT_TRY && con==null) {
            n++;
            try {
                URL u = new URL(url);
                if (proxy == null) {
                    con = (HttpURLConnection) u.openConnection();
                } else {
                    Logger.d(TAG, "proxy: " + proxy);
                    con = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
                    con.setDoInput(true);
                }
                // rangeStart 1024 sends RANGE: bytes=1024-, asking for every byte from offset 1024
                // to the end; zero or negative sends no header.
                if (rangeStart > 0) {
                    con.setRequestProperty("RANGE", "bytes=" + rangeStart + "-");
                }
                con.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
				con.setReadTimeout(SOCKET_READ_TIMEOUT);
            } catch (Exception e) {
                Logger.e(TAG, e);
                // Keeping con null is what lets the while condition try again.
                con = null;
            }
        }

        return con;
    }


    /**
     * 把URL请求成字符串
     *
     */
    public static String fetchStringWithCharset(String url, String charset) {
        HttpSource source = new HttpSource(url, charset);
        return fetchStringFromSource(source);
    }

    /**
     * Null for a null source, a non-200 status, a missing entity or any exception. The finally
     * block shuts the connection manager down on every path, including after the successful
     * return.
     */
    public static String fetchStringFromSource(HttpSource source) {

        if (source == null) {
            return null;
        }
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(source.url);
            HttpResponse res = client.execute(get);
            StatusLine statusLine = res.getStatusLine();
            if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = res.getEntity();
                if (entity != null) {
                    InputStream inputStream = entity.getContent();
                    source.stream = inputStream;
                    String ret = StreamUtils.readString(inputStream, source.charset);
                    source.stream = null;
                    inputStream.close();
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Sends list as a UTF-8 URL-encoded form. A 200 response is returned with its client still
     * open so the caller can read the entity; any other status or exception shuts the client down
     * and yields null.
     */
    public static HttpResponse postForm(String url, List<NameValuePair> list) {

        HttpResponse httpresponse = null;
        UrlEncodedFormEntity formEntity = null;
        try {
            formEntity = new UrlEncodedFormEntity(list, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return httpresponse;
        }
        HttpPost httppost = new HttpPost(url);
        httppost.setEntity(formEntity);
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            httpresponse = httpclient.execute(httppost);
            if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.i("http", "httpclient");
                return httpresponse;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpclient.getConnectionManager().shutdown();
        return null;
    }

    /**
     * 获取下载流
     *
     */
    public static InputStream openStream(String url, boolean acceptGzip, int connectSoTimeOut, int soTimeOut) {
        // Returns the body stream, or null on any exception with only its message printed. A
        // soTimeOut of zero or less leaves the default read timeout in place.
        InputStream stream = null;

        try {
            URL u = new URL(url);
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            if (acceptGzip) {
                con.setRequestProperty("Accept-Encoding", "gzip");
            }
            con.setConnectTimeout(connectSoTimeOut);
            if (soTimeOut > 0) {
                con.setReadTimeout(soTimeOut);
            }

            // Reading the Content-Encoding header makes the connection connect and receive
            // headers; the stream is gzip-decoded whenever the server reports gzip, whatever
            // acceptGzip was.
            if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
                stream = new GZIPInputStream(con.getInputStream());
            } else {
                stream = con.getInputStream();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return stream;
    }

    /**
     * 下载到文件
     *
     * @param filePath
     *            文件保存路径
     * @return 是否下载成功true:成功
     */
    public static boolean downloadToFile(String url, String filePath, boolean acceptGzip, int connectSoTimeOut, int soTimeOut) {
        // True only when the whole body has been copied to filePath; a null stream, any exception
        // or a read failure mid-copy gives false.
        InputStream stream = null;
        FileOutputStream fos = null;
        try {
            stream = HttpUtil.openStream(url, acceptGzip, connectSoTimeOut, soTimeOut);
            if (stream != null) {
                File file = new File(filePath);
                // An existing file is deleted and recreated so the download starts empty;
                // otherwise its parent directories are created first.
                if (file.exists()) {
                    file.delete();
                } else {// 如果不存在文件，创造出文件相应目录
                    String path = file.getParent();
                    new File(path).mkdirs();
                }

                file.createNewFile();
                fos = new FileOutputStream(file);
                byte[] buf = new byte[0x1000];
                int read;

                // Copies in 4096-byte chunks until read returns zero or less, which -1 at end of
                // stream satisfies.
                while (stream != null) {
                    try {
                        read = stream.read(buf);
                        if (read <= 0) {
                            break;
                        }
                        fos.write(buf, 0, read);
                    } catch (Exception e) {
                        return false;
                    }
                }
                fos.flush();
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every return, including the successful one, so both streams are closed
            // before the result reaches the caller; a failing close does not change it.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // 关闭失败不影响结果
            }
        }
        return false;
    }

}
