/*
 * Stand-in for a class of a later SDK than android-all 15: Robolectric's WallpaperManager shadow
 * names it, and without it no wallpaper engine can be attached at sdk 35.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
