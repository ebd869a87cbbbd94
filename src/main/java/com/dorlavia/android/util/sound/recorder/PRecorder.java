/*
 * Captures the microphone through AudioRecord on a daemon thread, either feeding each full packet
 * to analysers or writing a WAV file. startRecord recreates the output file in file mode, starts
 * capture and starts the reader thread. The thread reads packets until the recorder leaves the
 * recording state. When treatments are given, it then runs the buffered audio through them in
 * order and writes the result. It finally closes the file and calls PWaveUtil.writeHeadWave with
 * the byte count. stopRecord stops capture, resets the analysers and waits for the thread; release
 * frees the recorder.
 */
package com.dorlavia.android.util.sound.recorder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.dorlavia.android.util.analytics.AnalyticsUtil;
import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ResourceUtil;
import com.dorlavia.android.util.sound.analyse.PAnalyse;
import com.dorlavia.android.util.sound.treatment.PTreatment;
import com.dorlavia.android.util.sound.util.PAudio;
import com.dorlavia.android.util.sound.util.PWaveUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PRecorder {
    
	private static final String TAG = LogUtil.getUtilTagForClass(PRecorder.class);
    
	/**
	 * Bytes per read, which is also the size of the read buffer.
	 */
	private static final int PACKET_TO_PROCESS_DEFAULT = 256;

	private int bufferSize = 0;

	private PAudio pAudio;

	private AudioRecord recorder = null;
	private RecorderThread thread;
	// Read without the lock: the recording thread asks isStart while stopRecord holds the lock
	// and waits for that thread to end.
	private volatile boolean recordStart;

	private final byte[] audioBufferByte;
	private final PAnalyse[] pAnalyses;
	
	private final String pathToFile;
	private final PTreatment[] pTreatments;
	private BufferedOutputStream bufferedOutputStream;
	private File filePathToFile;

	private final int packetToProcess;
	
	private final boolean writeIntoWave;
	
	/**
	 * Written first to reserve room for the 44-byte WAV header, which is only known after
	 * recording ends.
	 */
	private final byte[] emptyTabByteHeader = new byte[44];

	/**
	 * With treatments, the recorded bytes are held here and the treated audio is written instead.
	 */
	private final ByteArrayOutputStream recordedAudio = new ByteArrayOutputStream();
	
	// ----------------------------------------- Constructor

	public PRecorder(int packetToProcess, PAudio pAudio, PAnalyse ... pAnalyses) {
		this.packetToProcess = packetToProcess;
		this.audioBufferByte = new byte[packetToProcess];
		this.pAudio = pAudio;
		this.pAnalyses = pAnalyses;
		this.writeIntoWave = false;
		this.pathToFile = null;
		this.pTreatments = null;
		this.initRecorder();
	}

	/**
	 * File mode with a default PAudio format; no analysers run.
	 */
	public PRecorder(int packetToProcess, String pathToFile, PTreatment ... pTreatments) {
		this.packetToProcess = packetToProcess;
		this.audioBufferByte = new byte[packetToProcess];
		this.pAudio = new PAudio();
		this.pTreatments = pTreatments;
		this.pathToFile = pathToFile;
		this.writeIntoWave = true;
		this.pAnalyses = null;
		this.initRecorder();
	}

	public PRecorder(int packetToProcess, PAnalyse... pAnalyses) {
		this.packetToProcess = packetToProcess;
		this.audioBufferByte = new byte[packetToProcess];
		this.pAudio = new PAudio();
		this.pAnalyses = pAnalyses;
		this.writeIntoWave = false;
		this.pathToFile = null;
		this.pTreatments = null;
		this.initRecorder();
	}

	public PRecorder(PAnalyse... pAnalyses) {
		this( PACKET_TO_PROCESS_DEFAULT, pAnalyses );
	}

	public PRecorder(String pathToFile, PTreatment ... pTreatments) {
		this( PACKET_TO_PROCESS_DEFAULT, pathToFile, pTreatments );
	}
	
	// ----------------------------------------- Recorder
	
	private void initRecorder() {
		try {
			// The buffer is raised to at least sampleRate bytes, e.g. 44100 for a 44100 Hz format.
			// Any failure is only logged, and if the constructor throws, recorder stays null and
			// startRecord returns false.
			this.bufferSize = AudioRecord.getMinBufferSize(pAudio.getSampleRate(), pAudio.getChannelConfiguration(), pAudio.getEncoding());
			if (bufferSize < pAudio.getSampleRate()) bufferSize = pAudio.getSampleRate();
			this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, pAudio.getSampleRate(), pAudio.getChannelConfiguration(), pAudio.getEncoding(), this.bufferSize);
		} catch (Throwable t) {
			LogUtil.e(TAG, t);
		}
	}
	
	private void initForWriteIntoWave() {
		// Each start deletes any existing file and creates an empty one, so a new recording
		// replaces the previous one.
		this.filePathToFile = new File(pathToFile);
		if ( filePathToFile != null ) {
			if ( filePathToFile.exists() ) {
				// noinspection ResultOfMethodCallIgnored
				filePathToFile.delete();
			}
			try {
				// noinspection ResultOfMethodCallIgnored
				filePathToFile.createNewFile();
			} catch (IOException e) {
				LogUtil.e(TAG, e);
			}
			initBufferedOutputStream();
		}
	}
	
	private void initBufferedOutputStream() {
		// Opens only when the file exists and is readable and writable. If opening fails the
		// stream is null, and the thread then writes nothing.
		if( filePathToFile != null && filePathToFile.exists() && filePathToFile.canRead() && filePathToFile.canWrite() ) {
			this.bufferedOutputStream = null;
			try {
				this.bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filePathToFile));
			} catch (FileNotFoundException e) {
				LogUtil.e(TAG, e);
			}
		}
	}
	
	// ----------------------------------------- Start
	
	public synchronized boolean startRecord() {
		// Does nothing while already recording. The return value says whether recording is running
		// after the call.
		if (recorder != null && !recordStart) {
			if( writeIntoWave ) {
				initForWriteIntoWave();
			}
			// An uninitialised recorder, for example after release, is rebuilt here before
			// starting.
			if( this.recorder.getState() == AudioRecord.STATE_UNINITIALIZED){
				initRecorder();
			}
			if( this.recorder.getState() == AudioRecord.STATE_INITIALIZED){
				this.recorder.startRecording();
				if (thread == null) {
					thread = new RecorderThread();
					thread.setDaemon(true);
					thread.start();
				}
				// Set only when capture really started, so a recorder that fails to initialise
				// makes this return false.
				this.recordStart = true;
			}
		}
		return recordStart;
	}

	// ----------------------------------------- Stop

	public synchronized void stopRecord() {
		// Stopping the recorder ends the thread's read loop, which polls getRecordingState.
		if (recorder != null && recordStart && thread != null && this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.stop();
		}
		if( this.pAnalyses != null ) {
			for(PAnalyse pAudioAnalyse : pAnalyses) {
				if(pAudioAnalyse != null) {
					pAudioAnalyse.reset();
				}
			}
		}
		if (thread != null) {
			try {
				// Waits up to 3 s, so in file mode the data and header are normally complete on
				// return. After the timeout the thread may still be finishing.
				thread.join(3000);
			} catch (InterruptedException e) {
				LogUtil.d(TAG, e);
			}
		}
		thread = null;
		this.recordStart = false;
	}

	/**
	 * Same stop without waiting: the thread may still be treating audio and writing the file when
	 * this returns.
	 */
	public synchronized void stopRecordWithoutJoin() {		
		if (this.recorder != null && this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
			recorder.stop();
		}
		if( this.pAnalyses != null ) {
			for(PAnalyse pAudioAnalyse : pAnalyses) {
				if(pAudioAnalyse != null) {
					pAudioAnalyse.reset();
				}
			}
		}
		thread = null;
		this.recordStart = false;
	}
	
	/**
	 * Makes the recorder uninitialised, so a later startRecord rebuilds it.
	 */
	public void release() {
		if (recorder != null) {
			recorder.release();
		}
	}

	public synchronized boolean isStop() {
		return !recordStart;
	}

	public boolean isStart() {
		return recordStart;
	}

	// --------------------------------------------- Thread

	private class RecorderThread extends Thread {
		@Override
		public void run() {
			// Audio priority so reads keep up with capture.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			if( recorder != null ) {
				int totalReadByte = 0;
				DataOutputStream dataOutputStream = null;
				if ( writeIntoWave ) {
					dataOutputStream = writeEmptyHeader();
				}
				// Each read waits for a packet. The loop ends once one of the stop methods stops
				// the recorder.
				while (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {    	        	
					totalReadByte = totalReadByte + readByte(dataOutputStream);			    		        	
				}
				// In this case the file holds only the placeholder so far. The whole recording is
				// treated at once, each treatment receiving the previous result. totalReadByte
				// becomes the treated length, so a treatment that halves the audio halves the size
				// given to the header.
				if ( writeIntoWave && hasTreatments() ) {
					pAudio.setAudio(recordedAudio.toByteArray());
					recordedAudio.reset();
					for( PTreatment pAudioRecorderTreatment : pTreatments ) {
						if( pAudioRecorderTreatment != null ) {
							pAudio = pAudioRecorderTreatment.treatment(pAudio);
						}	
					}
					if ( pAudio != null && pAudio.getAudio() != null ) {
						writeDataWave(dataOutputStream, pAudio.getAudio(), pAudio.getAudio().length);
						totalReadByte = pAudio.getAudio().length;
					}
				}
				// Without treatments, totalReadByte is the sum of bytes read, so the header size
				// matches the data written.
				if ( writeIntoWave && pAudio != null ) {
					closeDataOutputStream(dataOutputStream);
					PWaveUtil.writeHeadWave(totalReadByte, filePathToFile, pAudio.getSampleRate());
				}
			}
		}
	}

	// --------------------------------------------- Read
	
	private int readByte( DataOutputStream dataOutputStreamInstance ) {
		int bufferReadByte = 0;
		// Reads up to packetToProcess bytes into the shared buffer. Negative error codes are
		// logged and counted as 0 bytes.
		bufferReadByte = recorder.read(this.audioBufferByte, 0, packetToProcess );
		if (bufferReadByte == AudioRecord.ERROR_INVALID_OPERATION) {
			Log.e(TAG, "read() returned AudioRecord.ERROR_INVALID_OPERATION");
		} else if (bufferReadByte == AudioRecord.ERROR_BAD_VALUE) {
			Log.e(TAG, "read() returned AudioRecord.ERROR_BAD_VALUE");
		} else if (bufferReadByte == AudioRecord.ERROR_INVALID_OPERATION) {
			Log.e(TAG, "read() returned AudioRecord.ERROR_INVALID_OPERATION");
		}
		if ( bufferReadByte > 0 ) {
			if( writeIntoWave && hasTreatments() ) {
				recordedAudio.write(this.audioBufferByte, 0, bufferReadByte);
			} else if( writeIntoWave ) {
				writeDataWave(dataOutputStreamInstance, this.audioBufferByte, bufferReadByte );
			}
			// Analysers see only full packets, e.g. 256 of 256 bytes. A short read is still
			// written to the file but not analysed.
			if( isStart() && pAnalyses != null && this.audioBufferByte != null && bufferReadByte == packetToProcess ) {
				for(PAnalyse pAudioAnalyse : pAnalyses) {
					if(pAudioAnalyse != null) {
						pAudioAnalyse.analyse(this.audioBufferByte, 0, bufferReadByte);
					}
				}
			}
		} else {
			bufferReadByte = 0;		
		}
		return bufferReadByte;
	}
	
	private boolean hasTreatments() {
		return pTreatments != null && pTreatments.length > 0;
	}

	// ---------------------------------------- Write
	
	private DataOutputStream writeEmptyHeader() {
		DataOutputStream dataOutputStreamInstance = null;
		if( this.bufferedOutputStream != null ){
			dataOutputStreamInstance = new DataOutputStream(this.bufferedOutputStream);		            
			try {
				dataOutputStreamInstance.write( this.emptyTabByteHeader, 0, 44 );
			} catch (IOException e) {
				LogUtil.e(TAG, e);
				// On a write failure, PWaveUtil.deleteWave is asked to remove the partial file.
				PWaveUtil.deleteWave(pathToFile);
			}
		}
		return dataOutputStreamInstance;
	}
	
	private void closeDataOutputStream( DataOutputStream dataOutputStreamInstance ) {
		if( dataOutputStreamInstance != null ) {
			try {
				dataOutputStreamInstance.close();
			} catch (IOException e) {
				LogUtil.d(TAG, e);
				PWaveUtil.deleteWave(pathToFile);
			}
		}
	}
	
	/**
	 * samples is a byte count, since both callers pass byte lengths.
	 */
	private void writeDataWave(DataOutputStream dataOutputStreamInstance, byte[] bytes, int samples ){
		if ( dataOutputStreamInstance != null  && bytes != null ) {
			// Écriture des octets dans le flux de sortie.
			try {
				dataOutputStreamInstance.write( bytes, 0, samples );
			} catch (IOException e) {
				LogUtil.d(TAG, e);
				PWaveUtil.deleteWave(pathToFile);
			}
		}
	}

	/**
	 * Checks for the microphone feature and sends an analytics event when it is missing.
	 */
	public static boolean isSupport(Context context) {
		boolean priority = ResourceUtil.hasSystemFeatureSafe(context, PackageManager.FEATURE_MICROPHONE, Build.VERSION_CODES.FROYO);
		if ( !priority ) {
			AnalyticsUtil.sendEvent(TAG, "FEATURE_MICROPHONE not supported");
		}
		return priority;
	}
}
