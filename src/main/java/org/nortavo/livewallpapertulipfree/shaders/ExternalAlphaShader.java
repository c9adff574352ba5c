/*
 * Links the shared vertex shader with a fragment shader that takes RGB from one texture and alpha
 * from the red channel of a second texture, then looks up the handles.
 */
package org.nortavo.livewallpapertulipfree.shaders;

import org.nortavo.livewallpapertulips.common.shaders.BaseShader;

/**
 * Blended: the diffuse texture's color with the opacity read from a separate texture.
 */
public class ExternalAlphaShader extends BaseShader {
	public final int rm_Vertex;
	public final int aTextureCoord;
	public final int view_proj_matrix;
	public final int sDiffuse;
	public final int sOpacity;

	public ExternalAlphaShader() {
		super("precision mediump float;\n" +
				"varying vec2 vTextureCoord;\n" +
				"uniform sampler2D sTexture;\n" +
				"uniform sampler2D sAlpha;\n" +
				"void main() {\n" +
				"  gl_FragColor = vec4(texture2D(sTexture, vTextureCoord).rgb, texture2D(sAlpha, vTextureCoord).r);\n" +
				"}\n");
		// The Java field names differ from the GLSL names; each string must match the shader
		// source, or the lookup returns -1.
		rm_Vertex = attribute("aPosition");
		aTextureCoord = attribute("aTextureCoord");
		view_proj_matrix = uniform("uMVPMatrix");
		sDiffuse = uniform("sTexture");
		sOpacity = uniform("sAlpha");
	}
}
