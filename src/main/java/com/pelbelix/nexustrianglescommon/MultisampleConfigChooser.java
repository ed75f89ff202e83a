/*
 * GLSurfaceView calls chooseConfig when it needs a surface format. It first asks EGL for 5-6-5 RGB
 * with one sample buffer and two samples per pixel. It asks for the same colour sizes without
 * sample attributes only when the first request yields no config.
 */
package com.pelbelix.nexustrianglescommon;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB config with two samples per pixel, or one without multisampling where the device
 * has none.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final int[] MULTISAMPLE = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
			EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 2, EGL10.EGL_NONE };
	private static final int[] PLAIN = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
			EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_NONE };

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig config = firstConfig(egl, display, MULTISAMPLE);
		return config != null ? config : firstConfig(egl, display, PLAIN);
	}

	private static EGLConfig firstConfig(EGL10 egl, EGLDisplay display, int[] spec) {
		// Only one slot is offered, so EGL's own ordering decides which matching config is used. A
		// failed call and a zero count both give null, which chooseConfig takes as the cue to fall
		// back.
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if (!egl.eglChooseConfig(display, spec, configs, 1, count) || count[0] == 0)
			return null;
		return configs[0];
	}
}
