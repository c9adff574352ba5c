package org.nortavo.livewallpapertulips.common;

/**
 * The calls that a wallpaper engine makes on its renderer.
 */
public interface RendererWithExposedMethods {
	void freeGLResources();

	void setXOffset(float xOffset);

	void setYOffset(float yOffset);
}
