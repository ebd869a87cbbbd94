/*
 * Finds the first active audio stream by calling the hidden
 * android.media.AudioSystem.isStreamActive through reflection, checking streams in a fixed order.
 * The reflected Method is looked up once and kept in a static field, and any failure marks the
 * call unsupported so later checks return false without trying again.
 */
package com.dorlavia.android.util.sound.util;

import android.annotation.TargetApi;

import com.dorlavia.android.util.log.LogUtil;

import java.lang.reflect.Method;

@TargetApi(5)
public class AudioSystemUtil {

	private static final String	TAG				= LogUtil.getUtilTagForClass(AudioSystemUtil.class);
	/**
	 * Array order sets priority: an active alarm is reported ahead of active music.
	 */
	private static final int[]	STREAMS			= { //
													4, // STREAM_ALARM
													8, // STREAM_DTMF
													3, // STREAM_MUSIC
													5, // STREAM_NOTIFICATION
													2, // STREAM_RING
													1, // STREAM_SYSTEM
													0 // STREAM_VOICE_CALL
													};
	private static Boolean		isStreamActiveSupported;
	private static Method		METHOD;

	/**
	 * @return
	   Code       Type
	   0          STREAM_VOICE_CALL
	   1          STREAM_SYSTEM
	   2          STREAM_RING
	   3          STREAM_MUSIC
	   4          STREAM_ALARM
	   5          STREAM_NOTIFICATION
	   6          STREAM_BLUETOOTH_SCO
	   7          STREAM_SYSTEM_ENFORCED
	   8          STREAM_DTMF
	   9          STREAM_TTS
	 */
	public static int getStreamEnabled() {
		// Returns -1 when no stream is active or reflection is unavailable.
		for (int stream : STREAMS) {
			if (isStreamActive(stream)) {
				return stream;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	private static boolean isStreamActive(int stream) {
		// Null means not yet probed.
		if (isStreamActiveSupported == null || isStreamActiveSupported) {
			try {
				if (METHOD == null) {
					Class cl = Class.forName("android.media.AudioSystem");
					METHOD = cl.getDeclaredMethod("isStreamActive", new Class[] { Integer.TYPE, Integer.TYPE });
					isStreamActiveSupported = true;
				}
				// The method is static, so it is invoked with a null receiver.
				return (Boolean) METHOD.invoke(null, new Object[] { stream, 0 });
			} catch (Exception ex) {
				isStreamActiveSupported = false;
				LogUtil.e(TAG, ex);
			}
		}
		return false;
	}
}
