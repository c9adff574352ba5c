/*
 * Links the shared vertex shader with the plain texture fragment shader and keeps the four handles
 * by which callers feed position, texture coordinates, matrix and sampler.
 */
package org.nortavo.livewallpapertulips.common;

import org.nortavo.livewallpapertulips.common.shaders.BaseShader;

/**
 * Plain textured geometry.
 */
public class DummyShader extends BaseShader {
	public final int maPositionHandle;
	public final int maTextureHandle;
	public final int muMVPMatrixHandle;
	public final int msTextureHandle;

	public DummyShader() {
		super(TEXTURE_FRAGMENT_SHADER);
		maPositionHandle = attribute("aPosition");
		maTextureHandle = attribute("aTextureCoord");
		muMVPMatrixHandle = uniform("uMVPMatrix");
		msTextureHandle = uniform("sTexture");
	}
}
