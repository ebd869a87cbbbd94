/*
 * Plays a WAV file through a static-mode AudioTrack and feeds the decoded bytes that have just
 * been played to a list of PAnalyse analysers. play() loads the file set by setPathFileRecord,
 * builds the track, and registers a listener that is called every 50 frames and passes the newly
 * played byte range to each analyser. Looping is done by a shared daemon timer task that tears the
 * track down shortly before its computed end and calls internalPlay again, which reloads the file.
 * audioTrackLock guards pAudio, audioTrack and endTask across the caller thread, the timer thread
 * and the listener. stopByUser is the play/stop flag and is checked by the listener and by the
 * timer task.
 */
package com.dorlavia.android.util.sound.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.analytics.AnalyticsUtil;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.sound.analyse.PAnalyse;
import com.dorlavia.android.util.sound.util.PAudio;
import com.dorlavia.android.util.sound.util.PWaveUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PPlayer {

    private static final String TAG = LogUtil.getUtilTagForClass(PPlayer.class);
    /**
     * timer par defaut
     */
    private static final Timer TIMER = new Timer(true);
    /**
     * Held by internalPlay, loadSound, the loop task and stop, so a track is never released while
     * another thread is building or starting it.
     */
    private final Object audioTrackLock = new Object();
    private String pathToFile;
    /**
     * Decoded sound for the current file; loadSound sets it to null first and leaves it null when
     * reading fails.
     */
    private PAudio pAudio;
    private AudioTrack audioTrack;
    private TimerTask endTask;
    private final List<PAnalyse> pAnalyses = new ArrayList<PAnalyse>();
    /**
     * True while idle; play sets it false and stop sets it true, and the loop task reads it to
     * decide whether to start again.
     */
    private volatile boolean stopByUser = true;
    private final Context context;
    /**
     * Number of frames between position notifications, which sets how often the analysers run.
     */
    private static final int PERIOD = 50;
    /**
     * Bytes per frame used to turn frame positions into byte offsets, e.g. frame 150 maps to byte
     * 300.
     */
    private static final int NB_BLOCK_ALIGN = 2;

    public PPlayer(Context context, PAnalyse... pAudioAnalyses) {
        this.context = context;
        pAudio = new PAudio();
        if (pAudioAnalyses != null) {
            this.pAnalyses.addAll(Arrays.asList(pAudioAnalyses));
        }
    }

    /**
     * Reads the file into pAudio, builds a static AudioTrack sized to the whole sound, writes all
     * bytes into it, initialises every analyser and attaches the position listener; a missing file
     * or failed read leaves pAudio null and shows a toast.
     */
    private void loadSound() {
        pAudio = null;
        InputStream inputStream = null;
        if (pathToFile != null) {
            File pathFile = new File(pathToFile);

            if (pathFile.exists()) {
                try {
                    inputStream = new FileInputStream(pathFile);
                } catch (FileNotFoundException ex) {
                    LogUtil.i(TAG, ex);
                }
                if (inputStream != null) {
                    synchronized (audioTrackLock) {
                        try {
                            pAudio = PWaveUtil.readWave(inputStream);
                        } catch (IOException ex) {
                            LogUtil.i(TAG, ex);
                        }

                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                            LogUtil.i(TAG, ex);
                        }

                        if (pAudio == null) {
                            showErrorToast();
                        }

                        if (pAudio != null) {
                            try {

                                // Static mode needs the buffer size to equal the data length, so
                                // the full sound is copied in once and replayed from memory.
                                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, pAudio.getSampleRate(), pAudio.getChannelConfiguration(), pAudio.getEncoding(), pAudio.getAudio().length, AudioTrack.MODE_STATIC);
                                audioTrack.write(pAudio.getAudio(), 0, pAudio.getAudio().length);

                            } catch (IllegalArgumentException ex) {
                                audioTrack = null;
                                showErrorToast();
                                AnalyticsUtil.sendException("FIXED " + ex.getMessage(), false);
                                return;
                            }


                            if (pAnalyses != null) {
                                for (PAnalyse pAudioAnalyse : pAnalyses) {
                                    pAudioAnalyse.init(pAudio.getAudio(), NB_BLOCK_ALIGN);
                                }
                            }

                            audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                                // Frame position at the previous notification; the span from it to
                                // the current position is the audio that is analysed next.
                                private int oldFramePosition;
                                // Captures the sound this track was built from, so the listener
                                // analyses those bytes even if pAudio is replaced by a later load.
                                private final PAudio pAudioTmp = pAudio;

                                @Override
                                public void onMarkerReached(AudioTrack track) {
                                }

                                @Override
                                public void onPeriodicNotification(AudioTrack track) {
                                    if (!stopByUser && track != null) {
                                        int framePosition = 0;
                                        try {
                                            framePosition = track.getPlaybackHeadPosition();
                                        } catch (IllegalStateException e) {
                                            LogUtil.d(TAG, e);
                                            return;
                                        }

                                        // Only forward movement is analysed; e.g. old 100 and new
                                        // 150 passes byte offset 200 and length 100 to each
                                        // analyser.
                                        if (oldFramePosition < framePosition) {
                                            if (oldFramePosition < 0) {
                                                oldFramePosition = 0;
                                            }
                                            if (pAudio != null && pAudioTmp != null && pAudioTmp.getAudio() != null) {
                                                if (oldFramePosition * NB_BLOCK_ALIGN < pAudioTmp.getAudio().length) {
                                                    if (pAnalyses != null) {
                                                        for (PAnalyse pAnalyse : pAnalyses) {
                                                            if (pAnalyse != null) {
                                                                pAnalyse.analyse(pAudioTmp.getAudio(), oldFramePosition * NB_BLOCK_ALIGN, (framePosition - oldFramePosition) * NB_BLOCK_ALIGN);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        oldFramePosition = framePosition;
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Only an Activity context can post to the UI thread here, so with any other Context the error
     * is not shown.
     */
    private void showErrorToast() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, AndroidI18nBundle.get("audio.corrupt"), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reloads the sound on each call, including each loop repetition, then starts the track only
     * if it is stopped and initialised.
     */
    private void internalPlay(final float rate, final boolean loops) {
        synchronized (audioTrackLock) {
            loadSound();

            if (audioTrack != null && pAudio != null && pAudio.getAudio() != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.flush();
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    // The head starts at frame 100, so the first 100 frames of the buffer are not
                    // played.
                    audioTrack.setPlaybackHeadPosition(100);
                    audioTrack.setPositionNotificationPeriod(PERIOD);

                    // The playback rate is scaled from the file's sample rate, e.g. 44100 Hz at
                    // rate 0.5 plays at 22050 Hz.
                    audioTrack.setPlaybackRate((int) (pAudio.getSampleRate() * rate));
                    audioTrack.play();

                    if (loops) {
                        if (endTask != null) {
                            endTask.cancel();
                        }
                        // Runs on the shared timer thread: it releases the current track under the
                        // lock, then restarts playback outside the lock unless stop was called
                        // meanwhile.
                        endTask = new TimerTask() {

                            @Override
                            public void run() {
                                synchronized (audioTrackLock) {
                                    if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                                        audioTrack.setPlaybackPositionUpdateListener(null);
                                        audioTrack.flush();
                                        audioTrack.stop();
                                        audioTrack.release();
                                    }
                                }
                                if (!stopByUser) {
                                    internalPlay(rate, loops);
                                }
                            }
                        };

                        long timeToSchedule = 0L;
                        try {
                            // Treats each frame as two bytes: e.g. 88200 bytes at 44100 Hz is
                            // 44100 frames, 1000 ms, so the task is scheduled 100 ms earlier, at
                            // 900 ms.
                            timeToSchedule = (long) ((float) ((float) pAudio.getAudio().length / 2 / audioTrack.getPlaybackRate()) * 1000) - 100;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        if (timeToSchedule < 0) {
                            timeToSchedule = 0L;
                        }
                        TIMER.schedule(endTask, timeToSchedule);
                    }
                }
            }
        }
    }

    /**
     * Ignored while already playing, so repeated calls do not start a second track or loop task.
     */
    public void play(float rate, boolean loops) {
        if (stopByUser) {
            stopByUser = false;
            internalPlay(rate, loops);
        }
    }

    public boolean isPlay() {
        return !stopByUser;
    }

    /**
     * Setting the flag under the lock and cancelling the task keeps a pending loop from
     * restarting; the track is released and cleared so the next play builds a new one.
     */
    public void stop() {
        synchronized (audioTrackLock) {
            stopByUser = true;
            if (endTask != null) {
                endTask.cancel();
            }

            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.setPlaybackPositionUpdateListener(null);
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    /**
     * Takes effect at the next play, since the file is read only when playback starts.
     */
    public void setPathFileRecord(String pathToFile) {
        this.pathToFile = pathToFile;
    }
}
