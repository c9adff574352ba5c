/*
 * Each attached wallpaper gets its own engine, which owns a GL view, a renderer and a listener on
 * the default shared preferences. onCreate sets up an OpenGL ES 2 context on the view, attaches
 * the renderer to it and pushes the stored settings to the renderer straight away. Visibility
 * changes pause and resume the GL thread. Horizontal drags and home-screen offsets go to the
 * renderer. onDestroy stops listening, queues GL cleanup and then stops the GL thread.
 */
package org.nortavo.livewallpapertulipfree;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.nortavo.livewallpapertulips.common.IWallpaper;

public class TulipWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new TulipEngine();
	}

	class TulipEngine extends Engine implements IWallpaper, SharedPreferences.OnSharedPreferenceChangeListener {
		private TulipGLSurfaceView glSurfaceView;
		private TulipRenderer renderer;
		private SharedPreferences preferences;
		/**
		 * x of the previous touch event, whatever its action; a move's speed change is measured
		 * from here.
		 */
		private float touchX;

		/**
		 * Draws into the engine's surface rather than into a window's.
		 */
		class TulipGLSurfaceView extends GLSurfaceView {
			TulipGLSurfaceView() {
				super(TulipWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				// The view has no window of its own, so returning the engine's holder makes its GL
				// thread draw into the wallpaper surface.
				return getSurfaceHolder();
			}

			void onDestroy() {
				// stops the GL thread
				onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			renderer = new TulipRenderer(TulipWallpaperService.this, this);
			glSurfaceView = new TulipGLSurfaceView();
			// Must be called before setRenderer, which starts the GL thread; the renderer issues
			// GLES20 calls only.
			glSurfaceView.setEGLContextClientVersion(2);
			glSurfaceView.setRenderer(renderer);
			setTouchEventsEnabled(true);
			preferences = PreferenceManager.getDefaultSharedPreferences(TulipWallpaperService.this);
			preferences.registerOnSharedPreferenceChangeListener(this);
			// A null key reloads every setting, so the renderer starts from the stored wind and
			// petal values.
			onSharedPreferenceChanged(preferences, null);
		}

		@Override
		public Engine getEngine() {
			return this;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			renderer.setWind(sharedPreferences.getBoolean("wind", false));
			renderer.setPetalName(sharedPreferences.getString("petal", "1"));
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				glSurfaceView.onResume();
			} else {
				glSurfaceView.onPause();
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// only a horizontal movement spins the tulip, in its direction
			if (event.getAction() == MotionEvent.ACTION_MOVE && event.getX() != touchX) {
				renderer.changeSpeed(event.getX() - touchX);
			}
			touchX = event.getX();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			renderer.setXOffset(xOffset);
			renderer.setYOffset(yOffset);
		}

		@Override
		public void onDestroy() {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			// Queued before the GL thread stops, so textures and programs are freed on that thread
			// while its context is still current.
			glSurfaceView.queueEvent(renderer::freeGLResources);
			glSurfaceView.onDestroy();
			super.onDestroy();
		}
	}
}
