/*
 * Adds overlays to the spectrum view from a BlowAnalyse's fields: a blue line at the power floor,
 * a line at the current power, and four segments bounding the band within which testBlow lets the
 * spectrum stray from its peak-to-low-point line. The caller feeds data through update and the
 * score through setBlow, which sets the overlay colors.
 */
package com.dorlavia.android.util.sound.analyse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class InstrumentationViewBlowImpl extends InstrumentationView {

	private final Paint        paintMinimumPowerDb;

	private final Paint        paintPowerDb;

	private final Paint        paintRectDetect;

	private final BlowAnalyse  blowAnalyse;

	private float              blowIncrement;

	private final float[]      rectDetect = new float[16];

	public InstrumentationViewBlowImpl(final Context context, final BlowAnalyse blowAnalyse) {
		super(context, blowAnalyse.getSpectrumDataSize());
		this.blowAnalyse = blowAnalyse;
		paintMinimumPowerDb = new Paint();
		paintMinimumPowerDb.setColor(Color.BLUE);
		paintMinimumPowerDb.setStrokeWidth(2);

		paintPowerDb = new Paint();
		paintPowerDb.setColor(Color.RED);
		paintPowerDb.setStrokeWidth(2);

		paintRectDetect = new Paint();
		paintRectDetect.setColor(Color.RED);
		paintRectDetect.setStrokeWidth(2);

	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Nothing, not even the bars, is drawn until update has supplied data.
		if (spectrumData != null) {
			super.onDraw(canvas);

			final float minimumPowerDb = getYGraphDb(blowAnalyse.minimumPowerDb);
			final float powerDb = getYGraphDb(blowAnalyse.powerDb);
			canvas.drawLine(0, minimumPowerDb, size, minimumPowerDb, paintMinimumPowerDb);
			canvas.drawLine(0, powerDb, size, powerDb, paintPowerDb);

			// Same allowed deviation testBlow uses: peak value times the threshold fraction.
			final float threshold = blowAnalyse.bounds[1] * blowAnalyse.getThreshold();

			final float maxMax = getYGraph(blowAnalyse.bounds[1] + threshold);
			final float maxMin = getYGraph(blowAnalyse.bounds[1] - threshold);

			final int minIndexWithGap = blowAnalyse.boundsIndex[0] - BlowAnalyse.GAP_MIN_INDEX;
			// Clamped so a low-point index below 6, such as 0 before any analysis, still indexes
			// the spectrum.
			final int newMin = minIndexWithGap < 0 ? 0 : minIndexWithGap;
			final float minWithGap = spectrumData[newMin];

			final float minMax = getYGraph(minWithGap + threshold);
			final float minMin = getYGraph(minWithGap - threshold);

			final float xMax = (sizeOneBar + sizeBetweenBar) * blowAnalyse.boundsIndex[1];
			final float xMin = newMin * (sizeOneBar + sizeBetweenBar);

			// Four segments as x0,y0,x1,y1 groups: the upper and lower lines shifted by the
			// allowed deviation, then vertical edges at the peak and low-point bars.
			rectDetect[0] = xMax;
			rectDetect[1] = maxMax;
			rectDetect[2] = xMin;
			rectDetect[3] = minMax;

			rectDetect[4] = xMax;
			rectDetect[5] = maxMin;
			rectDetect[6] = xMin;
			rectDetect[7] = minMin;

			rectDetect[8] = xMax;
			rectDetect[9] = maxMax;
			rectDetect[10] = xMax;
			rectDetect[11] = maxMin;

			rectDetect[12] = xMin;
			rectDetect[13] = minMax;
			rectDetect[14] = xMin;
			rectDetect[15] = minMin;

			canvas.drawLines(rectDetect, paintRectDetect);

		}
	}

	public void setBlow(final float blow) {
		this.blowIncrement = blow;

		// Below the floor the power line turns red and the band is hidden; otherwise the power
		// line is green and the band red for score 0, green for anything else.
		if (blowAnalyse.powerDb < blowAnalyse.minimumPowerDb) {
			paintPowerDb.setColor(Color.RED);
			paintRectDetect.setColor(Color.TRANSPARENT);
		}
		else {
			paintPowerDb.setColor(Color.GREEN);
			if (this.blowIncrement == 0f) {
				paintRectDetect.setColor(Color.RED);
			}
			else {
				paintRectDetect.setColor(Color.GREEN);
			}
		}
	}

}
