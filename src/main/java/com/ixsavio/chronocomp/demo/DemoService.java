/*
 * Packs a recorded measure into a demo blob and later replays that blob as a live beat source.
 * generateCompressedDemoData turns a chronogram's kept data into 16-bit samples and tic/tac times,
 * and compress stores them with the rate, limits and calibre in a serialized map, then gzips it.
 * getBeatProducer loads a blob from the classpath resource, then the local demo file, then the
 * server, and rebuilds the values. BeatProducerDemoIpml then feeds them, at real-time pace, into a
 * demo chronogram and a pipe. The one-letter map keys are the contract between compress and
 * getBeatProducer.
 */
package com.ixsavio.chronocomp.demo;

import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.lib.dsp.filter.AbstractFilter;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.processor.BeatProducer;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.lib.io.IOUtils;
import com.ixsavio.lib.ser.MapWrapper;
import com.ixsavio.lib.ser.SimpleMapSerializer;
import com.ixsavio.lib.util.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DemoService {

	private static final String RESOURCE_BASE = "/demo/";
	private static final String DEFAULT_DEMO_FILE_NAME="demo1";




	/**
	 * Keys of the serialized demo map; compress writes them and getBeatProducer reads them, so a
	 * change must be made on both sides or older blobs stop loading.
	 */
	static final String SAMPLE_RATE = "s";
	static final String BEATS_PER_SECOND = "b";
	static final String MAX_INPUT_LIMIT = "m";
	static final String SAMPLES = "d";
	static final String TAC = "t";
	static final String CALIBRE = "c";



	/**
	 * Creates the demo directory under the data root when absent; Config.chronocompRootDataDir
	 * must be set before this is called.
	 */
	private static File getDemoFile() {
		File demoDir = new File(Config.chronocompRootDataDir,Config.DEMO_RELDIR);
		if (!demoDir.exists()){
			demoDir.mkdirs();
		}
		File demoFile = new File(demoDir, DEFAULT_DEMO_FILE_NAME);
		return demoFile;
	}

	/**
	 * Looks in the classpath resource first, then the local demo file. A missing local file raises
	 * FileNotFoundException, which reaches the caller as an IOException. A NullPointerException
	 * inside the try becomes the "Demo not found" IOException.
	 */
	private static byte[] fetchDemo() throws IOException{
		try{

			InputStream is = DemoService.class.getResourceAsStream(RESOURCE_BASE+DEFAULT_DEMO_FILE_NAME);
			if(is==null){
				is = new FileInputStream(getDemoFile());
				LogMessage.debug("Found demo from local store");
			} else
			LogMessage.debug("Found demo from resource");

			byte[] bytes = IOUtils.readFully(is);
			is.close();

			try {
				LogMessage.debug("Demo file MD5: "+MD5.hexDigest(bytes));
			} catch (NoSuchAlgorithmException e) {
				//Impossible
			}
			return bytes;
		}catch(NullPointerException e){
		}
		throw new IOException("Demo not found");

	}

	/**
	 * Writes the blob into four sibling module resource folders, each resolved relative to the
	 * working directory. mkdir creates only the last "demo" level, so the parent folders must
	 * already exist.
	 */
	private static void saveDemo(byte[] demoData) throws IOException{
		String[] paths = {"desktop","android-light","android-pro","server"};
		for(String path: paths){
			path = "../"+path+"/src/main/resources/demo/";
			File f = new File(path);
			f.mkdir();
			path+=DEFAULT_DEMO_FILE_NAME;
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(demoData);
			fos.close();
		}
	}

	/**
	 * gos.close() must come before toByteArray, because closing flushes the remaining deflated
	 * bytes and the gzip trailer.
	 */
	private static byte[] compress(float sampleRate, short samples[], float tAC[],float beatsPerSecond, float maxInputLimit, Calibre calibre) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(baos);

		Map<String, Object> map = new HashMap<String,Object>();
		map.put(SAMPLE_RATE, sampleRate);
		map.put(BEATS_PER_SECOND, beatsPerSecond);
		map.put(MAX_INPUT_LIMIT, maxInputLimit);
		map.put(SAMPLES, samples);
		map.put(TAC, tAC);

		map.put(CALIBRE, MapWrapper.toMap(calibre));
		byte[] data = SimpleMapSerializer.serialize(map);
		gos.write(data);
		gos.close();
		return baos.toByteArray();
	}

	public static void saveDemo(Measures.Measure mesure,  Calibre calibre) throws IOException{
		Chronogram chronogram = mesure.getChronogram();

		byte[] compressedDemoData = generateCompressedDemoData(chronogram, calibre);
		saveDemo(compressedDemoData);
	}

	/**
	 * Resamples signals above 8000 Hz down to 8000 Hz. It then scales each value by maxInputLimit
	 * / maxAmplitude. With a limit of 32767 and a peak of 0.5 the factor is 65534, so a value of
	 * 0.25 becomes 16383. When maxAmplitude is 0, every sample stays 0.
	 */
	private static byte[] generateCompressedDemoData(Chronogram c,Calibre calibre) throws IOException{
		DemoChronogramImpl dc = DemoChronogramImpl.toDemoChronogram(c);
		Chronogram.Info data = dc.getTotalKeptData();
		Signal signal = data.getSignal();
		if(signal.getFE()>8000.0){
			signal = AbstractFilter.reSample(signal, 8000.0);
		}
		double[] values = signal.getValues();

		double maxInputLimit = dc.getMaxInputLimit();
		double maxAmplitude = data.getMaxAmplitude();

		short[] samples = new short[values.length];
		if(maxAmplitude>0.0){
			double fact = maxInputLimit / maxAmplitude;
			// The short cast truncates toward zero.
			for(int i=samples.length;i-->0;){
				samples[i] = (short)(values[i]*fact);

			}
		}
		double[] tacPx = data.getTacPx();
		// Keeps only the even-indexed entries of tacPx. A length of 6 gives 3 entries, taken from
		// indices 0, 2 and 4. An odd length drops the last entry.
		float[] tAC = new float[tacPx.length/2];

		for(int i=0; i<tAC.length; i++){
			tAC[i]= (float)tacPx[i*2];
		}

		// Here the max input limit comes from the original chronogram c, while the scaling above
		// used dc's value.
		byte[] ser = compress((float)signal.getFE(),samples,tAC,(float)dc.getBeatsPerSecond(),(float)c.getMaxInputLimit(), calibre);
		LogMessage.debug("samples: "+values.length+" tAC: "+tacPx.length);
		return ser;

	}

	/**
	 * Falls back to the server only when the local lookup throws. A server copy is cached to the
	 * demo file, and a failed cache write is only logged. A null result from every source ends in
	 * DEMO_NOT_AVAILABLE.
	 */
	public static BeatProducer getBeatProducer() throws EntException{
		byte[] demoData = null;
		try {
			demoData = fetchDemo();
		} catch (IOException e) {
			LogMessage.debug("Can't get demo file, fetch from server");
			demoData = DemoClient.fetchDemo(DEFAULT_DEMO_FILE_NAME);
			if(demoData!=null){
				try {
					FileOutputStream fos = new FileOutputStream(getDemoFile());
					fos.write(demoData);
					fos.close();
					LogMessage.debug("Demo file, fetched from server");
				} catch (IOException e1) {
					LogMessage.debug(e1);
				}
			}
		}
		if(demoData==null)
			throw new EntException(EntException.ERROR.DEMO_NOT_AVAILABLE);
		return getBeatProducer(demoData);
	}

	/**
	 * Gunzips and deserializes the blob, and a failure at either step ends in DEMO_NOT_AVAILABLE.
	 * The sample rate, samples, tic/tac times, beats per second and input limit must all be
	 * present with the exact stored types. A calibre that cannot be rebuilt is only warned about
	 * and becomes null.
	 */
	private static BeatProducer getBeatProducer(byte[] demoCompressedData) throws EntException{
		ByteArrayInputStream bais = new ByteArrayInputStream(demoCompressedData);
		Map<String, Object> map;
		try {
			GZIPInputStream gis = new GZIPInputStream(bais);
			byte[] demoUnCompressedData = IOUtils.readFully(gis);
			gis.close();
			map = (Map<String, Object>) SimpleMapSerializer.deserialize(demoUnCompressedData);
		} catch (IOException e1) {
			LogMessage.debug(e1);
			throw new EntException(EntException.ERROR.DEMO_NOT_AVAILABLE);
		}
		Float sampleRate = get(map, SAMPLE_RATE, Float.class);
		short[] sSamples  = get(map, SAMPLES, short[].class);
		float[] fTAC = get(map, TAC, float[].class);
		Float beatsPerSecond = get(map, BEATS_PER_SECOND, Float.class);
		Float maxInputLimit = get(map, MAX_INPUT_LIMIT, Float.class);

		Map mapCalibre = get(map, CALIBRE, Map.class);
		Calibre calibre;
		try {
			calibre = (Calibre)MapWrapper.toObject(mapCalibre, Calibre.class);
		} catch (IOException e) {
			LogMessage.warn(e,DemoService.class);
			calibre = null;
		}

		// Widens the shorts to doubles without rescaling, so samples keep the scale set in
		// generateCompressedDemoData.
		double[] samples = new double[sSamples.length];
		for(int i=samples.length;i-->0;){
			samples[i]=sSamples[i];
		}
		double[] tAC = new double[fTAC.length];
		for(int i=tAC.length;i-->0;){
			tAC[i]=fTAC[i];
		}


		BeatProducerDemoIpml beatProducer;
		try {
			beatProducer = new BeatProducerDemoIpml(sampleRate, samples, tAC, beatsPerSecond, maxInputLimit, calibre);
		} catch (IOException e) {
			LogMessage.debug(e);
			throw new EntException(EntException.ERROR.DEMO_NOT_AVAILABLE);
		}

		return beatProducer;
	}


	/**
	 * Returns the entry only when its runtime class is the requested type or a subtype, with no
	 * conversion. For example, a Double stored under a key read as Float yields null.
	 */
	@SuppressWarnings("unchecked")
	private static <T>T get(Map<String, Object> map, String key, Class<T> type) {
		Object o  = map.get(key);
		if(o!=null && type.isAssignableFrom(o.getClass()))
			return (T)o;
		else
			return null;
	}

	/**
	 * Replay thread. Each tic/tac pair goes both to the demo chronogram and, as two doubles (16
	 * bytes), into a 1024-byte pipe that readDouble drains.
	 */
	private static class BeatProducerDemoIpml extends Thread implements BeatProducer {
		private static final int PIPE_SIZE = 1024;
		/**
		 * Set from the pipe fill level just before each write; it is true when 1024 or more bytes
		 * are still unread.
		 */
		volatile boolean overflow ;
		protected PipedOutputStream pipeOut = new PipedOutputStream();
		protected DataOutputStream dout = new DataOutputStream(pipeOut);
		/**
		 * Stays true until start(), so calling run() directly skips the replay loop.
		 */
		volatile boolean halt=true ;
		protected PipedInputStream pipeIn ;
		protected DataInputStream din;
		double sampleRate;
		double[] samples;
		double[] tAC;
		DemoChronogramImpl chronogram;

		BeatProducerDemoIpml(double sampleRate, double[] samples, double[] tAC, double beatsPerSecond, double maxInputLimit, Calibre calibre) throws IOException{
			// The pipe is connected here with a 1024-byte buffer; once it is full, writers block
			// until a reader drains it.
			pipeIn = new PipedInputStream(pipeOut,PIPE_SIZE);
			din = new DataInputStream(pipeIn);

			this.sampleRate = sampleRate;


			this.samples = samples;
			this.tAC = tAC;

			chronogram = new DemoChronogramImpl(sampleRate,beatsPerSecond,maxInputLimit);
			chronogram.setCalibre(calibre);
		}


		public void start(){

			halt = false;
			super.start();
		}
		/**
		 * Closing pipeIn makes later pipe writes in run throw, and run only logs those exceptions.
		 */
		public void halt(){
			halt = true;
			try {
				pipeIn.close();
			} catch (IOException e) {
				LogMessage.debug(e);
			}
			LogMessage.debug("Demo beat producer stopped");
		}
		public boolean isHalt(){
			return halt;
		}
		public boolean isOverflow(){
			return overflow;
		}

		public Chronogram getChronogram(){
			return (Chronogram)chronogram;
		}


		/**
		 * Wakes about once a second and adds samples up to sampleRate times the elapsed seconds.
		 * At 8000 Hz and t = 2.003, samples up to index 16023 are added. Once all samples are
		 * added, it waits 1200 ms and then halts.
		 */
		public void run() {
			int timeSlice = 1000;
			int sampleIndex=0;
			double t=0;
			int tictacIndex = 0;


			int samplesTotalSize = samples.length;
			int tictacsTotalSize = tAC.length;

			long t0 = System.currentTimeMillis();
			double tA;
			double tC;
			LogMessage.debug("Demo beat producer started halt="+halt );
			while(!halt && sampleIndex<samplesTotalSize){


				try {
					sleep(timeSlice);
				} catch (InterruptedException e) {

				}
				LogMessage.debug("Demo beat producer running "+t );
				t = (System.currentTimeMillis()-t0)/1000.0;
				int totalSamplesToAdd = (int)(sampleRate*t);
				for(;sampleIndex<samplesTotalSize && sampleIndex<totalSamplesToAdd;sampleIndex++){
					chronogram.addSample(samples[sampleIndex]);
				}
				// tAC is consumed two values at a time as (tA, tC). A pair is emitted only once
				// its second value is earlier than the elapsed time, and an odd trailing value is
				// never emitted.
				while(tictacIndex+1<tictacsTotalSize	&& tAC[tictacIndex+1]<t){
					tA=tAC[tictacIndex++];
					tC=tAC[tictacIndex++];
					chronogram.addTicTac(tA, tC);
					try {
						overflow = (pipeIn.available()>=PIPE_SIZE);
						dout.writeDouble(tA);
						dout.writeDouble(tC);
					} catch (IOException e1) {
						LogMessage.debug(e1);
					}


				}

			}
			try {
				sleep(1200);
			} catch (InterruptedException e) {

			}
			halt();
		}

		/**
		 * Blocks until 8 bytes arrive. Callers read each pair's tA first, then tC.
		 */
		public double readDouble() throws IOException {
			return (double) din.readDouble();
		}
		public int available() throws IOException{
			return din.available();
		}

	}

}
