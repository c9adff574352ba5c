/*
 * Maps an exact, case-sensitive lowercase settings string to a camera mode.
 */
package org.nortavo.livewallpapertulips.common.camera;

public enum CameraMode {
    Rotating,
    RandomPositions,
    Fixed;

    public static CameraMode fromString(String value){
        if(value.equals("rotating"))
            return Rotating;
        if(value.equals("random"))
            return RandomPositions;
        if(value.equals("fixed"))
            return Fixed;

        // Any string that matches none of the three names falls back to random positions.
        return RandomPositions;
    }
}
