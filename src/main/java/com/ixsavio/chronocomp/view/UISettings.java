package com.ixsavio.chronocomp.view;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Config;

import java.io.File;

/**
 * Classe de synchronisation des variables globales de l'application.
 * 
 */
public class UISettings {
	/** Indique si la mesure d'amplitude est sélectionnée */
	public static boolean amplitudeMeasureSelected;
	/** L'indice du nombre de points par mesure en analyse continue */
	public static int continuousMeasurePointsCountIndex = 3;
	/** Indique si l'on souhaite un ajustemment automatique des graduations d'amplitude*/
	public static boolean autoScaleSelected;
	/** La fréquence de rafraîchissement de l'affichage en ms */
	public static int refreshRate = 1000;
	/** Indique si l'on souhaite recentrer les graduations du graphe lors du rafraîchissant */
	public static boolean showAxisSelected2;
	/** L'indice de la fréquence de rafraîchissement */
	public static int refreshRateIndex;
	/** Indique si une régression linéraire est souhaitée */
	public static boolean regressionSelected;
	/** L'indice de l'angle de levée */
	public static int liftAngleIndex = 32;
	/** L'angle de levée de la montre */
	public static int liftAngle = 52;
	/** L'indice de la cadence dans son tableau de constantes */
	public static int beatRateIndex = 13;
	/** La cadence par défaut en beat par heure */
	public static int beatRate = Config.BEAT_PER_HOUR_DEFAULT;
	/** La position courante du mouvement de la montre */
	public static POSITION currentPosition = POSITION.HF;
	/** L'indice de l'enroulement du ressort au moteur */
	public static int motorWindingIndex;
	/** L'enroulement du ressort au moteur */
	public static Integer motorWinding;
	/** La température ambiante. */
	public static String temperature;
	/** Indicateur signalant que l'on souhaiet afficher les axes des mesures de temps */
	public static boolean showAxisSelected;
	/** Indicateur signalant que les données affichées proviennent d'un fichier sur le support mémoire */
	public static boolean fileSelected;
	/** Le fichier courant */
	public static File currentFile;
	/** Le nombre de points par mesure en analyse continue */
	public static int continuousMeasureNbPts = Config.DEFAULT_POINTS_COUNT[3];
	/** L'indicateur de synchronisation sur le top A force. */
	public static boolean syncOnTaSelected;
	/** Le mode d'acquisition */
	public static Config.ACQ_MODE acqMode = Config.ACQ_MODE_DEFAULT;
	/** Le mode d'interface graphique */
	public static UI_MODE uiMode = UI_MODE.FULL;
}
