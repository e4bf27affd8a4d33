package com.melnodex.video.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.video.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSerializerTest {

    @Test
    public void anItemWrittenAndReadBackKeepsItsCtimeAndItsEndAndNewMarks() throws Exception {
        MediaItem item = new MediaItem(30101, 1, "小猪", "小猪");
        // Non-ASCII text must come back as the same characters.
        item.ctime = "小明";
        // isEnd and isNew get opposite values, so swapping them in the round trip fails the test.
        item.isEnd = false;
        item.isNew = true;

        MediaItem back = VideoSerializer.getInstance().parse(VideoSerializer.getInstance().serialize(item));
        assertEquals("小明", back.ctime);
        assertFalse(back.isEnd);
        assertTrue(back.isNew);
        assertEquals("小猪", back.title);
    }
}
