package org.nortavo.livewallpapertulips.common.floatingislands;

/**
 * Lighting of one time of day; colors are RGBA in the range 0..1.
 */
public class Preset {
    public String cubemap;
    public float[] lightDir;
    public float diffuseExponent;
    public float[] cloudsColor;
    public float[] colorSun;
    public float[] colorAmbient;
}
