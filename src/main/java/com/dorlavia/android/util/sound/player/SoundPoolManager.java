/*
 * Wraps an Android SoundPool with caller-chosen keys: register loads a sound and maps the key to
 * its sound id, and play looks the id up and remembers the resulting stream id under the same key
 * so stop(key) can end it. init replaces the pool and both maps, so sounds registered before must
 * be registered again. Playback returns 0 when the pool is gone, disabled, or the key is unknown.
 */
package com.dorlavia.android.util.sound.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundPoolManager {

    private static final String TAG = "SoundPoolSoundManager";
    /**
     * Maps each key to its SoundPool sound id; release leaves these entries in place, and the ids
     * refer to the released pool.
     */
    private HashMap<Object, Integer> pools;
    /**
     * Maps each key to the stream id of its latest play, so playing a key twice only keeps the
     * second stream.
     */
    private HashMap<Object, Integer> streams;
    private boolean enabled = true;
    private Context context;
    private SoundPool soundPool;
    private int soundCount = 0;
    private AudioManager mgr;

    public SoundPoolManager(Context context, int maxStream) {
        this(context, maxStream, AudioManager.STREAM_MUSIC);
    }

    public SoundPoolManager(Context context) {
        this(context, 3);
    }

    public SoundPoolManager(Context context, int maxStream, int stream) {
        this.context = context;
        mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        init(maxStream, stream);
    }

    public void init() {
        init(3, AudioManager.STREAM_MUSIC);
    }

    /**
     * Does nothing while disabled; otherwise closes any old pool and starts empty maps and a zero
     * count.
     */
    public void init(int maxStream, int stream) {
        if (enabled) {
            Log.d(TAG, "Initializing new SoundPool");
            this.release();
            soundPool = new SoundPool(maxStream, stream, 0);
            pools = new HashMap<Object, Integer>();
            streams = new HashMap<Object, Integer>();
            soundCount = 0;
        }
    }

    public void register(Object key, int file) {
        // The count grows only when the key is new; loading under an existing key replaces its id
        // without changing the count.
        if (soundPool != null && pools.put(key, soundPool.load(context, file, 1)) == null) {
            ++soundCount;
        }
    }

    public void register(Object key, String file) {
        if (soundPool != null && pools.put(key, soundPool.load(file, 1)) == null) {
            ++soundCount;
        }
    }

    /**
     * The key and count are dropped only when SoundPool reports a successful unload.
     */
    public synchronized void delete(Object key) {
        Integer id = pools.get(key);
        if (soundPool != null && id != null && soundPool.unload(id)) {
            pools.remove(key);
            --soundCount;
        }
    }

    public synchronized void release() {
        if (soundPool != null) {

            Log.d(TAG, "Closing SoundPool");
            soundPool.release();
            soundPool = null;
            soundCount = 0;
        }
    }

    public synchronized void setRate(int streamId, float rate) {
        if (soundPool != null) {
            soundPool.setRate(streamId, rate);
        }
    }

    public int play(Object key) {
        return this.play(key, 1, 0);
    }

    public int play(Object key, float volume) {
        return this.play(key, 1, 0, 1.0F, volume);
    }

    public int play(Object key, int priority, int loop) {
        return this.play(key, priority, loop, 1.0F);
    }

    public int play(Object key, int priority, int loop, float rate) {
        return this.play(key, priority, loop, rate, 1.0F);
    }

    /**
     * Returns the SoundPool stream id, or 0 when the pool is missing, disabled or the key unknown;
     * 0 results are not stored in streams.
     */
    public synchronized int play(Object key, int priority, int loop, float rate, float volume) {
        if (mgr == null) {
            mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (mgr == null) {
            throw new NullPointerException("AudioManager is null");
        } else if (soundPool != null && enabled) {
            Log.d(TAG, "Playing Sound " + key);
            Integer id = pools.get(key);
            int streamId = id != null ? soundPool.play(id, volume, volume, priority, loop, rate) : 0;
            if (streamId != 0) {
                streams.put(key, streamId);
            }
            return streamId;
        } else {
            return 0;
        }
    }

    public synchronized void setVolume(int streamId, float volume) {
        if (soundPool != null) {
            soundPool.setVolume(streamId, volume, volume);
        }
    }

    public synchronized void stop(int streamId) {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    /**
     * Removes the remembered stream before stopping, so a second stop for the same key does
     * nothing.
     */
    public synchronized void stop(Object key) {
        if (mgr == null) {
            mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (mgr == null) {
            throw new NullPointerException("AudioManager is null");
        } else {
            if (soundPool != null) {
                Log.d(TAG, "Stoping Sound " + key);
                Integer id = streams.remove(key);
                if (id != null) {
                    soundPool.stop(id);
                }
            }
        }
    }

    /**
     * Re-creates the pool when it has been released, but init skips creation when enabled is
     * false.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (soundPool == null) {
            this.init();
        }

    }

    public int getCount() {
        return this.soundCount;
    }
}
