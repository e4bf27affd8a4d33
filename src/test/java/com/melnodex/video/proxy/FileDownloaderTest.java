package com.melnodex.video.proxy;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ContentServer;

public class FileDownloaderTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPartialFileIsResumedFromItsEnd() throws Exception {
        int id = 301001;
        byte[] video = ContentServer.videoBytes(id, ContentServer.videoSize(id));
        File file = File.createTempFile("video", ".mp4");
        file.deleteOnExit();
        // The file already holds the first 10000 bytes, so the download must continue from there.
        Files.write(file.toPath(), Arrays.copyOf(video, 10000));

        // run is called on this thread, so the file is complete when it returns.
        new FileDownloader(server.url() + "/video/" + id + ".mp4", file.getPath(), video.length).run();

        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }
}
