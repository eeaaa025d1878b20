/*
 * A Robolectric camera shadow that records the most recently opened Camera so tests can reach it.
 */
package com.belvatix.medical;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, keeping the one opened last (across tests too) so tests can feed it preview frames. */
@Implements(Camera.class)
public class OpenedCamera extends ShadowCamera {
	/**
	 * This is static and never cleared, so it can still hold a camera from an earlier test.
	 */
	public static Camera last;

	@Implementation
	protected static Camera open() {
		// Routing the no-argument open through open(0) means both calls record last.
		return open(0);
	}

	@Implementation
	protected static Camera open(int id) {
		return last = ShadowCamera.open(id);
	}
}
