/*
 * A wrapping bar of flat text buttons that run file operations on a shared FileChooserManager. The
 * constructor registers a listener on the manager so the enabled state of delete, copy, cut, paste
 * and rename follows the current selection and whether pasting is possible. After that, init
 * creates one button per action, using the action constant as the view id. Every click goes
 * through a single listener to onActionBarButtonClick, which switches on that id and calls the
 * matching manager method. Delete first asks for confirmation.
 */
package com.ixsavio.chronocomp.view.util.file;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.ixsavio.lib.i18n.I18n;
import com.ixsavio.lib.ui.ConfirmListener;
import com.ixsavio.lib.ui.FlowLayout;
import com.ixsavio.lib.ui.OptionPane;
import com.dorlavia.android.util.graphics.ColorUtil;

import java.io.File;
import java.util.List;

public class FileChooserActionBar extends FlowLayout {

    /**
     * These constants double as the view ids given to the buttons in createButton, which is how
     * findViewById and the click switch find them again.
     */
    private static final int DELETE = 0;
    private static final int NEW_DIRECTORY = 1;
    private static final int NEW_FILE = 2;
    private static final int COPY = 3;
    private static final int CUT = 4;
    private static final int PASTE = 5;
    private static final int RENAME = 6;

    private final FileChooserManager fileChooserManager;

    public FileChooserActionBar(Context context, FileChooserManager chooserManager) {
        this(context, chooserManager, true);
    }

    public FileChooserActionBar(Context context, FileChooserManager chooserManager, boolean showNewFileButton) {
        super(context);
        this.fileChooserManager = chooserManager;
        this.fileChooserManager.addOnSelectionChangedListener(new FileChooserManager.FileChooserListener() {

            @Override
            public void onSelectionChanged(List<File> selectedFiles) {
                // A null selection list counts as empty, which disables every selection-based
                // button.
                int selectionSize = selectedFiles != null ? selectedFiles.size() : 0;
                boolean hasSelection = selectionSize > 0;
                enableButton(DELETE, hasSelection);
                enableButton(COPY, hasSelection);
                enableButton(CUT, hasSelection);
                // Rename needs exactly one selected file. For example, with two files selected,
                // delete, copy and cut are enabled but rename is not.
                enableButton(RENAME, selectionSize == 1);
            }

            @Override
            public void canPaste(boolean canPast) {
                enableButton(PASTE, canPast);
            }
        });
        init(showNewFileButton);
        setBackgroundColor(ColorUtil.getColorWithAlpha(Color.WHITE, 0.1f));
    }

    /**
     * Hidden buttons use INVISIBLE, so they keep their place in the flow and the others don't
     * shift. An id with no matching button is ignored.
     */
    public void showAction(int buttonId, boolean show) {
        View button = findViewById(buttonId);
        if (button != null) {
            if (show) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void init(boolean showNewFileButton) {
        OnClickListener onClickListener = new OnClickListener() {


            @Override
            public void onClick(View view) {
                onActionBarButtonClick(view.getId());
            }

        };
        createButton(DELETE, I18n.get("fileChooser.delete"), onClickListener);
        createButton(NEW_DIRECTORY, I18n.get("fileChooser.newDir"), onClickListener);
        // When this is false, no NEW_FILE view exists, and later enableButton or showAction calls
        // for that id do nothing.
        if (showNewFileButton) {
            createButton(NEW_FILE, I18n.get("fileChooser.newFile"), onClickListener);
        }
        createButton(COPY, I18n.get("fileChooser.copy"), onClickListener);
        createButton(CUT, I18n.get("fileChooser.cut"), onClickListener);
        createButton(PASTE, I18n.get("fileChooser.paste"), onClickListener);
        createButton(RENAME, I18n.get("fileChooser.rename"), onClickListener);

        // The bar starts with nothing selected and nothing to paste. NEW_DIRECTORY and NEW_FILE
        // are never disabled, because the listener never touches them.
        enableButton(DELETE, false);
        enableButton(COPY, false);
        enableButton(CUT, false);
        enableButton(PASTE, false);
        enableButton(RENAME, false);
    }

    private void enableButton(int id, boolean enabled) {
        View button = findViewById(id);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    private void createButton(int id, String label, OnClickListener onClickListener) {
        Button button = new Button(getContext());
        // Clearing the background resource drops the default button frame, so each action shows as
        // plain text.
        button.setBackgroundResource(0);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(onClickListener);
        addView(button);
    }

    private void onActionBarButtonClick(int id) {
        switch (id) {
            case DELETE:
                // The selection is deleted only when the dialog reports true; declining leaves it
                // unchanged.
                OptionPane.showConfirmDialog(getContext(), new ConfirmListener() {
                    @Override
                    public void confirm(boolean confirm) {
                        if (confirm) {
                            fileChooserManager.deleteSelection();
                        }
                    }
                }, I18n.get("fileChooser.delele.confirm"));
                break;
            case NEW_DIRECTORY:
                fileChooserManager.addDirectory();
                break;
            case NEW_FILE:
                fileChooserManager.addFile();
                break;
            case COPY:
                fileChooserManager.copySelection();
                break;
            case CUT:
                fileChooserManager.cutSelection();
                break;
            case PASTE:
                fileChooserManager.pastSelection();
                break;
            case RENAME:
                fileChooserManager.renameSelection();
                break;
        }
    }

}
