package org.nortavo.livewallpapertulips.common.camera;

import org.nortavo.livewallpapertulips.common.Point3D;

/**
 * A camera pose: position, and rotation in radians.
 */
public class CameraPosition {
    public Point3D position;
    public Point3D rotation;
}
