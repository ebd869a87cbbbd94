package com.ixsavio.chronocomp.ent;

import com.ixsavio.chronocomp.common.processor.Calibre;

/** Singleton permettant l'accès et la mémorisation des données de mesure.
 */
public class MeasuresManager {

	private static MeasuresManager manager;

	private final Measures measures;

	private MeasuresManager() {
		super();
		measures = new Measures();
	}

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized MeasuresManager getManager() {
		if (manager == null) {
			manager = new MeasuresManager();
		}
		return manager;
	}

	public Measures getMeasures() {
		return measures;
	}

	/** Crée une instance de MeasureConditions à partir des données de mesures
	 * @param beatsPerHour
	 * @param temperature
	 * @return
	 */
	public static MeasureConditions getMeasureConditions(double beatsPerHour, Double temperature) {
		Measures mesures = MeasuresManager.getManager().getMeasures();
		Calibre calibre = mesures.getCalibre();
		// A fresh Calibre used here is not stored back into Measures.
		if (calibre == null) {
			calibre = new Calibre();
		}
		MeasureConditions mc = new MeasureConditions();
		mc.setCalibre(calibre);
		// Fills the beat rate only when unset. This writes into the calibre shared by the Measures
		// singleton, so later calls keep the first value.
		if (calibre.getBeatsPerHour() == null) { // par défaut, la fréquence affichée
			calibre.setBeatsPerHour(beatsPerHour);
		}
		mc.setTemperature(temperature);
		return mc;
	}
}
