/*
 * Checks the floating-island tables: the four presets hold the cubemap names shown, in order, and
 * a four-element sun colour. Each of the 13 camera trips, run through an interpolator, must finish
 * within 1e-4 of its end position on every axis.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    @Test
    public void presetsAndEveryCameraTripFeedTheInterpolator() {
        String[] cubemaps = { "sunrise1", "day1", "sunset1", "night1" };
        for (int i = 0; i < cubemaps.length; i++) {
            assertEquals(cubemaps[i], Presets.presets[i].cubemap);
            assertEquals(4, Presets.presets[i].colorSun.length);
        }
        assertEquals(13, Presets.cameras.length);
        CameraPositionInterpolator interpolator = new CameraPositionInterpolator();
        interpolator.setSpeed(0.01f);
        for (CameraPositionPair trip : Presets.cameras) {
            interpolator.setPosition(trip);
            interpolator.reset();
            // Takes a step of 1, then one of 100000 at speed 0.01, which the assertions below
            // require to land on the trip's end.
            interpolator.iterate(1);
            interpolator.iterate(100000);
            Point3D end = trip.end.position;
            Point3D at = interpolator.getCameraPosition();
            assertEquals(end.x, at.x, 1e-4f);
            assertEquals(end.y, at.y, 1e-4f);
            assertEquals(end.z, at.z, 1e-4f);
        }
    }
}
