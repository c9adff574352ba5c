/*
 * Renders a tulip live wallpaper with OpenGL ES 2.0: a flower and stem model at the origin, a
 * textured sky model, and a ring of alpha-blended blurred sprites, seen from a camera that orbits
 * the z axis. Each frame, onDrawFrame reloads the petal-set textures if setPetalName flagged them,
 * turns the decaying spin impulse into the yaw angle and then hands off to the base renderer.
 * drawObjects draws the flower, stem and sky first, then the sprites sorted far to near with depth
 * writes off, and the settings overlay only in preview. Every draw rebuilds the inherited model,
 * view and projection matrices, so each object sets up its own transform before drawing.
 * loadTextures creates the models and buffers that every draw method relies on.
 */
package org.nortavo.livewallpapertulipfree;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.nortavo.livewallpapertulipfree.shaders.ExternalATShader;
import org.nortavo.livewallpapertulipfree.shaders.ExternalAlphaShader;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.DummyShader;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.SettingsOverlay;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class TulipRenderer extends BaseRenderer implements RendererWithExposedMethods {

	/**
	 * Built in the constructor around this renderer, initialized at the end of loadTextures, and
	 * drawn only when the engine is a preview.
	 */
	final protected SettingsOverlay settingsOverlay;
	/**
	 * The flower, blurred and background textures depend on petalName and are swapped in
	 * onDrawFrame; blurredAlphaID always comes from one fixed file.
	 */
	protected int flowerTextureID;
	protected int blurredTextureID;
	protected int bgTextureID;
	protected int flowerAlphaID;
	protected int blurredAlphaID;
	/**
	 * Filled by loadModelToVBO with a vertex buffer, an index buffer and a triangle count.
	 */
	protected FullModel fmFlower;
	protected FullModel fmStem;
	protected FullModel fmBlurred;
	protected FullModel fmSky;
	private DummyShader shaderDummy;
	private DiffuseShader shaderDiffuse;
	private ExternalAlphaShader shaderSprites;
	private ExternalATShader shaderFlower;
	/**
	 * Together with startTimeMillis, feeds the debug fps log; both are reset in onSurfaceChanged
	 * and every 3,000,000 ms in drawObjects.
	 */
	private long framesCount;
	private long startTimeMillis;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Degrees per second added to angleYaw; it decays toward a resting value of plus or minus 1
	 * and is capped at plus or minus 40.
	 */
	private float rotationImpulse;
	private boolean bWind;
	/**
	 * Period in milliseconds of the 0 to 1 ramp returned by getSlowRotation, which drives the wind
	 * sway.
	 */
	protected long slowRotationSpeed = 5000;
	protected long slowRotationTimer = 0;
	/**
	 * Set by setPetalName and cleared by onDrawFrame once the new textures are loaded.
	 */
	private boolean bReloadPetal = false;
	private String petalName;
	/**
	 * Reordered in place on every frame by drawSprites.
	 */
	private List<SpriteParams> lstSprites;
	private DistanceComparator comparatorSprites;

	public TulipRenderer(Context context, IWallpaper service) {
		super(context, service);
		yOffset = 0.5f;
		petalName = "1";
		bDebug = false;
		fillSprites();
		settingsOverlay = new SettingsOverlay(this);
	}

	/**
	 * Sorts sprites by squared distance in the xy plane from the point (x, y), largest first; z is
	 * ignored. With the point at (0,0), A at (3,4) (25) and B at (1,0) (1), compare(A, B) is
	 * signum(1 - 25) = -1, so A sorts first.
	 */
	private class DistanceComparator implements Comparator<SpriteParams> {
		private float x;
		private float y;

		public void setX(float x) {
			this.x = x;
		}

		public void setY(float y) {
			this.y = y;
		}

		@Override
		public int compare(SpriteParams object1, SpriteParams object2) {
			float dist1 = (object1.getTranslation()[0] - x) * (object1.getTranslation()[0] - x) + (object1.getTranslation()[1] - y)*(object1.getTranslation()[1] - y);
			float dist2 = (object2.getTranslation()[0] - x) * (object2.getTranslation()[0] - x) + (object2.getTranslation()[1] - y)*(object2.getTranslation()[1] - y);
			return (int)Math.signum(dist2 - dist1);
		}

	}

	/**
	 * Each sprite has a translation, a rotation in degrees and a scale; drawSprites uses only the
	 * z rotation and divides the translation by 2.54 when drawing.
	 */
	private void fillSprites() {
		lstSprites = new ArrayList<SpriteParams>();
		lstSprites.add(new SpriteParams(new float[] { 91.560f, 383.788f, -263.256f }, new float[] { 0, 0, 0 }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -144.350f, 443.227f, -243.458f }, new float[] { 0, 0, 16.687f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -421.460f, 247.854f, -264.265f }, new float[] { 0, 0, 54.239f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -464.421f, -165.588f, -251.644f }, new float[] { 0, 0, 101.121f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -348.737f, -467.407f, -261.953f }, new float[] { 0, 0, 148.053f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 23.049f, -440.644f, -281.013f }, new float[] { 0, 0, 175.686f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 322.465f, -314.546f, -247.266f }, new float[] { 0, 0, -127.237f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 612.709f, -229.553f, -259.577f }, new float[] { 0, 0, -110.142f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 348.213f, 343.164f, -259.577f }, new float[] { 0, 0, -45.851f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 390.463f, 99.011f, -240.720f }, new float[] { 0, -11.969f, -75.873f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -420.565f, 247.518f, -264.442f }, new float[] { 0, 0, -126.485f }, new float[] { 1.000f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -481.328f, -779.257f, -308.011f }, new float[] { 0, 0, -34.717f }, new float[] { 1.27214f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -96.651f, -902.746f, -270.656f }, new float[] { 0, 0, -11.485f }, new float[] { 1.31314f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -800.146f, -701.887f, -270.656f }, new float[] { 0, 0, -43.265f }, new float[] { 1.33214f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 448.715f, -1331.602f, -270.656f }, new float[] { 0, 0, 11.692f }, new float[] { 1.47015f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 449.259f, -732.470f, -270.656f }, new float[] { 0, 0, 35.441f }, new float[] { 1.65116f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 903.537f, -555.976f, -270.656f }, new float[] { 0, 0, 58.574f }, new float[] { 1.66616f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 807.501f, -31.373f, -270.656f }, new float[] { 0, 0, 91.730f }, new float[] { 1.75617f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 1061.796f, 323.137f, -270.656f }, new float[] { 0, 0, 105.078f }, new float[] { 1.67516f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 647.926f, 630.706f, -288.351f }, new float[] { 0, 0, 128.662f }, new float[] { 1.73916f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { 389.108f, 995.463f, -271.143f }, new float[] { 0, 0, 151.118f }, new float[] { 1.69716f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -6.798f, 820.103f, -314.606f }, new float[] { 0, 0, 175.385f }, new float[] { 1.74116f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -522.132f, 1012.904f, -306.542f }, new float[] { 0, 0, -159.643f }, new float[] { 1.76817f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -622.654f, 624.410f, -320.638f }, new float[] { 0, 0, -135.175f }, new float[] { 1.59916f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -1183.560f, 218.934f, -272.285f }, new float[] { 0, 0, -109.128f }, new float[] { 1.56215f, 1.000f, 1.000f }));
		lstSprites.add(new SpriteParams(new float[] { -957.782f, -74.382f, -304.704f }, new float[] { 0, 0, -83.266f }, new float[] { 1.73016f, 1.000f, 1.000f }));
		comparatorSprites = new DistanceComparator();
	}

	/**
	 * freeGLResources deletes these four shaders.
	 */
	protected void createShaders() {
		shaderDiffuse = new DiffuseShader();
		shaderDummy = new DummyShader();
		shaderSprites = new ExternalAlphaShader();
		shaderFlower = new ExternalATShader();
	}

	protected void loadModels() {
		super.loadModels();
	}

	/**
	 * With petalName "1" this loads textures/1.png, textures/1-alpha.png,
	 * textures/background-1.png and textures/blur-1.png. The field size 5 is five floats per
	 * vertex, three for position and two for texture coordinates, which matches the 20-byte stride
	 * and 12-byte offset used in every draw.
	 */
	protected void loadTextures() {
		fmFlower = new FullModel();
		fmStem = new FullModel();
		fmBlurred = new FullModel();
		fmSky = new FullModel();
		loadModelToVBO(fmFlower, "models/flower.bin", 5);
		loadModelToVBO(fmStem, "models/stem.bin", 5);
		loadModelToVBO(fmBlurred, "models/blurred.bin", 5);
		loadModelToVBO(fmSky, "models/sky.bin", 5);

		flowerTextureID = loadETC1Texture("textures/" + petalName + ".png");
		flowerAlphaID = loadETC1Texture("textures/" + petalName + "-alpha.png");
		bgTextureID = loadTexture("textures/background-" + petalName + ".png");
		blurredTextureID = loadETC1Texture("textures/blur-" + petalName + ".png");
		blurredAlphaID = loadETC1Texture("textures/blur1-alpha.png");
		settingsOverlay.initialize();
	}

	/**
	 * arrNumBytes is an output pair: after loadResourceToBuffer, slot 0 holds the vertex buffer ID
	 * and slot 1 the byte count. The ID must be read before fillBuffer reuses slot 0 for the index
	 * buffer ID.
	 */
	protected void loadModelToVBO(FullModel model, String strName, int nFieldSize) {
		int[] arrNumBytes = new int[] { 0, 0 };
		loadResourceToBuffer(GLES20.GL_ARRAY_BUFFER, strName, arrNumBytes);
		model.bufferCoordsID = arrNumBytes[0];
		// Bytes divided by 4 per float, 3 vertices per triangle and nFieldSize floats per vertex;
		// 6000 bytes with size 5 gives 1500 floats, 500 vertices and 100 triangles. Integer
		// division drops any remainder.
		model.numTriangles = arrNumBytes[1] / 4 / 3 / nFieldSize;
		fillBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.numTriangles, arrNumBytes);
		model.bufferIndecesID = arrNumBytes[0];
	}

	/**
	 * glDrawElements with offset 0 reads from the element buffer bound here, so every draw must
	 * call this first.
	 */
	protected void bindBuffers(FullModel model) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, model.bufferCoordsID);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, model.bufferIndecesID);
	}

	@Override
	public void freeGLResources() {
		unloadTexture(flowerTextureID);
		unloadTexture(flowerAlphaID);
		unloadTexture(bgTextureID);
		unloadTexture(blurredTextureID);
		unloadTexture(blurredAlphaID);
		shaderDiffuse.delete();
		shaderDummy.delete();
		shaderSprites.delete();
		shaderFlower.delete();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// texture is dirty, reload
		if (bReloadPetal) {
			unloadTexture(flowerTextureID);
			unloadTexture(flowerAlphaID);
			unloadTexture(bgTextureID);
			unloadTexture(blurredTextureID);
			flowerTextureID = loadETC1Texture("textures/" + petalName + ".png");
			flowerAlphaID = loadETC1Texture("textures/" + petalName + "-alpha.png");
			bgTextureID = loadTexture("textures/background-" + petalName + ".png");
			blurredTextureID = loadETC1Texture("textures/blur-" + petalName + ".png");
			bReloadPetal = false;
		}
		// A resting impulse of exactly plus or minus 1 skips the decay. Otherwise a 30 ms frame
		// scales it by 1 - 30/600 = 0.95, so 40 becomes 38. Once its magnitude drops below 1 it
		// snaps to plus or minus 1 and keeps its sign, which leaves a slow spin of 1 degree per
		// second.
		if (rotationImpulse != 1.0f && rotationImpulse != -1f) {
			rotationImpulse *= (1 - (System.currentTimeMillis() - lastFrameTime) / 600.0f);
			if (Math.abs(rotationImpulse) < 1f) {
				if (rotationImpulse < 0) {
					rotationImpulse = -1f;
				} else {
					rotationImpulse = 1f;
				}
			}
		}
		if (Math.abs(rotationImpulse) > 40f) {
			if (rotationImpulse < 0) {
				rotationImpulse = -40f;
			} else {
				rotationImpulse = 40f;
			}
		}
		// Elapsed seconds times degrees per second: 30 ms at 40 gives 1.2 degrees. The Java
		// remainder keeps angleYaw between -360 and 360 and keeps its sign.
		angleYaw += (System.currentTimeMillis() - lastFrameTime) / 1000.0f * rotationImpulse;
		angleYaw = angleYaw % 360;

		super.onDrawFrame(gl);
		framesCount++;
		if (bDebug) {
			if (framesCount % 100 == 0) {
				// Average fps since startTimeMillis, logged once every 100 frames and only in
				// debug mode.
				Log.d(TAG, "fps: " + framesCount * 1000 / (System.currentTimeMillis() - startTimeMillis));
			}
		}
	}

	/**
	 * Returns a sawtooth that rises from 0 to 1 over slowRotationSpeed ms: 2500 ms after the timer
	 * was set it gives 0.5. The first call, and any call more than one period later, restarts the
	 * timer and returns 0.
	 */
	double getSlowRotation() {
		long timeMillis = System.currentTimeMillis();
		if (slowRotationTimer == 0 || timeMillis - slowRotationTimer > slowRotationSpeed) {
			slowRotationTimer = timeMillis;
		}
		return (double)(timeMillis - slowRotationTimer) / slowRotationSpeed;
	}

	/**
	 * Order matters here: the opaque flower, stem and sky write depth first. The blended sprites
	 * then test against that depth without writing it, so they do not hide one another; the sort
	 * in drawSprites sets their order instead.
	 */
	protected void drawObjects() {
		double angle = getSlowRotation();

		updateFOV();

		// handle time overflow
		if (System.currentTimeMillis() - startTimeMillis > 3000000) {
			// 3,000,000 ms is 50 minutes.
			startTimeMillis = System.currentTimeMillis();
			framesCount = 0;
		}

		GLES20.glClearColor(1, 1, 1, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		positionCamera();

		// Culling is off for the flower so both sides of the petals are drawn.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		shaderFlower.use();

		// The flower shader reads color from unit 0 and its alpha mask from unit 1; each sampler
		// uniform is set to its unit number.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, flowerTextureID);
		GLES20.glUniform1i(shaderFlower.sTexture, 0);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, flowerAlphaID);
		GLES20.glUniform1i(shaderFlower.sAlpha, 1);
		
		drawFlower(fmFlower, (float) angle);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		// back face culling
		GLES20.glCullFace(GLES20.GL_BACK);

		shaderDummy.use();

		// The stem samples the same flower texture on unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, flowerTextureID);
		GLES20.glUniform1i(shaderDummy.msTextureHandle, 0);
		drawStem(fmStem, (float) angle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// The sky model uses the per-petal background texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bgTextureID);
		GLES20.glUniform1i(shaderDummy.msTextureHandle, 0);
		drawGenericObjectVBO(fmSky);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Depth writes stay off only for the sprite pass and are turned back on right after it.
		GLES20.glDepthMask(false);
		shaderSprites.use();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurredTextureID);
		GLES20.glUniform1i(shaderSprites.sDiffuse, 0);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurredAlphaID);		
		GLES20.glUniform1i(shaderSprites.sOpacity, 1);
		
		drawSprites((float) angle);
		GLES20.glDepthMask(true);

		WallpaperService.Engine e = getEngine();
		// getEngine can return null, so it is checked before isPreview is called.
		if (e != null && e.isPreview()) {
			settingsOverlay.drawOverlay(shaderDiffuse);
		}
	}

	protected void drawSprites(float angle) {
		// Converts degrees to radians. At yaw 0 the angle is -90 degrees, which gives (0, -1768),
		// the same xy position as the unrotated eye in positionCamera. The sort compares this
		// point with the raw sprite translations.
		double angleRad = (-angleYaw - 90) * 0.017453292f;
		float x = (float) (1768.0f * Math.cos(angleRad));
		float y = (float) (1768.0f * Math.sin(angleRad));
		comparatorSprites.setX(x);
		comparatorSprites.setY(y);

		// draw sprites back to front, farthest from the camera first
		Collections.sort(lstSprites, comparatorSprites);
		bindBuffers(fmBlurred);
		GLES20.glEnableVertexAttribArray(shaderSprites.rm_Vertex);
		GLES20.glEnableVertexAttribArray(shaderSprites.aTextureCoord);
		// Interleaved vertices: 3 position floats, then 2 texture floats at byte 12, 20 bytes per
		// vertex.
		GLES20.glVertexAttribPointer(shaderSprites.rm_Vertex, 3, GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(shaderSprites.aTextureCoord, 2, GLES20.GL_FLOAT, false, 20, 12);

		for (int i = 0; i < lstSprites.size(); i++) {
			SpriteParams params = lstSprites.get(i);
			Matrix.setIdentityM(mMMatrix, 0);
			// Matrix calls multiply on the right, so vertices are scaled first, then optionally
			// swayed about y, then rotated about z, then moved to the sprite position divided by
			// 2.54 with z lowered by 3.
			Matrix.translateM(mMMatrix, 0, params.getTranslation()[0] / 2.54f, params.getTranslation()[1] / 2.54f, (params.getTranslation()[2] - 3.0f) / 2.54f);
			rotateMatrix(mMMatrix, 0, params.getRotation()[2], 0, 0, 1);
			if (bWind) {
				// angle runs from 0 to 1, so the sine goes through one full cycle per
				// slowRotationSpeed period and the sway swings up to 2 degrees either way.
				float mult = (float) Math.sin((angle - 0.5f) * 2 * 3.1415925f);
				rotateMatrix(mMMatrix, 0, mult * 2.0f, 0, 1, 0);
			}
			Matrix.scaleM(mMMatrix, 0, params.getScale()[0], params.getScale()[1], params.getScale()[2]);
			// Builds projection times view times model into mMVPMatrix.
			Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
			GLES20.glUniformMatrix4fv(shaderSprites.view_proj_matrix, 1, false, mMVPMatrix, 0);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, fmBlurred.numTriangles * 3, GLES20.GL_UNSIGNED_SHORT, 0);
			checkGlError("glDrawElements");
		}
	}

	/**
	 * setRotateM with a zero angle gives an identity matrix, so the flower is only moved down 118
	 * units on z and, with wind on, swayed about the axis (1,1,0).
	 */
	protected void drawFlower(FullModel model, float angle) {
		bindBuffers(model);
		GLES20.glEnableVertexAttribArray(shaderFlower.aPosition);
		GLES20.glEnableVertexAttribArray(shaderFlower.aTextureCoord);
		GLES20.glVertexAttribPointer(shaderFlower.aPosition, 3, GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(shaderFlower.aTextureCoord, 2, GLES20.GL_FLOAT, false, 20, 12);
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		Matrix.translateM(mMMatrix, 0, 0, 0, -118.0f);
		if (bWind) {
			float mult = (float) Math.sin((angle - 0.5f) * 2 * 3.1415925f);
			rotateMatrix(mMMatrix, 0, mult * 2.0f, 1, 1, 0);
		}
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(shaderFlower.uMVPMatrix, 1, false, mMVPMatrix, 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.numTriangles * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}

	/**
	 * Uses the same transform and sway as drawFlower, so the stem stays joined to the flower while
	 * both sway.
	 */
	protected void drawStem(FullModel model, float angle) {
		bindBuffers(model);
		GLES20.glEnableVertexAttribArray(shaderDummy.maPositionHandle);
		GLES20.glEnableVertexAttribArray(shaderDummy.maTextureHandle);
		GLES20.glVertexAttribPointer(shaderDummy.maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(shaderDummy.maTextureHandle, 2, GLES20.GL_FLOAT, false, 20, 12);
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		Matrix.translateM(mMMatrix, 0, 0, 0, -118.0f);
		if (bWind) {
			float mult = (float) Math.sin((angle - 0.5f) * 2 * 3.1415925f);
			rotateMatrix(mMMatrix, 0, mult * 2.0f, 1, 1, 0);
		}
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(shaderDummy.muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.numTriangles * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}

	/**
	 * Draws a four-vertex strip from the interleaved client-side vignette buffer: position 0
	 * points at the coordinates and position 3 at the texture coordinates. The final matrix is the
	 * ortho projection times a zero-angle rotation. It overwrites mVMatrix and replaces mMMatrix,
	 * which positionCamera and the draw methods rebuild before the next frame uses them.
	 */
	@Override
	protected void drawVignette() {
		Matrix.setLookAtM(mVMatrix, 0, 0, 0, 0, 0f, 0f, 10f, 0.0f, 1.0f, 0.0f);
		mTriangleVerticesVignette.position(0);
		GLES20.glVertexAttribPointer(shaderDummy.maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
		mTriangleVerticesVignette.position(3);
		GLES20.glEnableVertexAttribArray(shaderDummy.maPositionHandle);
		GLES20.glVertexAttribPointer(shaderDummy.maTextureHandle, 2, GLES20.GL_FLOAT, false, 20, mTriangleVerticesVignette);
		GLES20.glEnableVertexAttribArray(shaderDummy.maTextureHandle);
		mMMatrix = new float[16];
		Matrix.setRotateM(mVMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mVMatrix, 0, 0, 0, 1, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mOrthoMatrix, 0, mVMatrix, 0);
		GLES20.glUniformMatrix4fv(shaderDummy.muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		checkGlError("glDrawArrays");
	}

	/**
	 * Draws with the dummy shader; the sky is drawn through this path.
	 */
	protected void drawGenericObjectVBO(FullModel model) {
		drawGenericObjectVBO(shaderDummy, model);
	}

	protected void drawGenericObjectVBO(DummyShader shader, FullModel model) {
		bindBuffers(model);
		GLES20.glEnableVertexAttribArray(shader.maPositionHandle);
		GLES20.glEnableVertexAttribArray(shader.maTextureHandle);
		GLES20.glVertexAttribPointer(shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, 0);
		GLES20.glVertexAttribPointer(shader.maTextureHandle, 2, GLES20.GL_FLOAT, false, 20, 12);
		// Both rotations have a zero angle, so the model matrix is the identity and the model
		// draws in its own coordinates.
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.setRotateM(mMMatrix, 0, 0, 1, 0, 0);
		rotateMatrix(mMMatrix, 0, 0, 0, 1, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mMMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.numTriangles * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		checkGlError("glDrawElements");
	}

	/**
	 * Places the eye 1768 units down the negative y axis at height 27, looking at (0, 0, 27) with
	 * z up, then rotates the view by angleYaw about z so the camera orbits the scene.
	 */
	@Override
	protected void positionCamera() {
		Matrix.setLookAtM(mVMatrix, 0, 0f, -1768.f, 27.0f, 0f, 0f, 27.0f, 0.0f, 0.0f, 1.0f);
		rotateMatrix(mVMatrix, 0, angleYaw, 0f, 0f, 1f);
	}

	/**
	 * Resetting lastFrameTime here keeps the first frame's time delta from covering the time away,
	 * which would jump the yaw and the impulse decay.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		startTimeMillis = System.currentTimeMillis();
		framesCount = 0;
		screenWidth = width;
		screenHeight = height;
		GLES20.glClearColor(0, 0, 0, 1);
		lastFrameTime = System.currentTimeMillis();
	}

	/**
	 * Runs on every frame from drawObjects, so a change to m_zoom shows up on the next frame. A
	 * height of 0 falls back to a ratio of 1. With zoom 0 the first argument is 7.75 in portrait
	 * and 4.5 in landscape; the depth range 300 to 2700 contains the 1768 camera distance.
	 */
	protected void updateFOV() {
		float ratio = (screenHeight > 0) ? (float) screenWidth / screenHeight : 1.0f;
		if (screenWidth >= screenHeight) {
			// landscape
			setFOV(mProjMatrix, m_zoom * 1.25f + 4.5f, ratio, 300.0f, 2700.0f);
		} else {
			// portrait
			setFOV(mProjMatrix, m_zoom * 1.25f + 7.75f, ratio, 300.0f, 2700.0f);
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
	}

	/**
	 * Horizontal scroll offsets are ignored, so scrolling does not move the scene.
	 */
	@Override
	public void setXOffset(float xOffset) {
	}

	@Override
	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	/**
	 * Only the sign of impulse is used: it sets the capped value of plus or minus 40, and
	 * onDrawFrame then decays it. Zero counts as positive.
	 */
	public void changeSpeed(float impulse) {
		if (impulse < 0) {
			rotationImpulse = -40.0f;
		} else {
			rotationImpulse = 40.0f;
		}
	}

	public void setWind(boolean wind) {
		this.bWind = wind;
	}

	/**
	 * Only sets the flag; the textures are swapped on the next onDrawFrame.
	 */
	public void setPetalName(String name) {
		if (this.petalName != name) {
			this.petalName = name;
			bReloadPetal = true;
		}
	}
}
