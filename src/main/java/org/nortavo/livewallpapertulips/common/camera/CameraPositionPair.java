package org.nortavo.livewallpapertulips.common.camera;

/**
 * One camera trip, from the start pose to the end pose.
 */
public class CameraPositionPair {
    public CameraPosition start;
    public CameraPosition end;
}
