/*
 * Supplies rows for a list showing the contents of the manager's current directory. getContent
 * lists the directory, drops hidden entries unless they are wanted, and sorts with a
 * FileComparator, creating a default one on first use. When enabled, it then puts the manager's
 * parent file first. getView shows each row as an IconView with a bold name, an icon chosen by
 * file type and an optional checkbox tied to the manager's selection. The adapter refreshes itself
 * when the manager reports a structure change. The setters only change fields read on the next
 * load or row draw, so callers refresh after changing them.
 */
package com.ixsavio.chronocomp.view.util.file;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlavia.android.util.widget.list.IconView;
import com.dorlavia.android.util.widget.list.PListAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileChooserAdapter extends PListAdapter<File> {

    private final FileChooserManager chooserManager;
    private boolean showHiddenFiles;
    private boolean showSelectCheckBox;
    /**
     * The parent row is shown by default.
     */
    private boolean showParentFile = true;
    private FileComparator fileComparator;
    /**
     * A null filter makes listFiles accept every entry.
     */
    private FileFilter fileFilter;

    public FileChooserAdapter(Context context, FileChooserManager chooserManager) {
        this(context, chooserManager, null);
    }

    public FileChooserAdapter(Context context, FileChooserManager chooserManager, FileComparator fileComparator) {
        super(context);
        this.chooserManager = chooserManager;
        this.fileComparator = fileComparator;
        chooserManager.addOnSelectionChangedListener(new FileChooserManager.FileChooserListener() {
            @Override
            public void onStructureChanged() {
                refresh();
            }
        });
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    public void setShowParentFile(boolean showParentFile) {
        this.showParentFile = showParentFile;
    }

    void setShowSelectCheckBox(boolean showSelectCheckBox) {
        this.showSelectCheckBox = showSelectCheckBox;
    }

    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    @Override
    protected List<File> getContent(int startPosition, int length) throws Exception {
        ArrayList<File> fileList = new ArrayList<>();

        File currentDirectory = chooserManager.getCurrentDirectory();
        // When hidden files are shown, fileFilter is not applied and every entry is listed.
        if (showHiddenFiles) {
            File[] allFiles = currentDirectory.listFiles();
            // listFiles() returns null for unreadable directories
            if (allFiles != null) {
                fileList.addAll(Arrays.asList(allFiles));
            }
        } else {
            // Entries must pass the filter and also not be hidden. For example, a hidden directory
            // the filter accepts is still left out.
            File[] files = currentDirectory.listFiles(fileFilter);
            if (files != null) {
                for (File file : files) {
                    if (!file.isHidden()) {
                        fileList.add(file);
                    }
                }
            }
        }
        // The default comparator is created here on the first load when none was given to the
        // constructor or the setter.
        if (fileComparator == null) {
            this.setFileComparator(new FileComparator());
        }
        Collections.sort(fileList, fileComparator);
        // The parent entry is added after sorting, so it is always row 0 whatever the comparator
        // does.
        if (showParentFile) {
            fileList.add(0, chooserManager.getParentFile());
        }
        return fileList;
    }


    @Override
    protected void showLoadException(Throwable e, boolean isPreLoad) {
        // Load failures are rethrown unchecked instead of being shown in the list.
        throw new IllegalStateException(e);
    }

    @Override
    protected int getPendingViewDelay() {
        return 200;
    }

    @Override
    protected View getView(File content, View oldContentView, int position) {
        IconView leftView;
        // Only an IconView is reused; any other recycled view is replaced with a new IconView that
        // has a bold label.
        if (oldContentView instanceof IconView) {
            leftView = (IconView) oldContentView;
        } else {
            leftView = new IconView(getContext()) {

                @Override
                protected void prepareTextView(TextView textView) {
                    super.prepareTextView(textView);
                    textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }

            };
        }
        // The parent row is identified by reference equality with the manager's parent file, and
        // it never gets a checkbox.
        if (showSelectCheckBox && content != chooserManager.getParentFile()) {
            // A recycled view that already holds a checkbox keeps it, cleared and bound to this file.
            CheckBox selectionCheck;
            if (leftView.getRightContainer().getChildCount() == 0) {
                selectionCheck = new CheckBox(getContext());
                // Blocking descendant focus keeps a row with a checkbox clickable as a list item,
                // so tapping the row still reaches the list's item click listener.
                leftView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                leftView.setRight(selectionCheck);
            } else {
                selectionCheck = (CheckBox) leftView.getRightContainer().getChildAt(0);
                // The old listener is removed before unchecking. Otherwise, resetting a recycled
                // box would remove the file it previously showed from the selection.
                selectionCheck.setOnCheckedChangeListener(null);
                selectionCheck.setChecked(false);
            }
            selectionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        chooserManager.addToSelection(content);
                    } else {
                        chooserManager.removeToSelection(content);
                    }
                }
            });
        } else {
            // Clears any checkbox left on a recycled view, for the parent row or when checkboxes
            // are off.
            leftView.setRight(null);
        }
        // The parent row gets the revert icon and the label from getParentFileNameToShow,
        // directories get the add icon, and plain files get no icon.
        if (content == chooserManager.getParentFile()) {
            leftView.setObject(getParentFileNameToShow(chooserManager.getParentFile()), android.R.drawable.ic_menu_revert);
        } else if (content.isDirectory()) {
            leftView.setObject(content.getName(), android.R.drawable.ic_menu_add);
        } else {
            leftView.setObject(content.getName(), null);
        }
        return leftView;
    }

    /**
     * A hook for the parent row's label; it is empty unless a subclass overrides it.
     */
    protected String getParentFileNameToShow(File content) {
        return "";
    }

    public void setFileComparator(FileComparator fileComparator) {
        this.fileComparator = fileComparator;
    }

}
