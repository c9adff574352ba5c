/*
 * Draws a textured quad over the lower part of the screen, using the renderer's texture loader and
 * its ortho matrix. initialize issues GL calls, so it must run on the GL thread once a context
 * exists, and before the first drawOverlay.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * The hint that the wallpaper preview shows over the scene: an image in a band at the bottom.
 */
public class SettingsOverlay {
	private final BaseRenderer renderer;
	/**
	 * Five floats per vertex, a 20-byte stride: x, y, z, then u, v. v is 1 on the lower edge, so
	 * the image appears upright.
	 */
	private final FloatBuffer vertices = BaseRenderer.floatBuffer(new float[] {
			-0.9f, -0.9f, 0, 0, 1,
			0.9f, -0.9f, 0, 1, 1,
			-0.9f, -0.6f, 0, 0, 0,
			0.9f, -0.6f, 0, 1, 0 });
	private int textureID;

	public SettingsOverlay(BaseRenderer renderer) {
		this.renderer = renderer;
	}

	public void initialize() {
		textureID = renderer.loadTexture("textures/settings.png");
	}

	public void drawOverlay(DiffuseShader shader) {
		shader.use();
		// Draws on top of whatever depth the scene left; depth testing is switched back on at the
		// end for the next frame's scene.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
		GLES20.glUniform1i(shader.sDiffuse, 0);
		// client-side array: no buffer may stay bound
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		vertices.position(0);
		GLES20.glVertexAttribPointer(shader.aPosition, 3, GLES20.GL_FLOAT, false, 20, vertices);
		GLES20.glEnableVertexAttribArray(shader.aPosition);
		// Starts 3 floats in, at the first vertex's u; the same 20-byte stride walks both
		// attributes.
		vertices.position(3);
		GLES20.glVertexAttribPointer(shader.aTextureCoord, 2, GLES20.GL_FLOAT, false, 20, vertices);
		GLES20.glEnableVertexAttribArray(shader.aTextureCoord);
		GLES20.glUniformMatrix4fv(shader.uMVPMatrix, 1, false, renderer.mOrthoMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}
}
