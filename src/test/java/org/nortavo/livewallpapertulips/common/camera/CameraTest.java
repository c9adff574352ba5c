/*
 * Tests the camera interpolator on a trip of 10 units along x that turns by 1 radian; speed,
 * minimum duration and direction are set before reset. iterate takes absolute times, and the first
 * call only fixes the reference time, so the timer advances from the second call onward. The pose,
 * timer and view matrix are then checked at set points, along with the parsing of camera modes.
 */
package org.nortavo.livewallpapertulips.common.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private static CameraPosition pose(float x, float yaw) {
        CameraPosition pose = new CameraPosition();
        pose.position = new Point3D(x, 0, 0);
        pose.rotation = new Point3D(0, yaw, 0);
        return pose;
    }

    /**
     * A trip of length 10 along x, turning by 1 radian, at speed 0.01: 1000 time units.
     */
    private static CameraPositionInterpolator flight(float minDuration, boolean reverse) {
        CameraPositionPair pair = new CameraPositionPair();
        pair.start = pose(0, 0);
        pair.end = pose(10, 1);
        CameraPositionInterpolator interpolator = new CameraPositionInterpolator();
        interpolator.setSpeed(0.01f);
        interpolator.setMinDuration(minDuration);
        interpolator.setReverse(reverse);
        interpolator.setPosition(pair);
        interpolator.reset();
        return interpolator;
    }

    @Test
    public void fliesFromStartToEndAndStopsThere() {
        CameraPositionInterpolator interpolator = flight(0, false);
        // The first call fixes the reference time, so the timer stays at 0.
        interpolator.iterate(5000);
        assertEquals(0, interpolator.getTimer(), 0);
        interpolator.iterate(5250);
        // 250 of 1000 time units gives a timer of 0.25, x of 2.5 out of 10 and yaw of 0.25 out of
        // 1 radian.
        assertEquals(0.25f, interpolator.getTimer(), 1e-6f);
        assertEquals(2.5f, interpolator.getCameraPosition().x, 1e-5f);
        assertEquals(0.25f, interpolator.cameraRotation().y, 1e-6f);
        // the matrix takes the camera's position to the origin
        float[] eye = new float[4];
        Matrix.multiplyMV(eye, 0, interpolator.getMatrix(), 0, new float[] { 2.5f, 0, 0, 1 }, 0);
        assertArrayEquals(new float[] { 0, 0, 0, 1 }, eye, 1e-5f);
        // 4000 units after the start, far beyond 1000, the timer is held at 1 and the camera stays
        // at the end pose.
        interpolator.iterate(9000);
        assertEquals(1, interpolator.getTimer(), 0);
        assertEquals(10, interpolator.getCameraPosition().x, 0);
    }

    @Test
    public void shortTripsLastTheMinimumDuration() {
        // The trip itself needs only 1000 units, under the 4000 minimum, so it takes 4000, and
        // 1000 elapsed units give 0.25.
        CameraPositionInterpolator interpolator = flight(4000, false);
        interpolator.iterate(1);
        interpolator.iterate(1001);
        assertEquals(0.25f, interpolator.getTimer(), 1e-6f);
    }

    @Test
    public void reverseFliesFromEndToStart() {
        CameraPositionInterpolator interpolator = flight(0, true);
        // Reversed, the camera sits at the end pose, x 10, before any time passes.
        assertEquals(10, interpolator.getCameraPosition().x, 0);
        interpolator.iterate(1);
        interpolator.iterate(251);
        // 250 of 1000 units on the way back toward the start: 10 - 2.5 = 7.5.
        assertEquals(7.5f, interpolator.getCameraPosition().x, 1e-5f);
    }

    @Test
    public void modesFromSettingValues() {
        assertEquals(CameraMode.Rotating, CameraMode.fromString("rotating"));
        assertEquals(CameraMode.RandomPositions, CameraMode.fromString("random"));
        assertEquals(CameraMode.Fixed, CameraMode.fromString("fixed"));
        // "orbit" has no mode of its own and must give RandomPositions.
        assertEquals(CameraMode.RandomPositions, CameraMode.fromString("orbit"));
    }
}
