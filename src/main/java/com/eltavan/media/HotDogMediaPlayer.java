package com.eltavan.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * One channel of HotDogMediaManager: a MediaPlayer for raw resources. While the media mode is 1
 * (the app in the background) it starts nothing; mode 0 resumes what was paused.
 */
public class HotDogMediaPlayer {
	private Context mContext;
	private MediaPlayer mPlayer;
	private AudioManager mAudioManager;
	private boolean mPaused = false;
	private int mMode = 0;
	private int mResID = 0;

	public HotDogMediaPlayer(Context ctx) {
		mContext = ctx;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	// rid : raw resource, played from its start in place of the channel's sound (held while mode is 1)
	public void play(int rid) {
		release();
		mResID = rid;
		if (rid == 0)
			return;
		mPlayer = MediaPlayer.create(mContext, rid);
		mPaused = true;
		play();
	}

	// Resumes a sound that pause() paused.
	public void play() {
		if (mPlayer != null && mPaused && mMode == 0) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public int getResID() {
		return mResID;
	}

	public void setLoop(int loop) {
		if (mPlayer != null)
			mPlayer.setLooping(loop == 1);
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPaused = false;
		}
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPaused = false;
	}

	public void setMediaMode(int mode) {
		mMode = mode;
		play();
	}

	// Sets the player's volume to the music stream's level, the scale HotDogSoundPool.play uses.
	public void setVolumeUp() {
		if (mPlayer != null) {
			float fVol = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mPlayer.setVolume(fVol, fVol);
		}
	}

	public void setVolumeDwn() {
		setVolumeUp();
	}
}
