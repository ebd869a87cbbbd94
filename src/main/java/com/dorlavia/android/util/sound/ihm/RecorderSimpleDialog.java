package com.dorlavia.android.util.sound.ihm;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.dorlavia.android.util.sound.treatment.PTreatment;
import com.dorlavia.android.util.widget.DialogUtil;

/**
 * Dialog qui permet d'enregistrer un fichier audio.
 *
 */
public abstract class RecorderSimpleDialog extends Dialog {

    private final PTreatment[] pAudioTreatments;

    private RecorderSimpleView audioRecorderView;

    private final int idResBackgroudImg;
    private final int sizeBackgroudImg;
    private final int paddingTopBottomBackgroundImg;

    private final String pathToFile;

    private final String textInfo1;
    private final String textInfo2;

    private final String textInfo3;

    /**
     * Construction de la boite de dialogue {@linkplain RecorderSimpleDialog}.
     * <p>
     * 
     * @param context
     *            Contexte.
     * @param pathToFile
     *            Chemin d'accès au fichier audio.
     * @param textInfo1
     *            Avant enregistrement.
     * @param textInfo2
     *            Pendant enregistrement.
     */
    public RecorderSimpleDialog(Context context, String pathToFile, String textInfo1, String textInfo2, int idResBackgroudImg, int sizeBackgroudImg, int paddingTopBottomBackgroundImg, PTreatment... pAudioRecorderTreatments) {
        // textInfo2 is reused as the after-recording text, so stopping hides the button and keeps
        // the "during" text.
        this(context, pathToFile, textInfo1, textInfo2, textInfo2, idResBackgroudImg, sizeBackgroudImg, paddingTopBottomBackgroundImg, pAudioRecorderTreatments);
    }

    /**
     * Construction de la boite de dialogue {@linkplain RecorderSimpleDialog}.
     * <p>
     * 
     * @param context
     *            Contexte.
     * @param pathToFile
     *            Chemin d'accès au fichier audio.
     * @param textInfo1
     *            Avant enregistrement.
     * @param textInfo2
     *            Pendant enregistrement.
     * @param textInfo3
     *            Après enregistrement (peut être nul => pas de changement).
     */
    public RecorderSimpleDialog(Context context, String pathToFile, String textInfo1, String textInfo2, String textInfo3, int idResBackgroudImg, int sizeBackgroudImg, int paddingTopBottomBackgroundImg, PTreatment... pAudioRecorderTreatments) {
        super(context);
        // An outside touch cannot dismiss the dialog while recording; only finishStop dismisses
        // it.
        setCanceledOnTouchOutside(false);
        pAudioTreatments = pAudioRecorderTreatments;
        // This must be requested before any content is set. Content is only set in onCreate, so
        // the order holds.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.pathToFile = pathToFile;
        this.textInfo1 = textInfo1;
        this.textInfo2 = textInfo2;
        this.textInfo3 = textInfo3;
        this.idResBackgroudImg = idResBackgroudImg;
        this.sizeBackgroudImg = sizeBackgroudImg;
        this.paddingTopBottomBackgroundImg = paddingTopBottomBackgroundImg;
        // Runs from the constructor, so an override sees its own subclass fields still
        // uninitialised. -1 keeps the default window background.
        int backgroundDrawableResource = getBackgroundDrawableResource();
        if (backgroundDrawableResource != -1) {
            getWindow().setBackgroundDrawableResource(backgroundDrawableResource);
        }
    }

    /**
     * Returns null until the dialog is first shown, because the view is built in onCreate.
     */
    public RecorderSimpleView getAudioRecorderView() {
        return audioRecorderView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size and background getters are forwarded to the dialog, because the view calls them
        // from its own constructor.
        audioRecorderView = new RecorderSimpleView(getContext(), pathToFile, textInfo1, textInfo2, textInfo3, idResBackgroudImg, sizeBackgroudImg, paddingTopBottomBackgroundImg, pAudioTreatments) {

            @Override
            protected void finishStop() {
                // The dialog is dismissed before the recorder is released, once the background
                // stop has completed.
                DialogUtil.dismissDialog(RecorderSimpleDialog.this);
                RecorderSimpleDialog.this.audioRecorderView.release();
            }

            @Override
            public int getBackgroundRec() {
                return RecorderSimpleDialog.this.getBackgroundRec();
            }

            @Override
            public int getBackgroundStop() {
                return RecorderSimpleDialog.this.getBackgroundStop();
            }

            @Override
            public int getSizeButton() {
                return RecorderSimpleDialog.this.getSizeButton();
            }

            @Override
            public int getSizeBackground() {
                return RecorderSimpleDialog.this.getSizeBackground();
            }

        };
        setContentView(audioRecorderView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // While recording, the first press of any key, including back, only stops the recording
        // and is consumed. The dialog then closes through finishStop.
        if (event.getRepeatCount() == 0 && audioRecorderView.isStart()) {
            audioRecorderView.stop();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recording must not continue after the dialog leaves the screen.
        if (audioRecorderView.isStart()) {
            audioRecorderView.stop();
        }
    }

    @Override
    public void show() {
        // super.show() triggers onCreate on the first call, so audioRecorderView exists before
        // resetIhm.
        super.show();
        audioRecorderView.resetIhm();
    }

    /**
     * Image de background du Bouton d'enregistrement.
     * <p>
     * 
     * @return Image.
     */
    public abstract int getBackgroundRec();

    /**
     * @return Taille du bouton en dips.
     */
    public abstract int getSizeButton();

    /**
     * @return Image de background quand l'enregistrement est en cours.
     */
    public abstract int getBackgroundStop();

    /**
     * @return Taille de l'image en dips.
     */
    public abstract int getSizeBackground();

    /**
     * @return ID R.drawable du background.
     */
    public int getBackgroundDrawableResource() {
        return -1;
    }

}
