package android.app.wallpaper;

/** Named by Robolectric's WallpaperManager shadow and missing from its Android 35 jar. */
public class WallpaperDescription {}
