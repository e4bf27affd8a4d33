package com.melnodex.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodex.video.model.MediaItem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * 100000 bytes of content. The split points 50000 and 70000 below index into it.
     */
    private static final byte[] VIDEO = ContentServer.videoBytes(7, 100000);

    private ContentServer server;
    private ServerSocket remote;
    private final List<String> requests = new ArrayList<>();
    private File file;

    /** What the remote server writes on one connection, given the request head. */
    interface Answer {
        void write(String head, Socket socket) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        StandIn.startGame();
        file = new File(Files.createTempDirectory("download").toFile(), "v.mp4");
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket makes a pending accept throw, which ends the serving thread.
        remote.close();
        server.stop();
    }

    /** A remote server on a raw socket that answers its connections in turn with these answers. */
    private String serve(Answer... answers) throws Exception {
        remote = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            for (Answer answer : answers) {
                try (Socket socket = remote.accept()) {
                    StringBuilder head = new StringBuilder();
                    InputStream in = socket.getInputStream();
                    // Reads one byte at a time up to the blank line that ends the request head.
                    // Any body is left unread.
                    while (head.indexOf("\r\n\r\n") < 0) {
                        head.append((char) in.read());
                    }
                    // The test thread reads this list, so adds are made under its lock.
                    synchronized (requests) {
                        requests.add(head.toString());
                    }
                    answer.write(head.toString(), socket);
                } catch (Exception e) {
                    // Any failure, an accept after close included, ends the serving thread.
                    return;
                }
            }
        });
        // Daemon, so a thread still blocked in accept does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + remote.getLocalPort() + "/v.mp4";
    }

    private static void write(Socket socket, String head, int from, int to) throws Exception {
        OutputStream out = socket.getOutputStream();
        // ISO-8859-1 maps each header character to exactly one byte.
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        // Sends VIDEO[from, to).
        out.write(VIDEO, from, to - from);
        out.flush();
    }

    private DownloadTask task(String url) {
        MediaItem video = new MediaItem();
        video.title = "v";
        // The task saves to the path given in subtitle.
        video.subtitle = file.getPath();
        video.setUrl(url);
        return new DownloadTask(video, null, null);
    }

    @Test
    public void anAnswerWithoutLengthIsDownloadedToItsEnd() throws Exception {
        // There is no Content-Length, so the end of the body is known only when the server closes
        // the connection.
        DownloadTask task = task(serve((head, socket) -> write(socket, "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n", 0, VIDEO.length)));

        task.start();
        StandIn.await(() -> task.getState() == DownloadState.COMPELETED);

        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aConnectionClosedEarlyIsResumedFromWhereItStopped() throws Exception {
        // The first answer promises 100000 bytes but sends 50000 and closes. The task must
        // reconnect asking from byte 50000, and the second answer sends the rest as 206.
        DownloadTask task = task(serve(
                (head, socket) -> write(socket, "HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n", 0, 50000),
                (head, socket) -> write(socket, "HTTP/1.1 206 Partial Content\r\nContent-Length: 50000\r\n"
                        + "Content-Range: bytes 50000-99999/100000\r\n\r\n", 50000, VIDEO.length)));

        task.start();
        StandIn.await(() -> task.getState() == DownloadState.COMPELETED);

        assertTrue(requests.get(1).contains("Range: bytes=50000-"));
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aCancelledDownloadStaysCancelled() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        DownloadTask task = task(serve((head, socket) -> {
            // Sends 70000 of the 100000 bytes, then holds the rest until the test has cancelled.
            write(socket, "HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n", 0, 70000);
            cancelled.await(10, TimeUnit.SECONDS);
            try {
                write(socket, "", 70000, VIDEO.length);
                // Then reads until the client closes or 5 s pass. closed counts down either way.
                socket.setSoTimeout(5000);
                while (socket.getInputStream().read() != -1) {
                }
            } finally {
                closed.countDown();
            }
        }));
        // Data still being downloaded goes to the target path with ".temp" appended.
        File temp = new File(file.getPath() + ".temp");

        task.start();
        // 65536 bytes is below the 70000 already sent, so the cancel lands mid-transfer.
        StandIn.await(() -> temp.length() >= 65536);
        task.cancel();
        cancelled.countDown();
        assertTrue(closed.await(10, TimeUnit.SECONDS));

        // The remaining bytes arrive after the cancel, yet the state must stay DELET rather than
        // COMPELETED.
        assertEquals(DownloadState.DELET, task.getState());
    }
}
