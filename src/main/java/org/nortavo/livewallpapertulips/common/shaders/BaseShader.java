/*
 * Compiles and links in the constructor, so an instance can only be created on a thread with a
 * current GL context. A failed compile or link throws with the driver's log. Subclasses pass their
 * fragment source and then look up attribute and uniform locations by their GLSL names. use
 * selects the program before a draw; delete frees it.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;

/**
 * A GLSL program: compiles and links the shader pair, then hands out its handles. Every program
 * shares one vertex shader; only the fragment shader differs.
 */
public abstract class BaseShader {

	/**
	 * Passes texture coordinates through unchanged; every fragment shader must declare the same
	 * vTextureCoord varying to receive them.
	 */
	protected static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMVPMatrix * aPosition;\n" +
			"  vTextureCoord = aTextureCoord;\n" +
			"}\n";

	protected static final String TEXTURE_FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	protected final int programID;

	protected BaseShader(String fragmentShader) {
		programID = GLES20.glCreateProgram();
		attachShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		attachShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		GLES20.glLinkProgram(programID);
		int[] status = new int[1];
		GLES20.glGetProgramiv(programID, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			throw new RuntimeException("Could not link program: " + GLES20.glGetProgramInfoLog(programID));
		}
	}

	private void attachShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			throw new RuntimeException("Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
		}
		// The shader must be attached before glDeleteShader on the next line, so that it lives on
		// with the program.
		GLES20.glAttachShader(programID, shader);
		// only flagged here, freed together with the program
		GLES20.glDeleteShader(shader);
	}

	protected int attribute(String name) {
		// Returns -1 when the name is absent or unused by the program; the same holds for uniform
		// below.
		return GLES20.glGetAttribLocation(programID, name);
	}

	protected int uniform(String name) {
		return GLES20.glGetUniformLocation(programID, name);
	}

	public void use() {
		GLES20.glUseProgram(programID);
	}

	public void delete() {
		GLES20.glDeleteProgram(programID);
	}
}
