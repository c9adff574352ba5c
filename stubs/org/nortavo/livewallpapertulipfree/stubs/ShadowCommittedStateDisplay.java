/*
 * Stand-in for a device's display: Robolectric leaves the committed display state unknown, so no
 * wallpaper engine would ever be shown; a device commits the state that its display is in.
 */
package org.nortavo.livewallpapertulipfree.stubs;

import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;

@Implements(Display.class)
public class ShadowCommittedStateDisplay extends ShadowDisplay {
	@RealObject
	private Display display;

	@Implementation
	protected int getCommittedState() {
		return display.getState();
	}
}
