/*
 * Holds the labels and values a report generator prints, as public fields the caller fills in
 * before generating. Only the sync flag is fixed by the constructor.
 */
package com.ixsavio.chronocomp.ent.report;

import com.ixsavio.chronocomp.ent.Measures;
import com.ixsavio.chronocomp.ent.MeasuresManager;

public class ReportData {

	public String amplitudeDiffLabel;
	public String rateDiffLabel;
	public String rateAverageLabel;
	public String nbPointsLabel;
	public String temperatureLabel;
	public String temperature;
	public String nbPoints;
	public String liftAngleLabel;
	public String beatsPerHourLabel;
	public Integer beatsPerHour;
	public String weightsLabel;
	public String title;
	public String[] labels;
	public String comment;
	public String commentLabel;
	public String dateLabel;
	public String date;
	public String nonApplicable;

	public String calibreLabel;
	public String calibre;
	public String operatorLabel;
	public String operator;
	public String windingLabel;
	public String winding;
	public String foot;
	public String cleanedAndLubricatedLabel;
	public String cleanedAndLubricated;

	/**
	 * Taken once from the shared measures manager when this object is constructed, not looked up
	 * again at each use.
	 */
	Measures mesures = MeasuresManager.getManager().getMeasures();

	private final boolean syncOnTa;

	public ReportData(boolean syncOnTa ) {
		this.syncOnTa = syncOnTa;
	}
	
	/**
	 * Returns the labels array exactly as assigned, whatever flag is passed.
	 */
	public String[] getLabels(boolean is2Heads) {
		return labels;
	}
	
	
	public boolean isSyncOnTa() {
		return syncOnTa;
	}
	
}
