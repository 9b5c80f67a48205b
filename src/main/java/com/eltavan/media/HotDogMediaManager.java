/*
 * Plays sounds named after R.raw fields in one of two ways. Clips that set_loadfile finds to be
 * small go into a HotDogSoundPool, and everything else goes to _MEDIA_CHANNEL HotDogMediaPlayer
 * channels keyed 0 to 3. getInstance returns one shared manager, and set_init must run before
 * set_loadfile, play, stop, allstop, release or set_volume, because it creates the pool and the
 * players. play sends looping non-pool sounds to channel 0 and rotates one-shot sounds over
 * channels 1 to 3. The pause, resume and stop methods apply to the pool and to every channel.
 */
package com.eltavan.media;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.eltavan.ReadyActionGooglePlayFree.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

public class HotDogMediaManager {
	final static String TAG = HotDogMediaManager.class.getSimpleName();
	/**
	 * Maps channel number to player. set_init fills keys 0 to _MEDIA_CHANNEL-1, and release
	 * empties the map.
	 */
	private volatile HashMap<Integer, HotDogMediaPlayer> mMedia;
	private HotDogSoundPool 	mSoundPool;
	private Context				mContext;
	public  final static int _MEDIA_CHANNEL = 4;
	/**
	 * The next channel for a one-shot sound. It cycles through 1, 2, 3 and skips 0, which is kept
	 * for looping sounds.
	 */
	private static int		 mChannel = 1;
	/**
	 * Read by setVolumeUp to decide whether to replay strloopsndID as a loop. A play call with
	 * loop 1 clears it.
	 */
	boolean		bprvSlientMode = false;
	private  String strloopsndID;
	
	private static HotDogMediaManager manager;

	private HotDogMediaManager(Context ctx) {
		mMedia = new HashMap<Integer, HotDogMediaPlayer>();
		mContext = ctx;
	}

	/**
	 * Only the first call's context is kept, and any context passed later is ignored.
	 */
	public static HotDogMediaManager getInstance(Context ctx) {
		if(manager == null)
			manager = new HotDogMediaManager(ctx);
		return manager;
	}

	/**
	 * Each call builds a new pool and replaces the player on every key 0 to 3.
	 */
	public  void set_init()		{ 
		if(manager == null)
			return;

		mSoundPool = new HotDogSoundPool(mContext);

		for (int i = 0; i < _MEDIA_CHANNEL; i++) {
			HotDogMediaPlayer mp = new HotDogMediaPlayer(mContext);
			mMedia.put(i,mp);
		}
	}
	
	public  void set_loadfile(String path) 
	{
		if(manager == null)
			return;

		int rid=0;
		
		try {  
			// Turns the resource name into its id by reflection. An unknown name throws, the error
			// is logged, rid stays 0, and the method returns early.
			rid = R.raw.class.getField(path).getInt(null); 
		}  catch (Exception e) { Log.d(TAG, "Not Resource Load");  }  			
		
		if(rid == 0)
			return;

		InputStream Fstream = mContext.getResources().openRawResource(rid);

		try {
			// available() is used as the clip size. A stream reporting 30000 bytes goes into the
			// pool, while one reporting 50000 is never loaded there and later plays through a
			// media channel.
			if(Fstream.available() < 40000) {
				mSoundPool.load(rid);
			}
			Fstream.close();
		} catch (Exception e) {  Log.d(TAG, "Error Input Stream"); } 						
	}
	
	/**
	 * Returns true when the music stream volume is 0 or the ringer is set to silent or vibrate.
	 * Otherwise it returns false.
	 */
	public  boolean  isSlientMode() {
		boolean bSlientMode = false;       
		AudioManager audiomgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);        
		int mode = audiomgr.getRingerMode();        
		int vol = audiomgr.getStreamVolume(AudioManager.STREAM_MUSIC);        
		if (vol == 0) {            
			bSlientMode = true;                
		}        
	
		switch (mode) {        
		case AudioManager.RINGER_MODE_SILENT:             
			 bSlientMode = true;                          
			 break;        
		case AudioManager.RINGER_MODE_VIBRATE:                
			bSlientMode = true;                 
			break;     
		}        			

