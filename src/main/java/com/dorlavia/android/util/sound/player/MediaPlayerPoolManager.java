/*
 * Keeps one Android MediaPlayer per sound in two parallel registries, one keyed by raw resource id
 * and one keyed by a path or URI string, each paired with a pause flag. Callers first add a sound
 * with addMedia, then play, pause, stop, query or set the volume through the same key. Looking up
 * an unknown key logs an error and returns a neutral value such as 0 or false. The pause flags
 * decide whether playMedia resumes from the current position or restarts at zero. The enabled
 * switch gates only play, pause and isPlaying, and release frees every player, so sounds must be
 * added again afterwards.
 */
package com.dorlavia.android.util.sound.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaPlayerPoolManager {

    private static final String TAG = "MediaPlayerPoolManager";
    /**
     * Players for raw resources, keyed by resource id; a value can be null if MediaPlayer.create
     * failed when the sound was added.
     */
    private final SparseArray<MediaPlayer> poolsResourceId = new SparseArray<MediaPlayer>();
    private final HashMap<String, MediaPlayer> poolsPathToFile = new HashMap<String, MediaPlayer>();
    /**
     * True only between a successful pause and the next play or stop; SparseBooleanArray returns
     * false for absent ids, so unknown ids count as not paused.
     */
    private final SparseBooleanArray poolsResourceIdStateIsPause = new SparseBooleanArray();
    /**
     * Path-keyed counterpart of the pause flags, stored as boxed Booleans; addMedia and
     * reloadMedia set the entry to false so playMedia finds a value for every added path.
     */
    private final HashMap<String, Boolean> poolsPathToFileStateIsPause = new HashMap<String, Boolean>();
    private final AudioManager audioManager;
    private boolean enabled = true;

    private final Context context;
    private final int stream;

    public MediaPlayerPoolManager(Context context) {
        this(context, AudioManager.STREAM_MUSIC);
    }

    public MediaPlayerPoolManager(Context context, int stream) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        this.stream = stream;
    }

    /**
     * A resource whose player could not be created is stored as null, so it reports false here.
     */
    public boolean hasMedia(int resId) {
        return poolsResourceId.get(resId) != null;
    }

    /**
     * Tests key presence rather than the value, so a path whose player failed to load still
     * reports true.
     */
    public boolean hasMedia(String path) {
        return poolsPathToFile.keySet().contains(path);
    }

    /**
     * Reuses an existing player for the id, so adding the same resource twice keeps one player but
     * resets its pause flag to false.
     */
    public MediaPlayer addMedia(int resId) {
        MediaPlayer mp = poolsResourceId.get(resId);
        if (mp == null) {
            mp = createMediaPlayer(resId);
        }

        poolsResourceId.put(resId, mp);
        poolsResourceIdStateIsPause.put(resId, false);
        return mp;
    }

    /**
     * Both map entries are dropped before the player is released, so later calls for this id find
     * nothing and log instead of touching a released player.
     */
    public void removeMedia(int resId) {
        MediaPlayer mp = poolsResourceId.get(resId);
        poolsResourceIdStateIsPause.delete(resId);
        poolsResourceId.delete(resId);
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Replaces the player with a fresh one from the same resource and clears its pause flag; if no
     * entry exists yet, it falls back to addMedia.
     */
    public void reloadMedia(int resId) {
        MediaPlayer mp = poolsResourceId.get(resId);
        if (mp != null) {
            mp.release();
            poolsResourceId.put(resId, createMediaPlayer(resId));
            poolsResourceIdStateIsPause.put(resId, false);
        } else {
            this.addMedia(resId);
        }
    }

    /**
     * Null paths are ignored; otherwise it works like the resource-id reload, releasing the old
     * player before the new one is stored under the same key.
     */
    public void reloadMedia(String pathToFile) {
        if (pathToFile != null) {
            MediaPlayer mp = poolsPathToFile.get(pathToFile);
            if (mp != null) {
                mp.release();
                poolsPathToFile.put(pathToFile, createMediaPlayer(pathToFile));
                poolsPathToFileStateIsPause.put(pathToFile, false);
            } else {
                this.addMedia(pathToFile);
            }
        }
    }

    public void removeMedia(String path) {
        if (path != null) {
            MediaPlayer mp = poolsPathToFile.remove(path);
            poolsPathToFileStateIsPause.remove(path);
            if (mp != null) {
                mp.release();
            }
        }
    }

    public MediaPlayer addMedia(String path) {
        MediaPlayer mp = poolsPathToFile.get(path);
        if (mp == null) {
            mp = createMediaPlayer(path);
        }
        poolsPathToFile.put(path, mp);
        poolsPathToFileStateIsPause.put(path, false);
        return mp;
    }

    /**
     * Restarts from position 0 unless the sound was paused, in which case start() resumes where
     * pause left off; the flag is cleared afterwards so the next play restarts.
     */
    public void playMedia(int resId, boolean isLoop) {
        if (enabled) {
            MediaPlayer mediaPlayer = poolsResourceId.get(resId);
            if (mediaPlayer == null) {
                Log.e(TAG, "Pool is empty for resource " + resId);
            } else {
                mediaPlayer.setLooping(isLoop);
                if (poolsResourceIdStateIsPause.get(resId) == false) {
                    mediaPlayer.seekTo(0);
                }
                mediaPlayer.start();
                poolsResourceIdStateIsPause.put(resId, false);
            }
        }
    }

    /**
     * Returns the player's duration in milliseconds, or 0 when the id has no player.
     */
    public int getDuration(int resId) {
        int duration = 0;
        MediaPlayer mediaPlayer = poolsResourceId.get(resId);
        if (mediaPlayer == null) {
            Log.e(TAG, "Pool is empty for resource " + resId);
        } else {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    public int getDuration(String fileToPlay) {
        int duration = 0;
        MediaPlayer mediaPlayer = poolsPathToFile.get(fileToPlay);
        if (mediaPlayer == null) {
            Log.e(TAG, "Pool is empty for resource " + fileToPlay);
        } else {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    public int getCurrentPosition(int resId) {
        int currentPosition = 0;
        MediaPlayer mediaPlayer = poolsResourceId.get(resId);
        if (mediaPlayer == null) {
            Log.e(TAG, "Pool is empty for resource " + resId);
        } else {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    /**
     * The pause flag is set only if the player was actually playing, so pausing a stopped sound
     * leaves the next play starting at zero.
     */
    public void pauseMedia(int resId) {
        if (enabled) {
            MediaPlayer mediaPlayer = poolsResourceId.get(resId);
            if (mediaPlayer == null) {
                Log.e(TAG, "Pool is empty for resource " + resId);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    poolsResourceIdStateIsPause.put(resId, true);
                }
            }
        }
    }

    public void playMedia(String fileToPlay, boolean isLoop) {
        if (enabled) {
            MediaPlayer mediaPlayer = poolsPathToFile.get(fileToPlay);
            if (mediaPlayer == null) {
                Log.e(TAG, "Pool is empty for resource " + fileToPlay);
            } else {
                mediaPlayer.setLooping(isLoop);
                if (poolsPathToFileStateIsPause.get(fileToPlay) == false) {
                    mediaPlayer.seekTo(0);
                }
                mediaPlayer.start();
                poolsPathToFileStateIsPause.put(fileToPlay, false);
            }
        }
    }

    /**
     * Returns false when disabled, even if a player was left running before setEnabled(false).
     */
    public boolean isPlaying(String fileToPlay) {
        if (enabled) {
            MediaPlayer mediaPlayer = poolsPathToFile.get(fileToPlay);
            if (mediaPlayer == null) {
                Log.e(TAG, "Pool is empty for resource " + fileToPlay);
            } else {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    public boolean isPlaying(int resId) {
        if (enabled) {
            MediaPlayer mediaPlayer = poolsResourceId.get(resId);
            if (mediaPlayer == null) {
                Log.e(TAG, "Pool is empty for resource " + resId);
            } else {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    public void pauseMedia(String fileToStop) {
        if (enabled) {
            MediaPlayer mediaPlayer = poolsPathToFile.get(fileToStop);
            if (mediaPlayer == null) {
                Log.e(TAG, "Pool is empty for resource " + fileToStop);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    poolsPathToFileStateIsPause.put(fileToStop, true);
                }
            }
        }
    }

    /**
     * Unlike pause, stop is not gated by enabled; after stop() the player is prepared again so a
     * later start() can play without re-creating it.
     */
    public void stopMedia(int resId) {
        MediaPlayer mediaPlayer = poolsResourceId.get(resId);
        if (mediaPlayer == null) {
            Log.e(TAG, "Pool is empty for resource " + resId);
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                try {
                    // A stopped MediaPlayer must be prepared before it can start again; failures
                    // are only logged, leaving the player in whatever state prepare left it.
                    mediaPlayer.prepare();
                } catch (IOException ex) {
                    Logger.getLogger(MediaPlayerPoolManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalStateException ex) {
                    Logger.getLogger(MediaPlayerPoolManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                poolsResourceIdStateIsPause.put(resId, false);
            }
        }
    }

    public void stopMedia(String fileToStop) {
        MediaPlayer mediaPlayer = poolsPathToFile.get(fileToStop);
        if (mediaPlayer == null) {
            Log.e(TAG, "Pool is empty for resource " + fileToStop);
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                try {
                    mediaPlayer.prepare();
                } catch (IOException ex) {
                    Logger.getLogger(MediaPlayerPoolManager.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalStateException ex) {
                    Logger.getLogger(MediaPlayerPoolManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                poolsPathToFileStateIsPause.put(fileToStop, false);
            }
        }
    }

    /**
     * Unknown ids are ignored silently, because the private overload skips null players without
     * logging.
     */
    public void setVolume(int resId, float volume) {
        MediaPlayer mediaPlayer = poolsResourceId.get(resId);
        setVolume(mediaPlayer, volume);
    }

    public void setVolume(String fileToPlay, float volume) {
        MediaPlayer mediaPlayer = poolsPathToFile.get(fileToPlay);
        this.setVolume(mediaPlayer, volume);
    }

    /**
     * Applies the same gain to both left and right channels.
     */
    private void setVolume(MediaPlayer mediaPlayer, float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Stops any playing player before releasing it, then clears the players and their pause flags
     * for both key types.
     */
    public void release() {
        for (int i = 0, size = poolsResourceId.size(); i < size; i++) {
            MediaPlayer mp = poolsResourceId.valueAt(i);
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
            }
        }
        poolsResourceId.clear();
        poolsResourceIdStateIsPause.clear();

        for (String fileToPlay : poolsPathToFile.keySet()) {
            MediaPlayer mp = poolsPathToFile.get(fileToPlay);
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.release();
            }
        }
        poolsPathToFile.clear();
        poolsPathToFileStateIsPause.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only affects future play, pause and isPlaying calls; sounds already playing keep running.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Uses MediaPlayer.create, which returns an already prepared player or null; the stream type
     * is set only on a non-null result.
     */
    private MediaPlayer createMediaPlayer(int resId) {
        MediaPlayer mp = MediaPlayer.create(context, resId);
        if (mp != null) {
            mp.setAudioStreamType(stream);
        }
        return mp;
    }

    /**
     * The string is parsed as a Uri, so both plain file paths and URIs with a scheme are accepted.
     */
    private MediaPlayer createMediaPlayer(String path) {
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(path));
        if (mp != null) {
            mp.setAudioStreamType(stream);
        }
        return mp;
    }

    public int getStream() {
        return stream;
    }
}
