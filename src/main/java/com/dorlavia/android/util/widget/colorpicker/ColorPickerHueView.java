package com.dorlavia.android.util.widget.colorpicker;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dorlavia.android.util.graphics.ColorFilterHue;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.widget.BorderLayout;

public class ColorPickerHueView extends BorderLayout {

	/**
	 * Each instance holds its own seek bar and image, used by its listener and getProgress.
	 */
	private SeekBar seekBar;
	
	private ImageView imageView;
	
	private static final int PADING_TOP_BOTTOM_SEEKBAR = 10;

	public ColorPickerHueView(Context context, int value, int backgroundColor, int ressourceBitmap) {
		super(context);

		setBackgroundColor(backgroundColor);

		imageView = new ImageView(context);
		imageView.setImageResource(ressourceBitmap);
		setCenter(imageView);

		seekBar = new SeekBar(context);
		// The range 0..360 covers a full hue turn. getValue maps it to -180..180.
		seekBar.setMax(360);
		seekBar.setPadding(
				GraphicsUtil.convertDipToPixel(context, PADING_TOP_BOTTOM_SEEKBAR), 
				GraphicsUtil.convertDipToPixel(context, PADING_TOP_BOTTOM_SEEKBAR), 
				GraphicsUtil.convertDipToPixel(context, PADING_TOP_BOTTOM_SEEKBAR), 
				GraphicsUtil.convertDipToPixel(context, PADING_TOP_BOTTOM_SEEKBAR));
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				imageView.setColorFilter(ColorFilterHue.adjustHue(getValue()));
			}
		});
		
		setBottom(seekBar);
		// Progress is set after the listener is attached so that the initial value applies the hue
		// filter. A value equal to the current progress triggers no callback, so the filter is also applied here.
		seekBar.setProgress(value);
		imageView.setColorFilter(ColorFilterHue.adjustHue(getValue()));
	}
	
	private int getValue() {
		// Centers the range. For example, progress 200 gives 20 and progress 0 gives -180.
		return seekBar.getProgress() - 180; 
	}

	public int getProgress() {
		return seekBar.getProgress();
	}

	public interface OnHueChangedListener {
		void hueChanged(ColorPickerHueView hueView, int hue);
	}
}
