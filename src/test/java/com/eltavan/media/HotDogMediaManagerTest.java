/*
 * Tests the game's sound as the engine drives it through Natives' media callbacks. open() resets
 * HotDogMediaManager's statics, starts the activity and runs init and load for a short "effect"
 * and a long "bgm" resource. Tests call the callbacks by reflection and inspect, also by
 * reflection, each numbered channel's MediaPlayer and the SoundPool shadow. The assertions expect
 * "effect" in the pool, a looping "bgm" on channel 0 and one-shot "bgm" plays rotating over
 * channels 1 to 3.
 */
package com.eltavan.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;

import com.eltavan.ReadyActionGooglePlayFree.R;
import com.eltavan.ReadyActionGooglePlayFree.ReadyActionGooglePlayFree;
import com.eltavan.jni.Natives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game's sound, as the engine drives it through Natives' callbacks. */
@RunWith(RobolectricTestRunner.class)
public class HotDogMediaManagerTest {
	private ActivityController<ReadyActionGooglePlayFree> controller;
	private AudioManager audio;

	@Before
	public void open() {
		// a new process: the singleton and its channel counter start afresh
		ReflectionHelpers.setStaticField(HotDogMediaManager.class, "manager", null);
		// Static fields keep their values between tests, so they are put back by hand; mChannel 1
		// makes the first one-shot land on channel 1.
		ReflectionHelpers.setStaticField(HotDogMediaManager.class, "mChannel", 1);
		// the host knows the placeholders as sounds of 6 seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		controller = Robolectric.buildActivity(ReadyActionGooglePlayFree.class).setup();
		audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
		engine("onMediaInit");
		engine("onMediaLoad", ClassParameter.from(String.class, "effect"));
		engine("onMediaLoad", ClassParameter.from(String.class, "bgm"));
	}

	private static void engine(String callback, ClassParameter<?>... args) {
		ReflectionHelpers.callStaticMethod(Natives.class, callback, args);
	}

	private static void play(String name, int loop) {
		engine("onMediaPlay", ClassParameter.from(String.class, name), ClassParameter.from(int.class, loop));
	}

	private static MediaPlayer channel(int ch) {
		// getInstance(null) is used only after open() has built the singleton. mMedia maps channel
		// numbers to players, and release leaves a channel's mPlayer null, so this returns null
		// for an empty channel.
		Map<Integer, HotDogMediaPlayer> media = ReflectionHelpers.getField(HotDogMediaManager.getInstance(null), "mMedia");
		return ReflectionHelpers.getField(media.get(ch), "mPlayer");
	}

	private static ShadowSoundPool pool() {
		HotDogSoundPool pool = ReflectionHelpers.getField(HotDogMediaManager.getInstance(null), "mSoundPool");
		return shadowOf((SoundPool) ReflectionHelpers.getField(pool, "mPool"));
	}

	@Test
	public void shortSoundPlaysInThePool() {
		play("effect", 0);
		play("effect", 1);
		// A loop flag of 1 becomes SoundPool loop -1, meaning forever; 0 stays 0.
		assertEquals(0, pool().getResourcePlaybacks(R.raw.effect).get(0).loop);
		assertEquals(-1, pool().getResourcePlaybacks(R.raw.effect).get(1).loop);
		// Pool sounds take no channel, so channel 0 has no player.
		assertNull(channel(0));
	}

