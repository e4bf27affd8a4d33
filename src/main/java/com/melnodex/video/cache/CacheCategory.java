/*
 * Two string constants naming cache categories for callers to pass.
 */
package com.melnodex.video.cache;

public interface CacheCategory {

    public static final String CATEGORY_HTTP = "HTTP_CACHE";

    public static final String CATEGORY_SMALLPIC = "SMALLPIC_CACHE";
}
