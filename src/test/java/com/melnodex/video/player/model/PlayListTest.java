package com.melnodex.video.player.model;

import static org.junit.Assert.assertSame;

import com.melnodex.video.model.MediaItem;

import org.junit.Test;

public class PlayListTest {

    @Test
    public void singleModeGetNextOnAListFilledAfterItWasMadeEmptyGivesTheFirstItem() {
        // In SINGLE mode getNext keeps giving the same item. Here that is the first item added,
        // not the one the list was built with.
        PlayList list = new PlayList(new MediaItem());
        list.setPlayMode(PlayMode.SINGLE);
        MediaItem first = new MediaItem();
        list.add(first);
        list.add(new MediaItem());
        assertSame(first, list.getNext());
        assertSame(first, list.getNext());
    }
}
