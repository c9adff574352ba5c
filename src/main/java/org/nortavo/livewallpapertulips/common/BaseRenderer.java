/*
 * Subclasses plug their content into the GL callbacks. When the surface is created, depth testing
 * is enabled and the subclass's shaders, models and textures are loaded in that order. Each resize
 * sets the viewport and the screen-space matrix. Each frame calls drawObjects and then stamps
 * lastFrameTime. Helpers read assets into direct, native-order memory and upload them as GL
 * buffers, or as textures with linear filtering and edge clamping.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL side of a wallpaper: loads models and textures from the assets, keeps the matrices and
 * calls drawObjects once a frame.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {

	protected static final String TAG = "LiveWallpaper";

	protected final Context context;
	private final IWallpaper service;
	protected float yOffset;
	protected boolean bDebug;
	protected float angleYaw;
	protected long lastFrameTime;
	protected float m_zoom;
	/**
	 * Scratch 4x4 column-major matrices for subclasses; mOrthoMatrix is set on every resize and
	 * read by SettingsOverlay.
	 */
	protected float[] mMMatrix = new float[16];
	protected float[] mVMatrix = new float[16];
	protected float[] mProjMatrix = new float[16];
	protected float[] mMVPMatrix = new float[16];
	protected float[] mOrthoMatrix = new float[16];
	/**
	 * A full-screen quad for a triangle strip, x, y, z, u, v a vertex.
	 */
	protected final FloatBuffer mTriangleVerticesVignette = floatBuffer(new float[] {
			-1, -1, 0, 0, 1,
			1, -1, 0, 1, 1,
			-1, 1, 0, 0, 0,
			1, 1, 0, 1, 0 });

	public BaseRenderer(Context context, IWallpaper service) {
		this.context = context;
		this.service = service;
	}

	protected abstract void createShaders();

	protected abstract void loadTextures();

	protected abstract void drawObjects();

	protected abstract void positionCamera();

	protected abstract void drawVignette();

	protected void loadModels() {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Enabled once per GL context; code that turns it off for a pass, such as the overlay,
		// turns it back on.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		createShaders();
		loadModels();
		loadTextures();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// Maps x and y from -1..1 straight onto the viewport and flips z, so a quad given in these
		// units covers the same screen fraction at any aspect ratio.
		Matrix.orthoM(mOrthoMatrix, 0, -1, 1, -1, 1, -1, 1);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		drawObjects();
		// Stamped after drawing, so inside drawObjects the field still holds the previous frame's
		// time and the elapsed time can be derived from it.
		lastFrameTime = System.currentTimeMillis();
	}

	public WallpaperService.Engine getEngine() {
		return service.getEngine();
	}

	/**
	 * Uploads an asset as it is into a new buffer: the buffer ID goes to arrNumBytes[0], the byte
	 * count to arrNumBytes[1].
	 */
	protected void loadResourceToBuffer(int target, String name, int[] arrNumBytes) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = context.getAssets().open(name)) {
			byte[] chunk = new byte[8192];
			// Reads 8 KB chunks until the stream reports its end; an asset that is missing or
			// unreadable becomes an unchecked exception that names it.
			for (int n; (n = in.read(chunk)) > 0;) {
				bytes.write(chunk, 0, n);
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not load " + name, e);
		}
		// GL reads from direct memory outside the Java heap; rewinding to 0 makes the upload start
		// at the first byte.
		ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
		buffer.put(bytes.toByteArray()).position(0);
		uploadBuffer(target, buffer, bytes.size(), arrNumBytes);
	}

	/**
	 * Indices 0, 1, 2 ... for numTriangles unindexed triangles, into a new buffer; arrNumBytes as
	 * in loadResourceToBuffer.
	 */
	protected void fillBuffer(int target, int numTriangles, int[] arrNumBytes) {
		// Two bytes per 16-bit index and three indices per triangle, so 100 triangles take 600
		// bytes holding 0..299. Indices wrap past 65535, so numTriangles must stay at or below
		// 21845.
		ShortBuffer indices = ByteBuffer.allocateDirect(numTriangles * 3 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < numTriangles * 3; i++) {
			indices.put((short) i);
		}
		indices.position(0);
		uploadBuffer(target, indices, numTriangles * 3 * 2, arrNumBytes);
	}

	private static void uploadBuffer(int target, Buffer data, int numBytes, int[] arrNumBytes) {
		// Writes the new name into arrNumBytes[0] and leaves the buffer bound to target, so a
		// caller can set up attribute pointers right away.
		GLES20.glGenBuffers(1, arrNumBytes, 0);
		GLES20.glBindBuffer(target, arrNumBytes[0]);
		GLES20.glBufferData(target, numBytes, data, GLES20.GL_STATIC_DRAW);
		arrNumBytes[1] = numBytes;
	}

	protected int loadTexture(String name) {
		Bitmap bitmap = loadBitmap(name);
		int textureID = createTexture();
		// Fills the texture that createTexture left bound; the bitmap's own config decides the GL
		// format.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return textureID;
	}

	/**
	 * ETC1 holds no alpha, so alpha comes from separate textures. Where the GPU lacks ETC1, the
	 * loader uploads plain RGB instead.
	 */
	protected int loadETC1Texture(String name) {
		Bitmap bitmap = loadBitmap(name);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] colors = new int[width * height];
		bitmap.getPixels(colors, 0, width, 0, 0, width, height);
		bitmap.recycle();
		// Three bytes per pixel with alpha dropped: a 4x4 bitmap gives 48 bytes, a pixel size of 3
		// and a row stride of width*3 = 12.
		ByteBuffer pixels = ByteBuffer.allocateDirect(colors.length * 3).order(ByteOrder.nativeOrder());
		for (int color : colors) {
			// The shift and narrowing keep one 8-bit channel each: for 0xFF336699, >> 16 gives
			// 0x33, >> 8 gives 0x66 and the low byte is 0x99.
			pixels.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color);
		}
		pixels.position(0);
		ETC1Util.ETC1Texture texture = ETC1Util.compressTexture(pixels, width, height, 3, width * 3);
		int textureID = createTexture();
		// GL_RGB and GL_UNSIGNED_BYTE are the format and type used for the uncompressed upload;
		// the compressed path ignores them.
		ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, texture);
		return textureID;
	}

	private Bitmap loadBitmap(String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("Could not load " + name, e);
		}
	}

	/**
	 * Leaves the new texture bound to GL_TEXTURE_2D, where both loaders upload next. No mipmaps
	 * are built, so minification uses GL_LINEAR, which needs none.
	 */
	private static int createTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return textures[0];
	}

	protected void unloadTexture(int textureID) {
		GLES20.glDeleteTextures(1, new int[] { textureID }, 0);
	}

	protected void checkGlError(String op) {
		int error;
		// GL can hold several error flags at once, and reading clears one, so the loop logs each
		// until GL_NO_ERROR.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
		}
	}

	protected void rotateMatrix(float[] m, int offset, float angle, float x, float y, float z) {
		Matrix.rotateM(m, offset, angle, x, y, z);
	}

	/**
	 * A perspective projection, fov being the vertical field of view in degrees.
	 */
	protected void setFOV(float[] matrix, float fov, float ratio, float near, float far) {
		Matrix.perspectiveM(matrix, 0, fov, ratio, near, far);
	}

	/**
	 * Package-visible so SettingsOverlay can build its quad; 4 bytes per float, rewound so GL
	 * reads from the first value.
	 */
	static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
