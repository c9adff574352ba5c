package org.nortavo.livewallpapertulips.common.shaders;

/**
 * The diffuse texture as it is, alpha included; draws the settings overlay.
 */
public class DiffuseShader extends BaseShader {
	public final int aPosition;
	public final int aTextureCoord;
	public final int uMVPMatrix;
	public final int sDiffuse;

	public DiffuseShader() {
		super(TEXTURE_FRAGMENT_SHADER);
		aPosition = attribute("aPosition");
		aTextureCoord = attribute("aTextureCoord");
		uMVPMatrix = uniform("uMVPMatrix");
		sDiffuse = uniform("sTexture");
	}
}
