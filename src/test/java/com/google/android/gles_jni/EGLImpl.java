/*
 * Answers every EGL10 call with a fixed result and keeps no state, so no order of calls changes
 * anything: setup calls succeed, creation calls return the EGL_NO_* handles and queries report
 * failure.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Test EGL in place of the framework one, whose native library the JVM lacks: Robolectric never
 * instruments javax.*, so EGLContext.getEGL() loads this class from the test class path. It offers
 * one OpenGL ES 2 configuration, which is all that AndroidApplication.initialize asks for; no
 * surface is ever created, so the render thread never starts drawing.
 */
public class EGLImpl implements EGL10 {
	/**
	 * Reports one match through count[0] but writes nothing into configs, so the caller keeps
	 * whatever that array held; attribs and size are ignored, and a null or empty count throws.
	 */
	@Override public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] count) {
		count[0] = 1;
		return true;
	}
	@Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object target) { return false; }
	/**
	 * No context or surface is ever created: each creation call returns the matching EGL_NO_*
	 * constant, whatever the arguments.
	 */
	@Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return EGL_NO_CONTEXT; }
	@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return EGL_NO_SURFACE; }
	@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] attribs) { return EGL_NO_SURFACE; }
	@Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] attribs) { return EGL_NO_SURFACE; }
	@Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
	@Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
	/**
	 * Returns false without writing value, so a caller reading value[0] sees what it put there.
	 */
	@Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { return false; }
	@Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] count) { return false; }
	@Override public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
	@Override public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
	@Override public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	@Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return EGL_NO_DISPLAY; }
	/**
	 * Always EGL_SUCCESS, even after the calls here that return false, so code that checks only
	 * the error code sees no failure.
	 */
	@Override public int eglGetError() { return EGL_SUCCESS; }
	/**
	 * Succeeds without writing version, so any major and minor numbers stay as the caller left
	 * them.
	 */
	@Override public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
	/**
	 * Always false, as no context can become current.
	 */
	@Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
	@Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return false; }
	@Override public String eglQueryString(EGLDisplay d, int name) { return ""; }
	@Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return false; }
	@Override public boolean eglReleaseThread() { return true; }
	@Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
	@Override public boolean eglTerminate(EGLDisplay d) { return true; }
	@Override public boolean eglWaitGL() { return true; }
	@Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
