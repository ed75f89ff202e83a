/*
 * Single-method callback interface whose implementer receives one boolean flag, continuous.
 */
package com.pelbelix.nexustrianglescommon;

public interface RendermodeListener {
	public void setContinuous(boolean continuous);
}
