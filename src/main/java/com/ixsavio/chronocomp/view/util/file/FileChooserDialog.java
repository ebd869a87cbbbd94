/*
 * Wraps an AlertDialog for choosing a file in open or save mode, starting inside rootFile. The
 * constructor creates its own FileChooserManager and FileChooserAdapter and checks that initFile
 * lies under rootFile. It then opens that directory and builds the content view and buttons into a
 * builder, and show() turns that builder into the dialog on first use. Tapping a directory moves
 * into it. Tapping a file either reports it through the abstract selectedFile and closes the
 * dialog, or in save mode copies its name into the text field. The save button then reports the
 * current directory combined with that name.
 */
package com.ixsavio.chronocomp.view.util.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavio.lib.i18n.I18n;
import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.android.util.widget.DialogUtil;

import java.io.File;
import java.io.FileFilter;

public abstract class FileChooserDialog {

    private final Context context;
    private final FileChooserManager fileChooserManager;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private final FileChooserAdapter fileChooserAdapter;
    /**
     * This is false during the constructor, because no setter can run before it. The first
     * parent-row decision therefore depends only on whether initFile differs from rootFile.
     */
    private boolean userCanShowOverRootFile;
    /**
     * Created only in SAVE mode; it stays null in the other modes.
     */
    private TextView fileNameTextView;
    /**
     * Assigned only by show() in SAVE mode.
     */
    private Button saveButton;
    private DialogMode dialogMode = DialogMode.OPEN;
    private final File rootFile;

