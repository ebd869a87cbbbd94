/*
 * An abstract dialog that measures a beat rate from a signal and, when Apply is pressed, passes
 * the derived reference rate to onRateChange. show must run before Start works, since it wires the
 * neutral button to onStartButton and fetches both buttons. Start picks a source: a selected audio
 * file, ten seconds of live capture on the acq thread, or demo mode using a chronogram's calibre.
 * A one-second Timer advances the progress bar. Live and file runs end by posting setResults to
 * the UI thread, which fills the fields and enables Apply only when ok.
 */
package com.ixsavio.chronocomp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixsavio.chronocomp.ChronocompApp;
import com.ixsavio.chronocomp.common.lib.audio.MixerInfo;
import com.ixsavio.chronocomp.common.lib.dsp.signal.BasicSignal;
import com.ixsavio.chronocomp.common.lib.dsp.signal.Signal;
import com.ixsavio.chronocomp.common.lib.log.LogMessage;
import com.ixsavio.chronocomp.common.lib.util.DoubleList;
import com.ixsavio.chronocomp.common.processor.BeatProducer;
import com.ixsavio.chronocomp.common.processor.BeatRateDetector;
import com.ixsavio.chronocomp.common.processor.Calibre;
import com.ixsavio.chronocomp.common.processor.Chronogram;
import com.ixsavio.chronocomp.common.processor.IAudioFormat;
import com.ixsavio.chronocomp.common.processor.ProcessorFacade;
import com.ixsavio.chronocomp.common.processor.ProcessorFactory;
import com.ixsavio.chronocomp.common.processor.SignalProducer;
import com.ixsavio.chronocomp.demo.DemoService;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.ui.OptionPane;
import com.ixsavio.lib.util.Strings;
import com.dorlavia.android.util.widget.WidgetUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BeatRateAutoDialog {
	
	private final AlertDialog.Builder alertDialogBuilder;
	
	Context context;


	private TextView progressTextView;
	
	private ProgressBar progressBarProgress;
	private ProgressBar progressBarSignalNoiseRatio;
	
	private EditText refRateEditText;
	private EditText estimatedRateEditText;
	private EditText measuredRateEditText;
	
	private TextView signalQualityTextView;
	
	private Button startButton;
	private Button applyButton;
	
	/**
	 * True only once a usable result exists; the Apply listener checks it before calling
	 * onRateChange.
	 */
	private boolean ok;
	/**
	 * Set by the cancel listener so acq does not post setResults to a dialog that is gone.
	 */
	private boolean cancel;
	
	private Timer timer;
	
	private Integer refBeatRate;
	private AlertDialog alertDialog;
	private SignalProducer signalProducer;

	/**
	 * Ends the sampling loop; set by acq when enough samples are in, by a failure, or by cancel.
	 */
	private boolean stop;
	private Signal signal;
	private DoubleList samples = new DoubleList();
	private int nbPoints;
	private double sampleRate;
	private boolean error;
	boolean fileSelected;
	/**
	 * Read once at construction; the file checkbox is offered only when this is non-null.
	 */
	File file = UISettings.currentFile;
	
	/**
	 * Runs on its own thread. Capture happens only while signal is null, so file mode, which sets
	 * signal beforehand, skips straight to the results. nbPoints is ten seconds of samples, e.g.
	 * 44100 Hz gives 441000.
	 */
	Runnable acq = new Runnable() { 
		public void run() {
			try {
				if (signal == null && signalProducer != null) {
					sampleRate = signalProducer.getSampleRate();
					nbPoints = (int)(sampleRate * 10);
					signalProducer.start();
					while (!stop) {
						samples.add(signalProducer.nextSample());
						if (nbPoints <= samples.size()) {
							stop = true;
						}
					}
					// A failing halt is ignored so the samples already collected still form the
					// signal.
					try {
						signalProducer.halt();
					} catch (Exception e) {
					}
					signal = new BasicSignal(sampleRate, samples.getAsArray());
				}
			} catch (Exception e) {
				LogMessage.debug(e);
				// Marks the failure so setResults shows "?" instead of computing from a partial
				// signal.
				error = true;
				stop = true;
				if (signalProducer != null) {
					try {
						signalProducer.halt();
					} catch (Exception e2) {
					}
				}
			}
			// After a cancel nothing is posted, so no widget of the dismissed dialog is updated.
			if (!cancel) {
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						setResults();
					}
				});
			}
			LogMessage.debug("Battement auto thread stopped ");
			// Stops the progress ticks at whatever step they reached.
			timer.cancel();
		}
	};


	
	/**
	 * Construit une nouvelle boite AlertDialog de type AutoBattement
	 */
	public BeatRateAutoDialog(Context context) {
		this.context = context;
		this.alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(I18n.get("auto.title"));
		createView(alertDialogBuilder);
		createButtons(alertDialogBuilder);
	}
	
	/**
	 * Crée la vue
	 */
	protected void createView(AlertDialog.Builder alertDialogBuilder) {
		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		int padding = UIConstants.DEFAULT_PADDING;
		rootView.setPadding(padding, padding, padding, padding);
		alertDialogBuilder.setView(rootView);

		progressTextView = new TextView(context);
		progressTextView.setText(I18n.get("auto.start.msg"));
		progressTextView.setPadding(0, 0, 0, padding);
		rootView.addView(progressTextView);
		
		progressBarProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// One step per one-second timer tick, so the bar is full after eleven ticks.
		progressBarProgress.setMax(11);
		progressBarProgress.setMinimumHeight(50);
		rootView.addView(progressBarProgress);
		
		TableLayout infosTableView = new TableLayout(context);
		rootView.addView(infosTableView);
		
		// Only the reference row is attached; the measured and estimated fields are still written
		// but never displayed.
		refRateEditText = createInfoView(infosTableView, I18n.get("auto.reference"), true);
		measuredRateEditText = createInfoView(infosTableView, I18n.get("auto.measured"), false);
		estimatedRateEditText = createInfoView(infosTableView, I18n.get("auto.estimated"), false);
		
		signalQualityTextView = new TextView(context);
		signalQualityTextView.setText(I18n.get("auto.quality"));
		rootView.addView(signalQualityTextView);
		
		progressBarSignalNoiseRatio = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBarSignalNoiseRatio.setMax(100);
		rootView.addView(progressBarSignalNoiseRatio);
		
		if (file != null) {
			CheckBox cb = new CheckBox(context);
			cb.setPadding(cb.getPaddingLeft(), cb.getPaddingTop(), cb.getPaddingRight()+10, cb.getPaddingBottom());
			cb.setText(Strings.limitStringLength(file.getName(),20));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					fileSelected = isChecked;
				}
			});
			rootView.addView(cb);
		}
	}

	/**
	 * Create buttons
	 */
	protected void createButtons(AlertDialog.Builder alertDialogBuilder) {
		// The null listener is replaced in show on the created button, so pressing Start does not
		// dismiss the dialog.
		alertDialogBuilder.setNeutralButton(I18n.get("start"), null);
		alertDialogBuilder.setPositiveButton(I18n.get("apply"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button dismisses the dialog in every case; the rate is only passed on after
				// a completed measurement.
				if (ok && refBeatRate != null) {
					onRateChange(refBeatRate);
				}
			}
		});
		alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Halting the producer and setting stop ends the acq loop; cancel keeps it from posting
		// results.
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ok = false;
				cancel = true;
				stop = true;
				if (signalProducer != null) {
					try {
						signalProducer.halt();
					} catch (Exception e) {
					}
				}			
				if (timer != null) {
					timer.cancel();
				}
			}
		});
	}

	/**
	 * Runs on the UI thread. It turns the detected rate into the displayed values, and on any
	 * failure shows "?" and an error message.
	 */
	private void setResults() {
		try {
			if (error) {
				// Sends an acquisition failure into the same catch as detection errors.
				throw new Exception();
			}
			BeatRateDetector beatRateDetector = ProcessorFacade.getProcessorFactory().getBeatRateDetector(Config.NORMALIZED_BEATS_PER_HOUR);
			double rate = beatRateDetector.getBeatRate(signal);
			// 3600 × rate rounded to one decimal: rate 5.00001 gives 180000.36, rint 180000, so
			// 18000.0.
			float battement = (float) (int) Math.rint(36000 * rate) / 10;
			measuredRateEditText.setText(""+battement);
			refBeatRate = (int) beatRateDetector.getBeatsPerHourRef(battement);
			refRateEditText.setText(""+refBeatRate);
			// The relative difference (measured − ref) / ref times 86400, truncated to two
			// decimals; ref 18000 and measured 18001.0 give -480 before the division, so 4.8.
			float ecart = (float) (int) (((float) (refBeatRate - battement) * 24 * 360000.0f) / (float) (refBeatRate)) / -100.0f;
			estimatedRateEditText.setText(""+ecart);
			// A full capture satisfies this; file mode has nbPoints 0 and no samples, so 0 <= 0 is
			// also true.
			ok = nbPoints <= samples.size();
			LogMessage.debug("Battement auto values "+rate+" "+battement);
			progressTextView.setText(I18n.get("completed"));
			progressBarProgress.setProgress(progressBarProgress.getMax());		
			progressBarSignalNoiseRatio.setProgress((int) (100 * beatRateDetector.getSignalNoiseRatio()));
		} catch (Exception e) {
			LogMessage.error(e);
			measuredRateEditText.setText("?");
			refRateEditText.setText("?");
			estimatedRateEditText.setText("?");
			OptionPane.showMessageDialog18n(context, "error.unknown");
		}

		// Start is always re-enabled so a failed run can be retried, but Apply only when ok.
		startButton.setEnabled(true);
		applyButton.setEnabled(ok);
	}

	
	/**
	 * Resets every result and flag from the previous run before choosing a source, because the
	 * same fields and samples list are reused.
	 */
	private void onStartButton() {
		ok = false;
		
		cancel = false;
		error = false;
		nbPoints = 0;

		signal = null;
		samples.clear();
		stop = false;
		progressTextView.setText(I18n.get("auto.processing"));
		startButton.setEnabled(false);
		applyButton.setEnabled(false);
		
		progressBarProgress.setProgress(0);
		progressBarSignalNoiseRatio.setProgress(0);
		
		measuredRateEditText.setText(null);
		refRateEditText.setText(null);
		estimatedRateEditText.setText(null);
		
		timer = new Timer();
		final int maxProgress = progressBarProgress.getMax();
		try {
			// Demo mode uses its own timer to deliver results and starts no acq thread.
			boolean dm = false;
			if (fileSelected && file != null) {
				double d = 21;
				signal =  ProcessorFacade.getProcessorFactory().getAudioFileSignal(file.getAbsolutePath(), d, false, null);
			} else if (ProcessorFacade.isPocessorInstalled()) {
				ProcessorFactory processorFactory = ProcessorFacade.getProcessorFactory();
				IAudioFormat audioFormat = Config.getAudioFormat(ChronocompApp.getSampleRate());
				MixerInfo mixerInfo = ChronocompApp.getMixerInfo();
				signalProducer = processorFactory.getSignalProducer(audioFormat, mixerInfo);
			} else {
				dm = true;
				// This local shadows the field and only decides whether the demo-unavailable
				// message is shown.
				boolean error = true;
				BeatProducer beatProducer = DemoService.getBeatProducer();
				final Chronogram chronogram = beatProducer.getChronogram();
				Calibre calibre = chronogram.getCalibre();
				if (calibre != null) {
					final Double beatsPerHour = calibre.getBeatsPerHour();
					if (beatsPerHour != null) {
						error = false;
						signal = chronogram.getTotalKeptSignal();
						// Ticks at 0 s, 1 s, …: ticks one to eleven fill the bar, and the twelfth
						// (v = 12 > 11) writes the calibre's rate as the result.
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										
										int v = progressBarProgress.getProgress() + 1;
										if (v > maxProgress) {
											measuredRateEditText.setText(""+beatsPerHour);
											refBeatRate = beatsPerHour.intValue();
											refRateEditText.setText(""+refBeatRate);
											// Same deviation formula as setResults, with measured
											// and reference taken from the calibre.
											float ecart = (float) (int) (((refBeatRate - beatsPerHour) * 24 * 360000.0) / refBeatRate) / -100.0f;
											estimatedRateEditText.setText(""+ecart);
											progressTextView.setText(I18n.get("completed"));
											progressBarSignalNoiseRatio.setProgress(80);
											startButton.setEnabled(true);
											applyButton.setEnabled(true);
											timer.cancel();
											ok = true;
										} else  {
											progressBarProgress.setProgress(v);
										}
									}
								});
							}
						};
						timer.scheduleAtFixedRate(timerTask, 0, 1000);
					}
				}
				if (error) {
					OptionPane.showMessageDialog18n(context, "error.demo.mode.not.available");
					timer.cancel();
					// Apply stays disabled, so no rate can be applied after this failure.
					startButton.setEnabled(true);
				}
			}
			// File and live runs share this: a progress timer that stops at the maximum plus the
			// acq thread that produces the result.
			if (!dm) {
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								int v = progressBarProgress.getProgress()+1;
								if (v > maxProgress) {
									timer.cancel();
								} else  {
									progressBarProgress.setProgress(v);
								}
							}
						});
					}
				};
				timer.scheduleAtFixedRate(timerTask, 0, 1000);
				new Thread(acq).start();
			}
		} catch (Exception e1) {
			OptionPane.showMessageDialog18n(context, "error.unknown");
			timer.cancel();
			// Relies on show having set alertDialog.
			alertDialog.dismiss();
		}

	}
	
	/**
	 * @param parent the table the row is added to
	 * @param infoTitle the label of the row
	 * @param show whether the row is added to the table
	 */
	private EditText createInfoView(TableLayout parent, String infoTitle, boolean show) {
		TextView titleTextView = new TextView(context);
		titleTextView.setText(infoTitle);
		TableRow infoRow = new TableRow(context);
		infoRow.addView(titleTextView);
		EditText editText = new EditText(context);
		WidgetUtil.setNotEditableEditTextView(editText);
		int weight = 1;
		infoRow.addView(editText, new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		infoRow.setPadding(0, 0, 0, UIConstants.DEFAULT_PADDING);
		if (show) {
			parent.addView(infoRow);
		}

		return editText;
	}
	
	/**
	 * startButton and applyButton are only assigned here, and onStartButton and setResults
	 * dereference them, so this must run first.
	 */
	public void show() {
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		startButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStartButton();
			}
		});
		applyButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		applyButton.setEnabled(false);
	}
	
	/**
	 * Receives refBeatRate when Apply is pressed after a successful measurement.
	 */
	public abstract void onRateChange(int newRate);

	
	
	
}