	@Test
	public void longSoundLoopsOnChannelZeroAndOneShotsRotate() {
		play("bgm", 1);
		assertTrue(channel(0).isPlaying());
		assertTrue(channel(0).isLooping());
		play("bgm", 0);
		MediaPlayer first = channel(1);
		play("bgm", 0);
		play("bgm", 0);
		// Trace: the loop took channel 0, and the one-shots took channels 1, 2 and 3 in turn.
		assertTrue(channel(2).isPlaying() && channel(3).isPlaying() && !channel(3).isLooping());
		// The fourth one-shot wraps back to channel 1. play(rid) releases the old player first,
		// which leaves it in END.
		play("bgm", 0);
		assertNotSame(first, channel(1));
		assertTrue(channel(1).isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertFalse(pool().wasResourcePlayed(R.raw.bgm));
	}

	@Test
	public void pausingTheGamePausesTheLoopAndResumingPlaysItAgain() {
		play("bgm", 1);
		play("bgm", 0);
		// Seven seconds outlast the 6-second sound, so the one-shot on channel 1 has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // the one-shot ends
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(channel(0)).getState());
		controller.resume();
		assertTrue(channel(0).isPlaying());
		// Pausing skips channel 1 because it is not playing, so its mPaused stays false and
		// resuming does not restart it.
		assertFalse(channel(1).isPlaying());
	}

	@Test
	public void stopStopsEverySoundAndReleaseFreesThem() {
		play("bgm", 1);
		play("bgm", 0);
		MediaPlayer loop = channel(0), shot = channel(1);
		engine("onMediaStop");
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(loop).getState());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(shot).getState());
		engine("onMediaRelease");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(shot).getState());
	}

	// a SoundPool that gives each play its own stream id, from 101 on, and notes what is done to a stream
	@Implements(SoundPool.class)
	public static class StreamPool extends ShadowSoundPool {
		/**
		 * The names of stream calls, in the order they were made.
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate) {
			super._play(soundID, left, right, priority, loop, rate);
			// super._play records the playback first, so the count includes this play: the first
			// play is stream 101 and the second is 102.
			return 100 + getResourcePlaybacks(R.raw.effect).size();
		}

		@Implementation
		protected void stop(int streamID) { calls.add("stop " + streamID); }

		@Implementation
		protected void pause(int streamID) { calls.add("pause " + streamID); }

		@Implementation
		protected void resume(int streamID) { calls.add("resume " + streamID); }
	}

	@Test
	@Config(shadows = StreamPool.class)
	public void poolSoundsStopPauseAndResumeByTheirStream() {
		play("effect", 0);
		play("effect", 1);	// the looping effect is stream 102
		controller.pause();
		controller.resume();
		HotDogMediaManager.getInstance(null).stop("effect");
		engine("onMediaStop");
		// Only the looping stream 102 is paused, resumed and stopped, once by stop("effect") and
		// once by onMediaStop; stream 101 never appears.
		assertEquals(List.of("pause 102", "resume 102", "stop 102", "stop 102"), ((StreamPool) pool()).calls);
	}

	@Test
	public void engineVolumeScalesThePool() {
		// With music at its maximum the pool plays at 1.0; after the engine sets 50, the next play
		// is at 0.5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		play("effect", 0);
		engine("onMediaSetVolume", ClassParameter.from(int.class, 50));
		play("effect", 0);
		assertEquals(1f, pool().getResourcePlaybacks(R.raw.effect).get(0).leftVolume, 0.001f);
		assertEquals(0.5f, pool().getResourcePlaybacks(R.raw.effect).get(1).leftVolume, 0.001f);
	}

	@Test
	public void volumeKeysMoveTheMusicAndTheLoopFollows() {
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		play("bgm", 1);
		// A true return means the activity consumed the key. Music moves from 5 to 6, and the loop
		// channel is set to 6 / max, the music level over the music maximum.
		assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6f / max, shadowOf(channel(0)).getLeftVolume(), 0.001f);
		assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5f / max, shadowOf(channel(0)).getLeftVolume(), 0.001f);
	}

	@Test
	public void unknownNamePlaysNothing() {
		// Loading and playing a name with no resource must leave both channels empty and log no
		// "Sound Play Error".
		engine("onMediaLoad", ClassParameter.from(String.class, "nothing"));
		play("nothing", 1);
		play("nothing", 0);
		assertNull(channel(0));
		assertNull(channel(1));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HotDogMediaManager.TAG))
			assertFalse(item.msg, item.msg.startsWith("Sound Play Error"));
	}
}
