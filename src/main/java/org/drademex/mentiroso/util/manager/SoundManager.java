/*
 * Plays short sound effects through a SoundPool, addressed by the app's own int keys such as
 * MOVIMIENTO. initSounds must run first to create the pool, the key map and the AudioManager.
 * addSound then loads a resource under a key, and the play methods look up that key and play it
 * only while the music setting is on.
 */
package org.drademex.mentiroso.util.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Gestiona los sonidos de la aplicación.
 */
public class SoundManager
{
        /** Variables **/
        public static int MOVIMIENTO = 1;
        public static int PULSABOTON = 3;
        public static int INICIO = 4, FIN = 5, PERDER = 6, GANAR = 7;
        public static int PULSABOTONERA = 8;
        public static int MOVER_CARTA = 9;
        public static int ROBAR = 10;
        
        /** Objetos **/
        private SoundPool mSoundPool;
        private AudioManager  mAudioManager;
        private HashMap<Integer, Integer> mSoundPoolMap;
        private Context mContext;
        
        public void initSounds(Context theContext) 
        {        
            mContext = theContext;
            // At most 10 streams can sound at once.
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            mSoundPoolMap = new HashMap();  
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);                            
          }
     
        /**
         * Añade un sonido al Gestor de sonidos.
         * @param index
         * @param SoundID
         */
        public void addSound(int index, int SoundID)
        {
        	// load returns a pool sound id at once while decoding goes on in the background, so a
        	// play issued right after may not sound.
        	mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
        }

        public void playSound(int index)
        {
        	if (ConfiguracionManager.getMusic(mContext)){
        		AudioManager am = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        		// One-shot effects play only in normal ringer mode, so silent and vibrate modes
        		// mute them.
        		if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
	        		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 5, 0, 1f);
        		}
        	}
        }        
        
        public void playLoopedSound(int index)
        {
        	if (ConfiguracionManager.getMusic(mContext)){
        		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        		// A loop count of -1 repeats until stopped, and priority 1 is below the 5 used for
        		// one-shot effects. The ringer mode is not checked here.
        		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f); 
        	}
        }
}
