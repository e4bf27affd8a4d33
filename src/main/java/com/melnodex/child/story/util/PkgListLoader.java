/*
 * Reads the bundled asset pkglist.txt into a string and parses it as a JSON array of strings. On
 * an IOException it returns an empty list instead of failing.
 */
package com.melnodex.child.story.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.melnodex.video.utils.JsonUtils;

import org.cocos2dx.javascript.App;

public class PkgListLoader {
    public static List<String> loadPackageList() {

        List<String> list = new ArrayList<>();
        try {
            InputStream inputstream = App.getInstance().getAssets().open("pkglist.txt");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reading in 1 KB chunks into a ByteArrayOutputStream collects the whole asset,
            // whatever its size.
            byte[] buffer = new byte[1024];
            int n;
            while ((n = inputstream.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }

            String result = baos.toString();
            inputstream.close();

            list = JsonUtils.parseArray(result, String.class);
        } catch (IOException e) {
            // The list keeps its initial empty value here, so callers receive an empty list, not
            // null.
            e.printStackTrace();
        }

        return list;
    }
}
