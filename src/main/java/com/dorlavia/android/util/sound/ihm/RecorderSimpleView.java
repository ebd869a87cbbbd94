/*
 * A vertical layout shows an info text, an image with an indeterminate spinner stacked on it, and
 * a record button that toggles a PRecorder writing to pathToFile. start begins recording and, on
 * success, shows the spinner, shows textInfo2 and switches the button icon to the stop drawable.
 * stop disables the button, stops the recorder in an AndroidWorker and then calls the finishStop
 * hook, which subclasses use to close or release. resetIhm brings the widgets back to their
 * initial state for reuse. The abstract size and drawable getters are called from this
 * constructor, so subclass implementations must not rely on the subclass's own fields, which are
 * not yet set at that point.
 */
package com.dorlavia.android.util.sound.ihm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.Style;
import com.dorlavia.android.util.graphics.GraphicsUtil;
import com.dorlavia.android.util.sound.recorder.PRecorder;
import com.dorlavia.android.util.sound.treatment.PTreatment;
import com.dorlavia.android.util.widget.AndroidWorker;

/**
 * Cette fenetre permet d'enregistrer des sons.
 * <p>
 * 
 */
public abstract class RecorderSimpleView extends LinearLayout {

    private final ProgressBar progressBar;

    private final Button record;

    private final TextView textViewTextInfo;

    /**
     * Created once and shown again on each failure to start.
     */
    private final Toast toast;

    private final PRecorder audioRecorder;

    private final String textInfo1;
    private final String textInfo2;
    private final String textInfo3;

    /**
     * Construction d'un {@linkplain RecorderSimpleView}.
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
    @SuppressLint("ShowToast")
    public RecorderSimpleView(Context context, String pathToFile, String textInfo1, String textInfo2, String textInfo3, int idResBackgroudImg, int sizeBackgroudImg, int paddingTopBottomBackgroundImg, PTreatment... pAudioRecorderTreatments) {
        super(context);
        Style.initLinearLayout(this);
        // The message text comes from the i18n bundle key.
        toast = Toast.makeText(context, AndroidI18nBundle.get("unable.to.start.recording"), Toast.LENGTH_SHORT);
        audioRecorder = new PRecorder(pathToFile);

        this.textInfo1 = textInfo1;
        this.textInfo2 = textInfo2;
        this.textInfo3 = textInfo3;

        record = Style.createButton(getContext());
        record.setSoundEffectsEnabled(false);
        // Sizes are given in dips and converted to pixels for the device density.
        int backGroundsizeImgInPixel = GraphicsUtil.convertDipToPixel(getContext(), sizeBackgroudImg);
        int paddingTopBottom = GraphicsUtil.convertDipToPixel(getContext(), paddingTopBottomBackgroundImg);
        // The button is getSizeButton wide and getSizeButton minus getSizeBackground high. For
        // example, 100 and 30 dip give a button 100 dip wide and 70 dip high, in pixels.
        record.setLayoutParams(new LinearLayout.LayoutParams(GraphicsUtil.convertDipToPixel(getContext(), getSizeButton()), GraphicsUtil.convertDipToPixel(getContext(), getSizeButton()) - GraphicsUtil.convertDipToPixel(getContext(), getSizeBackground())));
        // This is called after record is assigned, so the null check inside passes and the initial
        // icon is set.
        changeBackgroundRecordToRec();

        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles according to the recorder's own state, not the button icon.
                if (audioRecorder.isStart()) {
                    stop();
                } else {
                    start();
                }
            }
        });

        // The FrameLayout puts the image and the spinner in the same spot. The spinner also
        // carries the same image as its background.
        FrameLayout frameLayoutProgressBar = new FrameLayout(getContext());
        frameLayoutProgressBar.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
        {
            LinearLayout layoutImageView = Style.createLinearLayout(getContext());
            layoutImageView.setGravity(Gravity.CENTER);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(idResBackgroudImg);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(backGroundsizeImgInPixel, backGroundsizeImgInPixel));

            layoutImageView.addView(imageView);
            frameLayoutProgressBar.addView(layoutImageView);
        }
        {
            LinearLayout layoutProgressBar = Style.createLinearLayout(getContext());
            layoutProgressBar.setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(getContext());
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(20);
            progressBar.setIndeterminate(true);
            // INVISIBLE keeps the spinner's space, so the layout does not shift when recording
            // starts.
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setLayoutParams(new LinearLayout.LayoutParams(backGroundsizeImgInPixel, backGroundsizeImgInPixel));
            progressBar.setBackgroundResource(idResBackgroudImg);
            layoutProgressBar.addView(progressBar);
            frameLayoutProgressBar.addView(layoutProgressBar);
        }
        textViewTextInfo = new TextView(getContext());
        textViewTextInfo.setGravity(Gravity.CENTER);
        textViewTextInfo.setText(this.textInfo1);
        textViewTextInfo.setTextColor(Color.WHITE);
        Style.setTextSizeInDip(textViewTextInfo, 20);
        {
            LinearLayout layout = Style.createLinearLayout(getContext());
            layout.setOrientation(VERTICAL);
            {
                LinearLayout layoutButtonRecord = Style.createLinearLayout(getContext());
                layoutButtonRecord.setGravity(Gravity.CENTER);
                layoutButtonRecord.addView(record);
                // Vertical order is info text, then image with spinner, then button.
                layout.addView(textViewTextInfo);
                layout.addView(frameLayoutProgressBar);
                layout.addView(layoutButtonRecord);
            }
            addView(layout);
        }
    }

    /**
     * Undoes what stop does to the button and text, and hides the spinner. The dialog calls this
     * on each show.
     */
    public void resetIhm() {
        record.setEnabled(true);
        record.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        textViewTextInfo.setText(textInfo1);
        changeBackgroundRecordToRec();
    }