    /**
     * Create file chooser dialog that begin with the given file
     *
     * @param context  {@link Context}
     * @param rootFile {@link File}
     * @param initFile {@link File}
     */
    public FileChooserDialog(Context context, File rootFile, File initFile, DialogMode dialogMode) {
        this.context = context;
        this.rootFile = rootFile;
        this.dialogMode = dialogMode;
        this.fileChooserManager = new FileChooserManager(context);
        this.alertDialogBuilder = new AlertDialog.Builder(context);
        if (dialogMode == DialogMode.SAVE) {
            this.alertDialogBuilder.setTitle(AndroidI18nBundle.getInAndroidOrStructure("fileChooser.save.title"));
        } else {
            this.alertDialogBuilder.setTitle(AndroidI18nBundle.getInAndroidOrStructure("fileChooser.open.title"));
        }
        if (initFile != null) {
            // A trailing separator is added so a sibling with the same prefix, such as /data/app2
            // under root /data/app, is not counted as inside the root. rootFile itself also fails
            // this test, but it falls back to rootFile anyway.
            String rootPath = rootFile.getAbsolutePath();
            if (!rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }
            if (!initFile.getAbsolutePath().startsWith(rootPath)) {
                initFile = null;
            }
        }
        if (initFile == null) {
            initFile = rootFile;
        }
        this.fileChooserAdapter = new FileChooserAdapter(context, fileChooserManager);
        if (dialogMode == DialogMode.SAVE) {
            this.fileNameTextView = new EditText(context);
            this.fileNameTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Save is enabled only when the trimmed name is not empty. For example, "  "
                    // keeps it disabled, while " a" enables it.
                    saveButton.setEnabled(s.toString().trim().length() > 0);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        this.fileChooserManager.setCurrentDirectory(initFile);
        // The parent row appears when going above the root is allowed or the start directory is
        // not the root itself.
        this.fileChooserAdapter.setShowParentFile(userCanShowOverRootFile || !initFile.equals(rootFile));
        this.fileChooserAdapter.refresh();
        // Selection checkboxes appear in every mode except OPEN_NO_ACTIONBAR, which is also the
        // only mode without the action bar.
        this.fileChooserAdapter.setShowSelectCheckBox(dialogMode != DialogMode.OPEN_NO_ACTIONBAR);
        createView(alertDialogBuilder);
        createButtons(alertDialogBuilder);
    }

    /**
     * Create file chooser dialog that begin with the given file
     *
     * @param context  {@link Context}
     * @param rootFile {@link File}
     */
    public FileChooserDialog(Context context, File rootFile, DialogMode dialogMode) {
        this(context, rootFile, null, dialogMode);
    }

    public FileChooserAdapter getFileChooserAdapter() {
        return fileChooserAdapter;
    }

    public void createView(AlertDialog.Builder alertDialogBuilder) {
        LinearLayout mainlayout = new LinearLayout(context);
        mainlayout.setOrientation(LinearLayout.VERTICAL);

        ListView listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past getRealCount are ignored, so only rows backed by a loaded
                // File reach processSelectedFile.
                if (position < getFileChooserAdapter().getRealCount()) {
                    processSelectedFile(getFileChooserAdapter().getItem(position));
                }
            }
        });
        listView.setAdapter(getFileChooserAdapter());
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        if (dialogMode != DialogMode.OPEN_NO_ACTIONBAR) {
            // The bar is created without a new-file button, so only directories can be created
            // from it.
            mainlayout.addView(new FileChooserActionBar(context, fileChooserManager, false));
        }
        if (dialogMode == DialogMode.SAVE) {
            mainlayout.addView(fileNameTextView);
        }
        // A weight of 1 lets the list take all height left after the bar and the name field.
        mainlayout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mainlayout.setMinimumHeight(1280);
        alertDialogBuilder.setView(mainlayout);
        listView.requestFocus();
    }

    private void createButtons(AlertDialog.Builder alertDialogBuilder) {
        if (this.dialogMode == DialogMode.SAVE) {
            // The positive button is given no listener here. show() attaches the real one after
            // the dialog exists, which replaces the dialog's default click handling, so pressing
            // save reports the file without closing the dialog.
            alertDialogBuilder.setPositiveButton(I18n.get("save"), null);
        }
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
    }

    private void processSelectedFile(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                fileChooserManager.setCurrentDirectory(file);
                // The parent-row rule is recomputed after each move. At the root, the row appears
                // only if going above the root is allowed.
                getFileChooserAdapter().setShowParentFile(userCanShowOverRootFile || !file.equals(rootFile));
                getFileChooserAdapter().refresh();
            } else {
                switch (dialogMode) {
                    case OPEN_NO_ACTIONBAR:
                    case OPEN:
                        selectedFile(file);
                        // Open modes report the file first and then close the dialog.
                        DialogUtil.dismissDialog(alertDialog);
                        break;
                    case SAVE:
                        // Save mode only fills in the name; the text watcher then enables save if
                        // the name is not blank.
                        fileNameTextView.setText(file.getName());
                        break;
                }
            }
        }
    }

    protected abstract void selectedFile(File file);

    public void setFileFilter(FileFilter fileFilter) {
        getFileChooserAdapter().setFileFilter(fileFilter);
    }

    /**
     * This sets the parent row's visibility directly to the given value without refreshing. The
     * next directory change recomputes it from the current directory.
     */
    public void setUserCanShowOverRoot(boolean userCanShowOverRootFile) {
        this.userCanShowOverRootFile = userCanShowOverRootFile;
        getFileChooserAdapter().setShowParentFile(userCanShowOverRootFile);
    }

    public void show() {
        // The dialog is built on the first call and reused by later calls.
        if (alertDialog == null) {
            alertDialog = alertDialogBuilder.create();
        }
        alertDialog.show();
        if (dialogMode == DialogMode.SAVE) {
            // The button exists only after show(). On each call it gets a fresh listener and
            // starts disabled until the name text changes.
            saveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is built from the current directory and the untrimmed text. For
                    // example, /sdcard and "report.txt" give /sdcard/report.txt.
                    selectedFile(new File(fileChooserManager.getCurrentDirectory(), fileNameTextView.getText().toString()));
                }
            });
            saveButton.setEnabled(false);
        }
    }

    public enum DialogMode {
        OPEN,
        SAVE,
        OPEN_NO_ACTIONBAR
    }

}
