package org.nortavo.livewallpapertulipfree;

/**
 * A model in GL buffers: interleaved vertices, their 16-bit indices, and its triangle count.
 */
public class FullModel {
	public int bufferCoordsID;
	public int bufferIndecesID;
	public int numTriangles;
}
