/*
 * Stand-in for the GPU's GL thread and EGL, which these machines lack: GLSurfaceView hands the
 * surface's events to its renderer on the caller's thread, and requestRender draws one frame.
 */
package org.nortavo.livewallpapertulipfree.stubs;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowCallerThreadGLSurfaceView extends ShadowGLSurfaceView {
	private GLSurfaceView.Renderer renderer;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		renderer.onSurfaceCreated(null, null);
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		renderer.onSurfaceChanged(null, width, height);
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void requestRender() {
		renderer.onDrawFrame(null);
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		r.run();
	}
}
