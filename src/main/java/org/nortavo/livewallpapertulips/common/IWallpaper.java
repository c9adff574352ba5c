package org.nortavo.livewallpapertulips.common;

import android.service.wallpaper.WallpaperService;

/**
 * What a renderer asks of the wallpaper that shows it.
 */
public interface IWallpaper {
	/**
	 * The engine that draws with this renderer.
	 */
	WallpaperService.Engine getEngine();
}
