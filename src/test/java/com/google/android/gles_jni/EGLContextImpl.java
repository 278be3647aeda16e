/*
 * The native handle passed in is dropped and getGL always returns null, so no GL binding exists.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Test stand-in for the framework class, whose GL binding needs a native library (see EGLImpl). */
public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(final long context) {
	}

	@Override
	public GL getGL() {
		return null;
	}
}
