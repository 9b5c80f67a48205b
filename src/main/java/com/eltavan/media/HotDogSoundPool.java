/*
 * Sound ids are requested from the pool by load, and play must come after load for the same
 * resource, because play skips ids that are not in mPoolMap. Playback volume combines the system
 * music volume with the percentage from setVolume. stop, pause, resume and the all-variants check
 * mPool for null, so they do nothing once release has run.
 */
package com.eltavan.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Wraps a SoundPool of up to 5 streams on STREAM_MUSIC and maps raw resource ids to the sound ids
 * that load returns, and to the stream id of their latest play, which stop, pause and resume take.
 */
public class HotDogSoundPool {

	final static String TAG = HotDogSoundPool.class.getSimpleName();
	private SoundPool mPool;
	private HashMap<Integer, Integer> mPoolMap;
	/**
	 * Resource id to the stream id of its latest play. Each play overwrites the entry, so an
	 * earlier overlapping stream of the same sound can no longer be stopped by id.
	 */
	private HashMap<Integer, Integer> mStreamMap = new HashMap<Integer, Integer>();
	private Context mContext;
	/**
	 * Percentage applied on top of the system volume. 100 leaves the system level unchanged.
	 */
	private int mVolume = 100;
	private AudioManager mAudioManager;	
	
	public HotDogSoundPool(Context ctx) {
		mContext = ctx;
		// At most 5 sounds play at the same time. Source quality 0 is the default.
		mPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);		
	}

	public HotDogSoundPool(Context ctx, int resID) {
		mContext = ctx;
		mPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		load(resID);
	}

	public void release() {
		if (mPool != null) {
			mPool.release();
			mPool = null;
		}
		if (mPoolMap != null) {
			mPoolMap.clear();			
		}
	}

	/**
	 * A resID of 0 is skipped. SoundPool loads in the background, so the stored sound id may not
	 * be ready to play yet.
	 */
	public synchronized void load(int resID) {
		if (resID != 0) {
			mPoolMap.put(resID, mPool.load(mContext, resID, 1));
		}
	}
	
	public void setVolume(int vol) {
		mVolume = vol;
	}

	public boolean isLoaded(int resID) {
		// True as soon as load was requested, not when decoding has finished.
		return mPoolMap.get(resID) != null;
	}

	// resID : soundresources
	// loop : repeat count 
	public synchronized void play(int resID, int nloop) { 
		Integer soundID = mPoolMap.get(resID);
		if (soundID != null) {
			// leftVolume : 0.0 to 1.0
			// rightVolume : 0.0 to 1.0
			// priority : 0 is low priority
			float fVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Example: music volume 6 of maximum 15 gives 0.4, and with mVolume 50 this becomes
			// 0.2.
			fVol   = fVol / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			fVol   = fVol * mVolume / 100;	// then to the engine's volume, in percent
			// Priority 1, loop count nloop and rate 1.0. The returned stream id (0 when play
			// fails) is stored for stop, pause and resume.
			mStreamMap.put(resID, mPool.play(soundID, fVol, fVol, 1, nloop, 1.0f));
		}
	}

	public synchronized void stop(int resID) {
		if (mPool != null) {
			Integer streamID = mStreamMap.get(resID);
			if (streamID != null) {
				mPool.stop(streamID);
			}
		}
	}
	
	public void allstop() {
		if (mPool != null && mPoolMap != null) {
			Iterator<Integer> streams = mStreamMap.values().iterator();
			while( streams.hasNext() ){
				Integer streamID = streams.next();
				mPool.stop(streamID);
			}
		}
	}
	
	public void pause(int resID) {
		if (mPool != null) {
			Integer streamID = mStreamMap.get(resID);
			if (streamID != null) {
				mPool.pause(streamID);
			}
		}
	}
	
	public void allpause() {
		if (mPool != null && mPoolMap != null) {
			Iterator<Integer> streams = mStreamMap.values().iterator();
			while( streams.hasNext() ){
				Integer streamID = streams.next();
				mPool.pause(streamID);
			}
		}
	}
	
	public void resume(int resID) {
		if (mPool != null) {
			Integer streamID = mStreamMap.get(resID);
			if (streamID != null) {
				mPool.resume(streamID);
			}
		}
	}
	
	public void allresume() {
		if (mPool != null && mPoolMap != null) {
			Iterator<Integer> streams = mStreamMap.values().iterator();
			while( streams.hasNext() ){
				Integer streamID = streams.next();			
				mPool.resume(streamID);
			}
		}
	}
	
	public void setVolumeUp() 
	{			
		// FLAG_SHOW_UI shows the system volume panel while the music stream is adjusted.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
	public void setVolumeDwn() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}		
	

}
