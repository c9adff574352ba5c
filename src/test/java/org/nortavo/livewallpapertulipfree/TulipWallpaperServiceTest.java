/*
 * Robolectric tests that drive TulipWallpaperService through the system wallpaper binder
 * interface. They inspect the engine and renderer by reflection and check the GL calls recorded by
 * a shadow in calls. The cases cover draw order and counts, spinning after a swipe and its decay,
 * wind sway, petal reloading, settings reaching every engine, the overlay drawn only in preview,
 * offsets and teardown.
 */
package org.nortavo.livewallpapertulipfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.IWindow;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.nortavo.livewallpapertulipfree.stubs.ShadowRecordingGLES20.calls;

@RunWith(RobolectricTestRunner.class)
public class TulipWallpaperServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the service attaches an engine; visibility, touches and destroy are sent
	 * through it.
	 */
	private IWallpaperEngine wallpaperEngine;

	/**
	 * Attaches a new engine as the system does, then shows it.
	 */
	private WallpaperService.Engine attach(boolean preview) throws Exception {
		TulipWallpaperService service = Robolectric.setupService(TulipWallpaperService.class);
		// The proxy returns null for every connection call and keeps only the engine passed to
		// attachEngine.
		IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWallpaperConnection.class }, (proxy, method, args) -> {
					if (method.getName().equals("attachEngine")) {
						wallpaperEngine = (IWallpaperEngine) args[0];
					}
					return null;
				});
		// Requests a 1080 by 1920 surface; preview is passed as the preview flag that the overlay
		// test depends on.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new Rect(), 0, 1, null);
		// Engine creation and visibility changes are posted to the main looper, so each step is
		// idled through before the next one.
		ShadowLooper.idleMainLooper();
		wallpaperEngine.setVisibility(true);
		ShadowLooper.idleMainLooper();
		// The framework's wrapper keeps the created engine in mEngine; the tests reach the
		// engine's own fields through it.
		return field(wallpaperEngine, "mEngine");
	}

	private static <T> T field(Object object, String name) {
		return ReflectionHelpers.getField(object, name);
	}

	private static TulipRenderer renderer(WallpaperService.Engine engine) {
		return field(engine, "renderer");
	}

	/**
	 * Draws a frame millis after the last one.
	 */
	private static void drawFrame(WallpaperService.Engine engine, long millis) {
		// Backdating lastFrameTime makes the renderer see exactly millis elapsed; the assertions
		// that follow rely on the frame being drawn by the time requestRender returns.
		ReflectionHelpers.setField(renderer(engine), "lastFrameTime", System.currentTimeMillis() - millis);
		((GLSurfaceView) field(engine, "glSurfaceView")).requestRender();
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private int vertexCount(String model) throws Exception {
		try (InputStream in = context.getAssets().open("models/" + model + ".bin")) {
			// Five 4-byte floats per vertex, so 4000 bytes are 200 vertices; the models are
			// unindexed, so each draw's count equals its vertex count.
			return in.readAllBytes().length / 4 / 5;
		}
	}

	private void touch(int action, float x) throws Exception {
		// The engine reads only the action and x, so y and the times have no effect.
		wallpaperEngine.dispatchPointer(MotionEvent.obtain(0, 0, action, x, 800, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void drawsTulipSkyAndSpritesFarthestFirstSpinningAtRest() throws Exception {
		WallpaperService.Engine engine = attach(false);
		TulipRenderer renderer = renderer(engine);
		// Drops the calls made while attaching, so only this frame's draws are compared.
		calls.clear();
		drawFrame(engine, 1000);

		List<String> expected = new ArrayList<>();
		for (String model : new String[] { "flower", "stem", "sky" }) {
			expected.add("glDrawElements " + vertexCount(model));
		}
		// The 26 sprites are all drawn with the blurred model, after the three scene models.
		for (int i = 0; i < 26; i++) {
			expected.add("glDrawElements " + vertexCount("blurred"));
		}
		assertEquals(expected, calls);
		// At rest the spin adds about 1 to angleYaw per second, so a 1000 ms frame gives about 1.
		assertEquals(1f, (float) field(renderer, "angleYaw"), 0.05f);
		List<SpriteParams> sprites = field(renderer, "lstSprites");
		float[] first = sprites.get(0).getTranslation();
		float[] last = sprites.get(25).getTranslation();
		// Compares distances in x and y from (0, -1768*2.54), about (0, -4490.7); the first sprite
		// must be farther than the last, so sprites are drawn back to front.
		assertTrue(Math.hypot(first[0], first[1] + 1768 * 2.54) > Math.hypot(last[0], last[1] + 1768 * 2.54));
		// portrait and landscape fields of view, in degrees
		assertEquals(1 / Math.tan(Math.toRadians(7.75 / 2)), ((float[]) field(renderer, "mProjMatrix"))[5], 1e-3);
		// Qualifiers apply only to engines attached afterwards, so a second engine is attached to
		// read the landscape projection; 4.5 degrees gives about 25.45.
		RuntimeEnvironment.setQualifiers("+land");
		WallpaperService.Engine landscape = attach(false);
		drawFrame(landscape, 16);
		assertEquals(1 / Math.tan(Math.toRadians(4.5 / 2)), ((float[]) field(renderer(landscape), "mProjMatrix"))[5], 1e-3);
	}

	@Test
	public void swipeSpinsEachWayThenDecaysToRest() throws Exception {
		WallpaperService.Engine engine = attach(false);
		TulipRenderer renderer = renderer(engine);
		drawFrame(engine, 16);
		// Each row holds the touch-down x, the move x and the expected direction: dragging 200
		// left spins negative, dragging 200 right spins positive.
		for (float[] swipe : new float[][] { { 500, 300, -1 }, { 300, 500, 1 } }) {
			touch(MotionEvent.ACTION_DOWN, swipe[0]);
			touch(MotionEvent.ACTION_MOVE, swipe[1]);
			float yaw = field(renderer, "angleYaw");
			drawFrame(engine, 100);
			// 40 °/s, decayed by 100/600, for 0.1 s
			assertEquals(swipe[2] * 40 * 5 / 6 * 0.1f, (float) field(renderer, "angleYaw") - yaw, 0.1f);
			// Thirty more 100 ms frames, 3 s in all, let the swipe fade; rotationImpulse is then
			// left at the last swipe's direction, so the rest spin keeps that way.
			for (int i = 0; i < 30; i++) {
				drawFrame(engine, 100);
			}
			assertEquals(swipe[2], (float) field(renderer, "rotationImpulse"), 0);
		}
	}

	@Test
	public void windSwaysSpritesFromStartAndOnChange() throws Exception {
		// Stored before attaching, so the engine's first read in onCreate must already apply it.
		preferences().edit().putBoolean("wind", true).commit();
		WallpaperService.Engine engine = attach(false);
		TulipRenderer renderer = renderer(engine);
		for (boolean wind : new boolean[] { true, false }) {
			preferences().edit().putBoolean("wind", wind).commit();
			calls.clear();
			// a quarter into the 5 s sway: 2 degrees about the sprite's y
			renderer.slowRotationTimer = System.currentTimeMillis() - 1250;
			drawFrame(engine, 16);
			float[] model = field(renderer, "mMMatrix");
			// Elements 8 and 9 are the x and y of the model's z axis; their length is sin 2°,
			// about 0.0349, with wind and 0 without.
			assertEquals(wind ? Math.sin(Math.toRadians(2)) : 0, Math.hypot(model[8], model[9]), 1e-3);
			// the petal stays loaded
			assertFalse(calls.stream().anyMatch(call -> call.startsWith("glDeleteTextures")));
		}
	}

	@Test
	public void petalPreferenceReloadsTexturesOnNextFrame() throws Exception {
		WallpaperService.Engine engine = attach(false);
		TulipRenderer renderer = renderer(engine);
		// A preference change only stores the petal name; the next drawn frame deletes all four
		// textures and loads new ones.
		int[] before = { renderer.flowerTextureID, renderer.flowerAlphaID, renderer.bgTextureID, renderer.blurredTextureID };
		preferences().edit().putString("petal", "2").commit();
		assertEquals("2", field(renderer, "petalName"));
		calls.clear();
		drawFrame(engine, 16);
		int[] after = { renderer.flowerTextureID, renderer.flowerAlphaID, renderer.bgTextureID, renderer.blurredTextureID };
		for (int i = 0; i < before.length; i++) {
			assertTrue(calls.contains("glDeleteTextures " + before[i]));
			assertNotEquals(before[i], after[i]);
		}
	}

	@Test
	public void settingsActivityShowsBothSettingsAndReachesEveryEngine() throws Exception {
		// A home engine and a preview engine share one preferences file, so a single change must
		// reach both.
		WallpaperService.Engine[] engines = { attach(false), attach(true) };
		ResolveInfo service = context.getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		assertEquals(TulipSettingsActivity.class.getName(), new WallpaperInfo(context, service).getSettingsActivity());

		TulipSettingsActivity activity = Robolectric.setupActivity(TulipSettingsActivity.class);
		ListPreference petal = (ListPreference) activity.findPreference("petal");
		// Every petal value offered in the settings must have all four texture assets; open throws
		// if any of them is missing.
		for (CharSequence value : petal.getEntryValues()) {
			for (String texture : new String[] { value + ".png", value + "-alpha.png", "background-" + value + ".png", "blur-" + value + ".png" }) {
				context.getAssets().open("textures/" + texture).close();
			}
		}
		((CheckBoxPreference) activity.findPreference("wind")).setChecked(true);
		// Both preference changes are persisted through the activity, and each engine's listener
		// must pass them on before the checks.
		petal.setValue("2");
		for (WallpaperService.Engine engine : engines) {
			assertTrue(field(renderer(engine), "bWind"));
			assertEquals("2", field(renderer(engine), "petalName"));
		}
	}

	@Test
	public void overlayIsDrawnInPreviewOnly() throws Exception {
		WallpaperService.Engine home = attach(false);
		WallpaperService.Engine preview = attach(true);
		calls.clear();
		drawFrame(home, 16);
		// A draw of 4 array vertices marks the overlay quad here; the home engine must not issue
		// it.
		assertFalse(calls.contains("glDrawArrays 4"));
		drawFrame(preview, 16);
		assertTrue(calls.contains("glDrawArrays 4"));
	}

	@Test
	public void offsetsReachTheRenderer() throws Exception {
		WallpaperService.Engine engine = attach(false);
		((IWindow) field(engine, "mWindow")).dispatchWallpaperOffsets(0.25f, 0.75f, 0.25f, 0.25f, 1, false);
		ShadowLooper.idleMainLooper();
		assertEquals(0.75f, (float) field(renderer(engine), "yOffset"), 0);
	}

	@Test
	public void destroyFreesTexturesAndShadersAndStopsListening() throws Exception {
		WallpaperService.Engine engine = attach(false);
		TulipRenderer renderer = renderer(engine);
		calls.clear();
		// Destruction runs on the main looper, and the GL cleanup queued there must reach the
		// renderer before the checks.
		wallpaperEngine.destroy();
		ShadowLooper.idleMainLooper();
		for (int id : new int[] { renderer.flowerTextureID, renderer.flowerAlphaID, renderer.bgTextureID, renderer.blurredTextureID, renderer.blurredAlphaID }) {
			assertTrue(calls.contains("glDeleteTextures " + id));
		}
		assertEquals(4, calls.stream().filter(call -> call.startsWith("glDeleteProgram")).count());
		// With the listener unregistered, a new petal value leaves the renderer at its default
		// "1".
		preferences().edit().putString("petal", "2").commit();
		assertEquals("1", field(renderer, "petalName"));
	}
}