		return bSlientMode;
	}	
	
	public void play(String path, int loop)
	{
		if(loop == 1) bprvSlientMode = false;
			
		int rid=0;		
		try {  
			rid = R.raw.class.getField(path).getInt(null); 
		}  catch (Exception e) { Log.d(TAG, "Not Resource Play");  }  			
	
		try {				
			// A pool-loaded sound with loop 1 becomes -1, SoundPool's loop-forever value. Any
			// other value is passed as a repeat count, so loop 2 plays three times in all.
			if (mSoundPool.isLoaded(rid)) {
				if(loop == 1) mSoundPool.play(rid, -1);	// effect loop
				else          mSoundPool.play(rid, loop); 
			} else {
				// Any nonzero loop for a sound not in the pool restarts channel 0, replacing
				// whatever was looping there.
				if (loop != 0) { // looping background sound on channel 0
					HotDogMediaPlayer mp = mMedia.get(0);
					if(mp != null) {
						mp.play(rid);
						mp.setLoop(1);
					}
				} else {
					// Rotation example: with mChannel 3 the sound plays on channel 3, then
					// mChannel becomes 4, which is at least _MEDIA_CHANNEL, so it resets to 1.
					HotDogMediaPlayer mp = mMedia.get(mChannel);
					if(mp != null) { 
						mp.play(rid); 
						mp.setLoop(0);
						mChannel++;
						if(mChannel >= _MEDIA_CHANNEL)
							mChannel = 1;
					}
				}
			} 							
		} catch (Exception e) { Log.w(TAG, "Sound Play Error" + path);	} 	
	}
	
	public void stop(String path)
	{
		if(manager == null)
			return;
		
		int rid=0;
		
		try {  
			rid = R.raw.class.getField(path).getInt(null); 
		}  catch (Exception e) { Log.d(TAG, "Not Resource Stop");  }  	

		// A pool sound stops only its most recent stream. Otherwise every channel whose current
		// resource id matches is stopped.
		if (mSoundPool.isLoaded(rid)) {
			mSoundPool.stop(rid);
		} else {
			Iterator<Integer> keys = mMedia.keySet().iterator();
			while( keys.hasNext() ){
				Integer ch = keys.next();
				HotDogMediaPlayer mp = mMedia.get(ch);
				if (mp.getResID() == rid)	// only the channels that play this sound
					mp.stop();
			}
		}		
	}
	
	public void allstop()
	{
		if(manager == null)
			return;
		
		mSoundPool.allstop();	

		Iterator<Integer> keys = mMedia.keySet().iterator();
		while( keys.hasNext() ){
			Integer ch = keys.next();
			HotDogMediaPlayer mp = mMedia.get(ch);
			mp.stop();
		}
	}
	
	public void pause() {
		Log.e("dev01", "pause");
		if(manager == null)
			return;

		// The null check lets pause run before set_init. At that point the map is empty too, so
		// the whole call does nothing.
		if(mSoundPool != null)
		    mSoundPool.allpause();
		
		Iterator<Integer> keys = mMedia.keySet().iterator();
		while( keys.hasNext() ){
			Integer ch = keys.next();
			HotDogMediaPlayer mp = mMedia.get(ch);
			mp.pause();
		}
	}

	public void resume() {
		if(manager == null)
			return;
	
		if(mSoundPool != null)
		    mSoundPool.allresume();
		
		Iterator<Integer> keys = mMedia.keySet().iterator();
		while( keys.hasNext() ){
			Integer ch = keys.next();
			HotDogMediaPlayer mp = mMedia.get(ch);
			// Calls each channel's no-argument play, so how a channel resumes depends on
			// HotDogMediaPlayer.
			mp.play();
		}
	}
	
	public void release() {
		if(manager == null)
			return;
		
		mSoundPool.release();
		
		Iterator<Integer> keys = mMedia.keySet().iterator();
		while( keys.hasNext() ){
			Integer ch = keys.next();
			HotDogMediaPlayer mp = mMedia.get(ch);
			mp.release();
		}
		
		// After this the map is empty and the pool is released, so set_init is needed before
		// sounds can play again.
		mMedia.clear();		
	}
	
	public void setMediaMode(int mode) {
		if(manager == null)
			return;
		
		int nModeSet = 0;
	
		// Only the first key the iterator returns receives the mode, because nModeSet stops any
		// later player from getting it.
		Iterator<Integer> keys = mMedia.keySet().iterator();		
		while( keys.hasNext() ){
			Integer ch = keys.next();
			HotDogMediaPlayer mp = mMedia.get(ch);
			if(nModeSet == 0) {
				mp.setMediaMode(mode);
				nModeSet = 1;
			}
		}				
	}
	public  void set_volume(int volume)
	{
		if(manager == null)
			return;
		mSoundPool.setVolume(volume);
	}
		
	public void setVolumeUp() 
	{
		if(manager == null)
			return;
		
		mSoundPool.setVolumeUp();
		
		Iterator<Integer> keys = mMedia.keySet().iterator();
		// Changes volume through the first player the iterator yields. With an empty map, next()
		// throws NoSuchElementException.
		Integer ch = keys.next();
		HotDogMediaPlayer mp = mMedia.get(ch);
		mp.setVolumeUp();
		
		// When sound is audible again and the flag is set, the loop named in strloopsndID restarts
		// through play.
		if(!isSlientMode()) {
			if(bprvSlientMode) play(strloopsndID,1);
		}
	}
	
	public void setVolumeDwn() 
	{
		if(manager == null)
			return;
		
		// Unlike setVolumeUp, lowering the volume never restarts a loop.
		mSoundPool.setVolumeDwn();
		
		Iterator<Integer> keys = mMedia.keySet().iterator();
		Integer ch = keys.next();
		HotDogMediaPlayer mp = mMedia.get(ch);
		mp.setVolumeDwn();
	}		
}
