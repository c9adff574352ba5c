package org.nortavo.livewallpapertulipfree;

/**
 * Placement of one blurred sprite: translation, rotation in degrees and scale, each x, y, z.
 */
public class SpriteParams {
	private final float[] translation;
	private final float[] rotation;
	private final float[] scale;

	public SpriteParams(float[] translation, float[] rotation, float[] scale) {
		this.translation = translation;
		this.rotation = rotation;
		this.scale = scale;
	}

	public float[] getTranslation() {
		return translation;
	}

	public float[] getRotation() {
		return rotation;
	}

	public float[] getScale() {
		return scale;
	}
}
