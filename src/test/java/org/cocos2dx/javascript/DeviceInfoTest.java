package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void aManifestWithNoChannelKeepsTheDefaultChannel() {
        App app = App.getInstance();
        // Removing the channel entry from the manifest makes the app report no channel. The next
        // assert checks this before init runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("UMENG_CHANNEL");
        assertNull(app.getChannelName());
        assertTrue(DeviceInfo.init(app));
        assertEquals("sample", DeviceInfo.UMENG_CHANNEL);
        // The install source joins the version name and the channel with an underscore. With no
        // channel in the manifest, it ends in _sample.
        assertEquals(DeviceInfo.VERSION_NAME + "_sample", DeviceInfo.INSTALL_SOURCE);
        assertEquals("", DeviceInfo.SYSTEM_NAME);
    }
}
