package com.ixsavio.chronocomp.ent.report;

import android.app.Application;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.chronocomp.ent.MeasuresManager;
import com.ixsavio.lib.io.IOUtils;
import com.ixsavio.lib.ser.SimpleMapSerializer;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The report library's example: measures the demo recording's beats as the app does, fills a
 * ReportData and saves the PDF report under target/, under the app's host, which decodes the logo.
 * Not in the default test run: mvn test -Dtest=ReportExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportExample {

	/**
	 * Sets the measure of position HF from the beats of the demo recording, as GraphTaskPerformer
	 * does over 20 s at 18000 bph.
	 */
	static void measureDemo() throws Exception {
		InputStream in = new GZIPInputStream(ReportExample.class.getResourceAsStream("/demo/demo1"));
		Map<String, Object> demo = SimpleMapSerializer.deserialize(IOUtils.readFully(in));
		in.close();
		float[] t = (float[]) demo.get("t");
		Measures measures = MeasuresManager.getManager().getMeasures();
		measures.setBeatsPerHour(18000);
		double periode = 1 / measures.getBeatsPerSecond();
		int n = (int) Math.ceil(20 / periode);
		double[] tARef = new double[n], tCRef = new double[n], tAC = new double[n];
		for (int i = 0; i < n; i++) {
			double ref = (i + 1) * periode;
			tARef[i] = 1000 * (ref - t[2 * i]);
			tCRef[i] = 1000 * (ref - t[2 * i + 1]);
			tAC[i] = 1000 * (t[2 * i + 1] - t[2 * i]);
		}
		measures.setMeasure(POSITION.HF, tARef, tCRef, tAC, 52, null);
	}

	static ReportData reportData() {
		ReportData d = new ReportData(false);
		d.title = "ChronoComp – rapport de mesure";
		d.labels = new String[] { "Position", "Rate", "Beat err.", "Ampl.", "Weight", "Time", "bph | lift" };
		d.dateLabel = "Date";
		d.calibreLabel = "Calibre";
		d.calibre = "Demo";
		d.operatorLabel = "Operator";
		d.operator = "Hélène";
		d.windingLabel = "Winding";
		d.cleanedAndLubricatedLabel = "Serviced";
		d.liftAngleLabel = "Lift angle";
		d.temperatureLabel = "Temperature";
		d.temperature = "21 °C";
		d.weightsLabel = "Weights";
		d.beatsPerHourLabel = "Beats per hour";
		d.beatsPerHour = 18000;
		d.rateAverageLabel = "Rate average";
		d.rateDiffLabel = "Rate difference";
		d.amplitudeDiffLabel = "Amplitude difference";
		d.commentLabel = "Comment";
		d.comment = "Serviced in December, price 120 €: runs fast and needs a regulation.";
		d.nonApplicable = "n/a";
		d.foot = "Report made by ChronoComp Light";
		return d;
	}

	@Test
	public void write() throws Exception {
		measureDemo();
		File file = new File("target/report.pdf");
		ReportManager.saveReport(file, reportData());
		System.out.println("Report: " + file);
	}
}
