/*
 * Plays short effects through a SoundPool and music through a MediaPlayer, scaling both by the
 * current music-stream volume. All state is static and shared: getInstance returns the single
 * object, initManager must run before loading or playing, and cleanup releases everything and
 * clears the instance. Callers choose their own effect indices, which map to SoundPool sound ids,
 * and playSound returns a stream id for setLoop and stopSound. Only one music track exists at a
 * time; playMusic ends the previous track first.
 */
package com.evrelix.knifeofdeath;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundManager
{
private static SoundManager _instance;
private static SoundPool mSoundPool;
private static HashMap<Integer, Integer> mSoundPoolMap;
private static AudioManager  mAudioManager;
private static Context mContext;

private SoundManager()
{
}

static synchronized public SoundManager getInstance()
{
	if (_instance == null)
	{	_instance = new SoundManager();
	}
	return _instance;
}

public void initManager(Context theContext, int num_sounds)
{
	// The context is replaced on every call, but the pool, map and audio manager are kept once
	// created, so num_sounds takes effect only on the first call after cleanup.
	mContext = theContext;
	
	if(mSoundPool == null){
	mSoundPool = new SoundPool(num_sounds, AudioManager.STREAM_MUSIC, 0);}

	if(mSoundPoolMap == null){
	mSoundPoolMap = new HashMap<Integer, Integer>();}

	if(mAudioManager == null){
	mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);}
}

public void loadSound(int index, int ResourceID)
{
	// Reusing an index overwrites the mapping, and the earlier sound stays loaded in the pool;
	// SoundPool.load returns at once and decodes in the background.
	mSoundPoolMap.put(index, mSoundPool.load(mContext, ResourceID, 1));
}

public int playSound(int index, float volume, float pan, float rate, int loop, int priority)
{
	float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	float streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	// The stream volume index as a share of its maximum, so gains stay in SoundPool's 0..1.
	streamVolume = streamVolume / streamMaxVolume;
	// volume of the side opposite to the pan direction
	float weakVol=volume-Math.abs(pan)*volume;
	
	// Example: volume 0.8 and pan -0.5 give weakVol 0.8 - 0.4 = 0.4. A |pan| above 1 would make it
	// negative, hence the clamp at 0.
	if(weakVol>=1)
	{
		weakVol=1;
	}
	else if (weakVol<0)
	{
		weakVol=0;
	}

	float leftVolume=0;
	float rightVolume=0;
	
	// The panned-toward side gets full volume; the other side gets weakVol. Both are scaled by the
	// stream volume.
	if(pan<0)
	{
		leftVolume=volume*streamVolume;
		rightVolume=weakVol*streamVolume;
	}
	else if(pan>0)
	{
		rightVolume=volume*streamVolume;
		leftVolume=weakVol*streamVolume;
	}
	else{
		leftVolume=volume*streamVolume;
		rightVolume=volume*streamVolume;
	}
	

	// Example: volume 0.8 at stream index 10 of 15 gives 0.53, and each side is capped at 1.
	if(leftVolume>1){
		leftVolume=1;
	}
	
	if(rightVolume>1){
		rightVolume=1;
	}
	
	Log.w("PLAYSOUND","LOOP: " + String.valueOf(loop) +" LVOL: " + String.valueOf(leftVolume) + " RVOL: " + String.valueOf(rightVolume) + " STRMVOL: " + String.valueOf(streamVolume) + " MAXVOL: " + String.valueOf(streamMaxVolume));
	// An index never passed to loadSound makes get return null, and the unboxing throws
	// NullPointerException. loop follows SoundPool: 0 plays once and -1 repeats forever.
	int streamID = mSoundPool.play(mSoundPoolMap.get(index).intValue(),
            leftVolume, rightVolume, priority, loop, rate);
	
	
	return streamID;
}

public void setLoop(int streamID,int loop)
{
	mSoundPool.setLoop(streamID, loop);
}

public void stopSound(int streamID)
{
	mSoundPool.stop(streamID);
}


// MUSIC
private static MediaPlayer mMusicPlayer = null;

public void playMusic(int ResourceID,boolean loop)
{
	if(mMusicPlayer!=null){
		Log.w("PLAYMUSIC","ENDING CURRENT MUSIC");
		
		endMusic();
	}
	Log.w("PLAYMUSIC","START NEW MUSIC LOOP: " + String.valueOf(loop));
	// MediaPlayer.create returns an already prepared player, or null on failure; on null no music
	// plays and mMusicPlayer stays null.
	mMusicPlayer = MediaPlayer.create(mContext, ResourceID);
	if(mMusicPlayer!=null)
	{
		// Same stream-volume share as playSound; for example, index 10 of 15 gives 0.67 on each
		// channel.
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mMusicPlayer.setVolume(streamVolume, streamVolume	);
		mMusicPlayer.setLooping(loop);
		
		if(loop==false){
			mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				public void onCompletion(MediaPlayer player) {
					Log.w("MUSICPLAYER ONCOMPLETIONLISTENER","MUSIC IS COMPLETED!");
				}
			});}
		
		startMusic();
		
	}

}

public void startMusic()
{
	// startMusic, stopMusic and endMusic use mMusicPlayer directly, so they need a successful
	// playMusic beforehand.
	mMusicPlayer.start();
}

public void stopMusic()
{
	mMusicPlayer.stop();
}

public void endMusic()
{
	mMusicPlayer.stop();
	// After release only playMusic can start music again.
	mMusicPlayer.release();
	mMusicPlayer = null;
}

public void cleanup()
{
	Log.w("SOUNDMANAGER::CLEANUP","Release SoundPool");
	
	if(mMusicPlayer!=null){
		endMusic();
	}
	
	// Needs initManager to have run. Because _instance is nulled too, a later getInstance builds a
	// new manager that must be initialised again.
	mSoundPool.release();
	mSoundPool = null;

	mSoundPoolMap.clear();
	mSoundPoolMap = null;

	mAudioManager.unloadSoundEffects();
	mAudioManager = null;

	mContext = null;

	_instance = null;
}
}
