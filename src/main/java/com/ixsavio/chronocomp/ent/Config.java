/*
 * Extends BasicConfig with audio-format settings, platform-dependent acquisition times, and the
 * lists the measuring UI offers for beat rate, lift angle and motor windings. Values that depend
 * on the platform are fixed when the class initializes, by checking OS for Android or Tiny Core
 * Linux.
 */
package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;

public class Config extends BasicConfig{
    private static IAudioFormat defaultAudioFormat;
	public static final boolean AUDIO_SIGNED = true;
	public static final boolean AUDIO_BIG_ENDIAN = false;
	public static final int AUDIO_SAMPLE_SIZE_IN_BITS = 16;
	public static final int AUDIO_CHANNELS = 1;
	
	
	/**
	 * 8000 Hz on Android and 44100 Hz elsewhere.
	 */
	private static final float AUDIO_SAMPLE_RATE_DEFAULT = OS.isAndroid()?8000.0f:44100.0f;
	public static float AUDIO_SAMPLE_RATE = AUDIO_SAMPLE_RATE_DEFAULT;
	/**
	 * Built once from AUDIO_SAMPLE_RATE on the first call. Changing AUDIO_SAMPLE_RATE afterwards
	 * does not affect the cached format.
	 */
	public static IAudioFormat getDefaultAudioFormat(){

		if (defaultAudioFormat==null)
			defaultAudioFormat = new IAudioFormat.AudioFormat(AUDIO_SAMPLE_RATE, AUDIO_SAMPLE_SIZE_IN_BITS, AUDIO_CHANNELS, AUDIO_SIGNED, AUDIO_BIG_ENDIAN);
		return defaultAudioFormat;
	}

	public static IAudioFormat getAudioFormat(float sampleRate){
		return new IAudioFormat.AudioFormat(sampleRate, AUDIO_SAMPLE_SIZE_IN_BITS, AUDIO_CHANNELS, AUDIO_SIGNED, AUDIO_BIG_ENDIAN);
	}

	public static IAudioFormat getAudioFormat(float sampleRate,int sampleSizeInBits,
			int channels,
			boolean signed,
			boolean bigEndian){
		return new IAudioFormat.AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
	}
	
	/**
	 * 5 seconds on Android, 10 on Tiny Core Linux, 60 otherwise.
	 */
	public final static int VIEW_MAX_ACQ_TIME_SECONDS = OS.isAndroid()?5:(OS.isTinyCoreLinux()?10:60);


	public final static int ACQ_TIME_SECONDS_DEFAULT = OS.isAndroid()?20:(OS.isTinyCoreLinux()?20:60);
	public final static int DISK_SAVED_MAX_ACQ_TIME_SECONDS = OS.isAndroid()?20:(OS.isTinyCoreLinux()?20:60);
	public static int KEPT_MAX_ACQ_TIME_SECONDS = ACQ_TIME_SECONDS_DEFAULT;
	public static int FILE_MAX_RECORD_SECONDS = DISK_SAVED_MAX_ACQ_TIME_SECONDS;
	/**
	 * Protected and exposed read-only through isGenerateDemoMode.
	 */
	protected static boolean GENERATE_DEMO = false;
	
	
	public static final boolean SINGLE_APP = OS.isTinyCoreLinux();

	public static final int MINIMUN_REFRESH_RATE = 1000;

	public static final int LIFT_ANGLE_MIN = 20;
	public static final int LIFT_ANGLE_MAX = LIFT_ANGLE_MIN+40;
	public static final int LIFT_ANGLE_DEFAULT=52;

	private static final int[] BEATS_PER_HOUR_NETBOOK = new int[]{
		  4_800,
		  5_400,
		  6_000,
		  7_200,
		  9_000,
		  10_800,
		  12_000,
		  13_500,
		  14_400,
		  14_850,
		  16_200,
		  17_280,
		  18_000,
		  19_800,
		  21_600,
  		  27_000,
		  28_800,
		  36_000,
		  108_000,
	};
	
	private static final int[] BEATS_PER_HOUR_DEFAULT = new int[]{
		  3_600,
		  4_800,
		  5_400,
		  6_000,
		  7_200,
		  9_000,
		  10_800,
		  12_000,
		  13_500,
		  14_400,
		  14_850,
		  16_200,
		  17_280,
		  18_000,
		  19_800,
		  21_600,
		  27_000,
		  28_800,
		  36_000,
		  108_000,
	};
	
	/**
	 * NORMALIZED_BEATS_PER_HOUR refers to this same array, so a change to one is visible through
	 * both.
	 */
	public static final int[] BEATS_PER_HOUR = BEATS_PER_HOUR_DEFAULT; 
	
	/**
	 * Index 13 of the default list is 18000 beats per hour.
	 */
	public static final int BEAT_PER_HOUR_DEFAULT = BEATS_PER_HOUR[13];
	public static final int BEAT_ERROR_PRECISION=1;
	public static final int RATE_ERROR_PRECISION=0;


	public static final int[] NORMALIZED_BEATS_PER_HOUR = BEATS_PER_HOUR;

	public static enum ACQ_MODE{
		CONTINUOUS,
		SHORT,
		LONG,
		;
		
		/**
		 * SHORT gives 20 seconds; CONTINUOUS and LONG both give 600.
		 */
		public int getAcqTimeSeconds(){
			if(this == ACQ_MODE.SHORT)
				return 20;
			else
				return 600;
		}
	}
	public static ACQ_MODE ACQ_MODE_DEFAULT = ACQ_MODE.SHORT;



	public static final int MIN_ACQ_TIME_SECONDS_BEFORE_RESULTS_SHOW = 10;
	public static final int SHORT_ACQ_TIME_DEFAULT = 20;
	public static final int MAX_ACQ_TIME_DEFAULT = 600;

	public static final Integer[] REFRESH_RATES = {1,2,3,4,5};



	public static boolean isGenerateDemoMode(){
		return GENERATE_DEMO;
	}

	/**
	 * Returns a boxed copy, so callers can change it without touching BEATS_PER_HOUR.
	 */
	public static Integer[] getBeatRates(){
		int []bphs =BEATS_PER_HOUR;
		Integer []sbphs = new Integer[bphs.length];
		for(int i=0;i<bphs.length;i++){
			sbphs[i]=bphs[i];
		}
		return sbphs;
	}
	
	/**
	 * Yields 41 values, from 20 to 60 inclusive.
	 */
	public static Integer[] getLiftAngles(){
		Integer []lras = new Integer[LIFT_ANGLE_MAX-LIFT_ANGLE_MIN+1];
		int n = lras.length; 
		for(int i=0;i<n;i++){
			lras[i]=LIFT_ANGLE_MIN+i;
		}
		return lras;
	}
	
	public static final String[] MOTOR_WINDINGS = new String[]{
		"","1","2","3","4","5","6","7","8","9","10",
	};
	
	public static String LAUNCH_ARG_CLIENT_NAME = "hex";
	public static String LAUNCH_ARG_LICENCE = "lic";
	public static String MY_URL = "http://203.0.113.14/";
	public static String CHRONOCOMP_URL = "http://www.vendor.example/";


}
