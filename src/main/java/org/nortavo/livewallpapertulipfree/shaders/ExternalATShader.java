package org.nortavo.livewallpapertulipfree.shaders;

import org.nortavo.livewallpapertulips.common.shaders.BaseShader;

/**
 * Alpha test: the texture's color where the separate alpha texture is at least half, nothing
 * elsewhere. ETC1 textures carry no alpha of their own.
 */
public class ExternalATShader extends BaseShader {
	public final int aPosition;
	public final int aTextureCoord;
	public final int uMVPMatrix;
	public final int sTexture;
	public final int sAlpha;

	public ExternalATShader() {
		super("precision mediump float;\n" +
				"varying vec2 vTextureCoord;\n" +
				"uniform sampler2D sTexture;\n" +
				"uniform sampler2D sAlpha;\n" +
				"void main() {\n" +
				"  if (texture2D(sAlpha, vTextureCoord).r < 0.5) discard;\n" +
				"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
				"}\n");
		aPosition = attribute("aPosition");
		aTextureCoord = attribute("aTextureCoord");
		uMVPMatrix = uniform("uMVPMatrix");
		sTexture = uniform("sTexture");
		sAlpha = uniform("sAlpha");
	}
}
