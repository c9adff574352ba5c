/*
 * Stand-in for the GPU, which these machines lack: besides Robolectric's fakes of GLES20, it
 * records the draws and deletes that the tests read, as "glDrawElements 36" and the like.
 */
package org.nortavo.livewallpapertulipfree.stubs;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowRecordingGLES20 extends ShadowGLES20 {
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, int offset) {
		calls.add("glDrawElements " + count);
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		calls.add("glDrawArrays " + count);
	}

	@Implementation
	protected static void glDeleteTextures(int n, int[] textures, int offset) {
		calls.add("glDeleteTextures " + textures[offset]);
	}

	@Implementation
	protected static void glDeleteProgram(int program) {
		calls.add("glDeleteProgram " + program);
	}

	@Resetter
	public static void reset() {
		calls.clear();
	}
}
