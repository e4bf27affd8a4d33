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
    public void anItemWrittenAndReadBackKeepsItsActorPriceAndHiddenMark() throws Exception {
        MediaItem item = new MediaItem(30101, 1, "小猪", "小猪");
        item.actor = "小明";
        item.isFree = false;
        item.hidden = true;

        MediaItem back = VideoSerializer.getInstance().parse(VideoSerializer.getInstance().serialize(item));
        assertEquals("小明", back.actor);
        assertFalse(back.isFree);
        assertTrue(back.hidden);
        assertEquals("小猪", back.title);
    }
}
