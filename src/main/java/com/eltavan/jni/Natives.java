/*
 * Connects Java to the native library "ReadyAction": loadLibrary loads it, the static native
 * methods send lifecycle, input, sensor and GL drawing events into it, and the private static
 * methods pass calls on to a single registered EventListener. loadLibrary must succeed before any
 * native method is called. If it fails, the failure is only logged, and a later native call throws
 * UnsatisfiedLinkError. The listener is held in one static field, so there is one receiver for the
 * whole process. Each forwarding method checks that field first, so nothing breaks before
 * setListener is called.
 */
package com.eltavan.jni;

import android.util.Log;

public class Natives {
	public static final String TAG = Natives.class.getSimpleName();
	
	/**
	 * Call once before any native method. Loading the same library again in the same class loader
	 * has no further effect.
	 */
	public static void loadLibrary () {
        try {
        	
        	System.loadLibrary("ReadyAction");
        	
        } catch (UnsatisfiedLinkError ex) {
        	// Startup goes on without the library, so this warning is the only sign that the
        	// native calls below cannot link.
        	Log.w(TAG, "loadLibrary false ");
        }
    }
	
	// Native Call -----------------------------------------------------------------------
	public native static int  onHotDogCreate();
	public native static void onHotDogKeyDown(int what, int pos);
	public native static void onHotDogKeyUp(int what, int pos);
	public native static void onHotDogSensorEvent(float ax, float ay, float az);
	public native static void onHotDogTouchEvent(int type, int pos, float x, float y);
	public native static void onHotDogDestroy();
	public native static void onHotDogStart(int w, int h);
	public native static void onHotDogResume();
	public native static void onHotDogGLDrawInit();
	public native static void onHotDogGLDrawFrame();
	public native static void onHotDogStop();
	public native static void onHotDogPause();
	public native static void onHotDogRestart();
	public native static void onHotDogBack();
	// -------------------------------------------------------------------------------------

	// Java Call -----------------------------------------------------------------------------
    public interface EventListener {
		public void onLite();
		public void onPlus();
		public int onLanguage();
		public void onPurchaseDlg(String VerifySerial);
		public void onDestroy();
		public void onSendLog(String logString);
		public void onDebugLogo(String debugLogo);
		public boolean isCompletePurchase();
		public void onScreenUpdate(short[] dotdata);
		public void onSensorStart();
		public void onMediaInit();	
		public void onMediaVibrator(int millisec, int level);
		public void onMediaLoad(String strfile);
		public void onFileRead(String path); 
		public void onMediaResume();
		public void onMediaPause();
		public void onMediaRelease();
		public void onMediaSetVolume(int volume);		
		public void onMediaPlay(String strfile, int loop);
		public void onMediaStop();		
	}
    	/**
    	 * The one receiver for every forwarding method below. It is null until setListener runs,
    	 * and setListener(null) turns forwarding off again.
    	 */
    	private static EventListener listener;
	/**
	 * A second call replaces the earlier listener rather than adding to it.
	 */
	public static void setListener(EventListener callback) {
		listener = callback;
	}
	
	private static void onLite(){
		if(listener != null){
			listener.onLite();
		}
	}
	
	private static void onPlus(){
		if(listener != null){
			listener.onPlus();
		}
	}
	
	
	/**
	 * With no listener this returns 0, so the caller gets 0 as the language value.
	 */
	private static int onLanguage() {
		if(listener != null){
			return listener.onLanguage();
		}
		return 0;
	}

	private static void onPurchaseDlg(String VerifySerial) {
		if(listener != null){
			listener.onPurchaseDlg(VerifySerial);
		}
	}

	private static void onDestroy() {
		if(listener != null){
			listener.onDestroy();
		}
	}

	private static void onDebugLogo(String debugLogo) {
		if(listener != null){
			listener.onDebugLogo(debugLogo);
		}
	}
	/**
	 * With no listener this reports false, so a purchase counts as not complete until a listener
	 * says otherwise.
	 */
	private static boolean isCompletePurchase() {
		if(listener != null){
			return listener.isCompletePurchase();
		}
		return false;
	}
	private static void onSensorStart() {
		if(listener != null){
			listener.onSensorStart();
		}
	}

	/**
	 * The array is passed on as the same reference, so the listener sees whatever the caller wrote
	 * into it.
	 */
	private static void onScreenUpdate(short[] dotdata) {
		if(listener != null){
			listener.onScreenUpdate(dotdata);
		}
	}
	private static void onMediaInit() {
		if(listener != null){
			listener.onMediaInit();
		}
	}
	private static void onSendLog(String logString) {
		if(listener != null){
			listener.onSendLog(logString);
		}
	}

	/**
	 * Both values reach the listener unchanged. Their range and units are left to the listener.
	 */
	private static void onMediaVibrator(int millisec, int level) {

		if(listener != null){
			listener.onMediaVibrator(millisec,level);
		}
	}
	
	private static void onMediaLoad(String strfile) {
		if(listener != null){
			listener.onMediaLoad(strfile);
		}
	}
	
	private void onFileRead(String path) {
		if(listener != null){
			listener.onFileRead(path);
		}
	}
	
	private static void onMediaPlay(String strfile, int loop) {
		if(listener != null){
			listener.onMediaPlay(strfile, loop);
		}
	}
	
	private static void onMediaStop() {
		if(listener != null){
			listener.onMediaStop();
		}
	}

	private static void onMediaPause() {
		if(listener != null){
			listener.onMediaPause();
		}
	}

	private static void onMediaResume() {
		if(listener != null){
			listener.onMediaResume();
		}
	}

	private static void onMediaRelease() {
		if(listener != null){
			listener.onMediaRelease();
		}
	}

	private static void onMediaSetVolume(int volume) {
		if(listener != null){
			listener.onMediaSetVolume(volume);
		}
	}
}