    private void changeBackgroundRecordToRec() {
        // A drawable id of -1 means no icon, and the button is left as it is.
        if (record != null && getBackgroundRec() != -1) {
            // Top padding is half the button size minus the background size, in pixels. At density
            // 2 with 100 and 30 dip, that is 200 / 2 - 60 = 40 px.
            record.setPadding(0, GraphicsUtil.convertDipToPixel(getContext(), getSizeButton()) / 2 - GraphicsUtil.convertDipToPixel(getContext(), getSizeBackground()), 0, 0);
            record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(getBackgroundRec()), null, null);
        }
    }

    private void changeBackgroundRecordToStop() {
        if (record != null && getBackgroundStop() != -1) {
            record.setPadding(0, GraphicsUtil.convertDipToPixel(getContext(), getSizeButton()) / 2 - GraphicsUtil.convertDipToPixel(getContext(), getSizeBackground()), 0, 0);
            record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(getBackgroundStop()), null, null);
        }
    }

    /**
     * Arrete l'enregistrement.
     * <p>
     */
    public void stop() {
        // When textInfo3 is null, textInfo2 stays on screen and the button stays visible but
        // disabled.
        if (textInfo3 != null) {
            textViewTextInfo.setText(textInfo3);
            record.setVisibility(View.INVISIBLE);
        }
        // Disabling the button blocks a second stop or start while the recorder is stopping.
        record.setEnabled(false);
        // stopRecord runs in the background; finishStop runs in done, after it returns.
        new AndroidWorker() {
            @Override
            protected Object doInBackground(Object... params) throws Exception {
                if (audioRecorder != null) {
                    audioRecorder.stopRecord();
                }
                return null;
            }

            @Override
            protected void done() {
                finishStop();
            }

        }.execute();
    }

    /**
     * Méthode appelée par le stop.
     */
    protected void finishStop() {

    }

    /**
     * Lance l'enregistrement du son.
     * <p>
     */
    public void start() {
        try {
            // When startRecord returns false or throws, only the toast is shown and the widgets
            // stay in their idle state.
            if (audioRecorder != null && audioRecorder.startRecord()) {
                progressBar.setVisibility(View.VISIBLE);
                textViewTextInfo.setText(textInfo2);
                changeBackgroundRecordToStop();
            } else {
                toast.show();
            }
        } catch (Exception e) {
            toast.show();
        }
    }

    public abstract int getBackgroundRec();

    public abstract int getBackgroundStop();

    /**
     * @return La taille en dips de l'image en fond du bouton.
     */
    public abstract int getSizeBackground();

    /**
     * @return LA taille en dips du bouton.
     */
    public abstract int getSizeButton();

    /**
     * Frees the recorder; the dialog calls this from finishStop.
     */
    public void release() {
        if (audioRecorder != null) {
            audioRecorder.release();
        }
    }

    /**
     * Package-private so the dialog can check whether recording is in progress.
     */
    boolean isStart() {
        return audioRecorder != null && audioRecorder.isStart();
    }

}
