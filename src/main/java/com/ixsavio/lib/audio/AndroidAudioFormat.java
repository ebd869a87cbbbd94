/*
 * Probes the device microphone for each combination of sample rate, 8- or 16-bit PCM encoding and
 * channel setting, and collects the ones that can record. available() asks AudioRecord for the
 * minimum buffer size, opens a recorder with that size, and keeps the combination if the recorder
 * initializes. It then records briefly and logs how much was read. Each instance holds the values
 * that were tested, and toString formats them for the debug log.
 */
package com.ixsavio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixsavio.chronocomp.common.lib.log.LogMessage;

import java.util.ArrayList;
import java.util.List;

class AndroidAudioFormat {

  /**
   * Constructor
   *  
   *  @param sampleRate
   *  @param channelConfig
   *  @param encoding
   *  @param minBuffSize
   */
  AndroidAudioFormat(int sampleRate, int channelConfig, int encoding, int minBuffSize) {
    this.sampleRate = sampleRate;
    this.channelConfig = channelConfig;
    this.encoding = encoding;
    this.minBuffSize = minBuffSize;
  }

  int sampleRate;
  int channelConfig;
  int encoding;
  int minBuffSize;

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Any encoding other than 16-bit PCM is labelled as 8 bits, and the channel setting is printed
    // as its raw int.
    return sampleRate + "Hz " +
           (encoding == AudioFormat.ENCODING_PCM_16BIT ? " 16 bits " : " 8 bits " ) + 
           channelConfig +
           " MinBuffSize:" + minBuffSize;
  }
  
  /**
   * Return all audio format available on the device
   * @return list of supported audios formats
   */
  public static List<AndroidAudioFormat> available() {
    // 8 rates × 2 encodings × 4 channel values give 64 probes, and each one that initializes
    // sleeps 100 ms, so the call can block for seconds.
    final int[] samples = new int[] {8000, 11025, 16000, 22050, 32000, 44100, 47250, 48000};
    final List<AndroidAudioFormat> formats = new ArrayList<>();
    
    for (int sampleRate : samples) {
      for (short audioFormat : new short[] {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
        for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO, 2, 3 }) {
          try {
            int minBuffSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            AndroidAudioFormat audioParams = new AndroidAudioFormat(sampleRate, channelConfig, audioFormat, minBuffSize);
            LogMessage.debug("TESTING: " + audioParams);
            // getMinBufferSize returns a negative error code for a rejected combination, so no
            // recorder is built for it.
            if (minBuffSize < 0) {
              LogMessage.debug("INVALID: " + audioParams);
            } else {
              byte[] tempBuffer = new byte[minBuffSize];
              AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, tempBuffer.length);
              // The format is kept as soon as the recorder initializes; the test read after it
              // only logs and never removes it.
              if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                formats.add(audioParams);
                audioRecord.startRecording();
                Thread.sleep(100);
                LogMessage.debug("READING count: " + audioRecord.read(tempBuffer, 0, tempBuffer.length));
                audioRecord.stop();
              } else {
                LogMessage.debug("INVALID 2: " + audioParams);
              }
              // The recorder is released on both branches of the state check, so the microphone is
              // free for the next probe.
              audioRecord.release();
            }
          } catch (Exception e) {
            // A failure is only logged and the loop moves on; a format already added stays in the
            // list.
            LogMessage.debug(e);
          }
        }
      }
    }
    return formats;
  }
}
