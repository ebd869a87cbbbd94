/*
 * Keeps the state behind a file browser: the directory being shown, the list of selected files,
 * and a clipboard of files waiting to be pasted. The view calls the package-private operations
 * (select, rename, delete, create, copy, cut, paste), and each one changes the file system or the
 * state. It then tells every registered FileChooserListener what changed: onSelectionChanged for
 * the selection, onStructureChanged when the directory contents may differ, and canPaste when the
 * clipboard fills or empties. Renaming, creating and overwriting ask the user through OptionPane
 * dialogs, so that work runs later in the dialog callbacks and not inside the calling method.
 */
package com.ixsavio.chronocomp.view.util.file;

import android.content.Context;

import com.ixsavio.lib.ui.ConfirmListener;
import com.ixsavio.lib.ui.InputListener;
import com.ixsavio.lib.ui.OptionPane;
import com.dorlavia.android.util.AndroidI18nBundle;
import com.dorlavia.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserManager {
    /**
     * Used as the parent of every dialog this class opens.
     */
    private final Context context;
    /**
     * Every fire method walks this list in the order the listeners were registered.
     */
    private final ArrayList<FileChooserListener> onSelectionChangedListeners = new ArrayList<FileChooserManager.FileChooserListener>();
    /**
     * Listeners receive this list itself, not a copy, so they see any later change to it.
     */
    private final ArrayList<File> selection = new ArrayList<File>();
    private File currentDirectory;
    private File parentDirectory;
    /**
     * A snapshot copied from the selection by copy or cut; it stays null until the first of those
     * calls.
     */
    private List<File> selectionToPaste;
    /**
     * Read by copyFile and copyFiles during a paste to choose between moving and copying.
     */
    private PasteMode pasteMode;

    public FileChooserManager(Context context) {
        this.context = context;
    }

    /**
     * The list accepts duplicates, so selecting a file twice stores it twice; removeToSelection
     * then drops only one of the copies.
     */
    void addToSelection(File content) {
        selection.add(content);
        fireOnselectionChanged();
    }

    void removeToSelection(File content) {
        selection.remove(content);
        fireOnselectionChanged();
    }

    /**
     * Only the first selected file is renamed. The dialog returns at once and the rename happens
     * in the callback when the user answers.
     */
    void renameSelection() {
        if (selection.size() > 0) {
            final File fileToRename = selection.get(0);
            OptionPane.showInputDialog(context,
                    new InputListener() {
                        @Override
                        public void set(String input) {
                            if (input != null) {
                                // getName keeps only the last part of the input, so "a/b.txt"
                                // becomes "b.txt" and the file stays in its own parent directory.
                                String realName = new File(input).getName();
                                // renameTo reports failure by returning false; the user then sees
                                // the rejected name, and the selection and listing stay as they
                                // were.
                                if (!fileToRename.renameTo(new File(fileToRename.getParent(), realName))) {
                                    OptionPane.showMessageDialog(
                                            context,
                                            realName,
                                            AndroidI18nBundle.getInAndroidOrStructure("fileChooser.error.title")
                                    );
                                    return;
                                }
                                clearSeletion();
                                fireOnStructureChanged();
                            }
                        }
                    },
                    AndroidI18nBundle.getInAndroidOrStructure("fileChooser.rename.msg"),
                    AndroidI18nBundle.getInAndroidOrStructure("fileChooser.rename.title"),
                    1,
                    fileToRename.getName());
        }
    }

    void clearSeletion() {
        selection.clear();
        fireOnselectionChanged();
    }

    private void fireOnselectionChanged() {
        for (FileChooserListener changedListener : onSelectionChangedListeners) {
            changedListener.onSelectionChanged(selection);
        }
    }

    private void fireOnStructureChanged() {
        for (FileChooserListener changedListener : onSelectionChangedListeners) {
            changedListener.onStructureChanged();
        }
    }

    private void fireCanPaste(boolean canPast) {
        for (FileChooserListener changedListener : onSelectionChangedListeners) {
            changedListener.canPaste(canPast);
        }
    }

    /**
     * The selection is cleared because it belongs to the old directory. parentDirectory is null
     * when rootFile has no parent.
     */
    void setCurrentDirectory(File rootFile) {
        this.currentDirectory = rootFile;
        parentDirectory = rootFile.getParentFile();
        clearSeletion();
        fireOnStructureChanged();
    }

    File getCurrentDirectory() {
        return currentDirectory;
    }

    File getParentFile() {
        return parentDirectory;
    }

    public void addOnSelectionChangedListener(FileChooserListener onSelectionChangedListener) {
        onSelectionChangedListeners.add(onSelectionChangedListener);
    }

    /**
     * Each file is deleted in turn; a failure is reported in a dialog and the loop goes on with
     * the next file.
     */
    void deleteSelection() {
        boolean tmpSelectionContainsDeleteFile = false;
        for (File file : selection) {
            try {
                FileUtil.deleteDirectory(file);
            } catch (IOException ex) {
                OptionPane.showMessageDialog(
                        context,
                        ex.getLocalizedMessage(),
                        AndroidI18nBundle.getInAndroidOrStructure("fileChooser.error.title")
                );
            }

            // Deleted files are also taken off the clipboard. Once any removal succeeds, the |=
            // keeps the flag true.
            tmpSelectionContainsDeleteFile |= selectionToPaste == null ? false : selectionToPaste.remove(file);
        }
        // canPaste(false) fires only when this delete was what emptied the clipboard.
        if (tmpSelectionContainsDeleteFile && selectionToPaste != null && selectionToPaste.isEmpty()) {
            fireCanPaste(false);
        }
        clearSeletion();
        fireOnStructureChanged();
    }

    void addDirectory() {
        OptionPane.showInputDialog(context,
                new InputListener() {
                    @Override
                    public void set(String input) {
                        if (input != null) {
                            addDirectory(input);
                        }
                    }
                },
                AndroidI18nBundle.getInAndroidOrStructure("fileChooser.addDir.msg"),
                AndroidI18nBundle.getInAndroidOrStructure("fileChooser.addDir.title"),
                1,
                "");
    }

    /**
     * The result of mkdir is not checked, so a name that already exists gives no message.
     */
    void addDirectory(String directoryName) {
        File destFile = new File(currentDirectory, directoryName);
        destFile.mkdir();
        clearSeletion();
        fireOnStructureChanged();
    }

    void addFile() {
        OptionPane.showInputDialog(context,
                new InputListener() {
                    @Override
                    public void set(String input) {
                        if (input != null) {
                            addFile(input);
                        }
                    }
                },
                AndroidI18nBundle.getInAndroidOrStructure("fileChooser.addFile.msg"),
                AndroidI18nBundle.getInAndroidOrStructure("fileChooser.addFile.title"),
                1,
                "");
    }

    /**
     * createNewFile returns false for an existing name and the listing just refreshes. Unlike
     * addDirectory, the selection is kept.
     */
    void addFile(String fileName) {
        try {
            File destFile = new File(currentDirectory, fileName);
            destFile.createNewFile();
            fireOnStructureChanged();
        } catch (IOException ex) {
            OptionPane.showMessageDialog(
                    context,
                    ex.getLocalizedMessage(),
                    AndroidI18nBundle.getInAndroidOrStructure("fileChooser.error.title")
            );
        }
    }

    /**
     * Copying the selection into a new list means later selection changes do not touch what will
     * be pasted.
     */
    void copySelection() {
        selectionToPaste = new ArrayList<File>(selection);
        pasteMode = PasteMode.COPY;
        fireCanPaste(true);
    }

    void cutSelection() {
        selectionToPaste = new ArrayList<File>(selection);
        pasteMode = PasteMode.CUT;
        fireCanPaste(true);
    }

    /**
     * The clipboard is emptied after one paste, in copy mode as well as cut mode, and listeners
     * are told that nothing can be pasted.
     */
    void pastSelection() {
        copyFiles(selectionToPaste, currentDirectory);
        selectionToPaste.clear();
        clearSeletion();
        fireCanPaste(false);
        fireOnStructureChanged();
    }

    /**
     * Copies or moves each source into destDir and goes into subdirectories by calling itself.
     */
    private void copyFiles(final List<File> srcFiles, final File destDir) {
        if (srcFiles != null) {
            // Only the top-level call passes currentDirectory as destDir, so this flag is true in
            // nested calls working on subdirectory contents.
            final boolean inCutDirectory = !destDir.equals(currentDirectory);
            for (final File srcFile : srcFiles) {
                // Sources that no longer exist, or that already sit in the directory being shown,
                // are skipped, so pasting back into the same folder does nothing.
                if (srcFile.exists() && !srcFile.getParentFile().equals(currentDirectory)) {
                    final File destFile = new File(destDir, srcFile.getName());

                    if (srcFile.isDirectory()) {
                        if (!destFile.exists()) {
                            destFile.mkdir();
                        }
                        // Recurses with the directory's children as the sources and the new
                        // directory as the target.
                        copyFiles(Arrays.asList(srcFile.listFiles()), new File(destDir, srcFile.getName()));
                        if (pasteMode == PasteMode.CUT) {
                            // This runs after the recursion, so the source directory is removed
                            // only when the moves have left it empty; File.delete fails on a
                            // non-empty directory.
                            srcFile.delete();
                        }
                    } else {
                        if (destFile.exists()) {
                            // The confirm dialog does not block the loop, so the overwrite, and
                            // any cut cleanup, runs later in the callback.
                            OptionPane.showConfirmDialog(context,
                                    new ConfirmListener() {
                                        @Override
                                        public void confirm(boolean confirm) {
                                            if (confirm) {
                                                copyFile(srcFile, destFile, true);
                                                if (pasteMode == PasteMode.CUT && inCutDirectory) {
                                                    // For a replaced file inside a cut subdirectory,
                                                    // this tries again to remove the source parent that
                                                    // the earlier delete could not remove.
                                                    srcFile.getParentFile().delete();
                                                }
                                            }
                                        }
                                    },
                                    AndroidI18nBundle.getInAndroidOrStructureAndReplace("fileChooser.replace.msg", "%1", srcFile.getName()),
                                    AndroidI18nBundle.getInAndroidOrStructure("fileChooser.replace.title")
                            );
                        } else {
                            copyFile(srcFile, destFile, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * force is true only after the user agrees to overwrite an existing destination. Any
     * IOException is shown in a dialog.
     */
    private void copyFile(File srcFile, File destFile, boolean force) {
        try {
            if (pasteMode == PasteMode.CUT) {
                FileUtil.moveTo(srcFile, destFile, force);
            } else {
                FileUtil.copyFile(srcFile, destFile, force);
            }
        } catch (IOException ex) {
            OptionPane.showMessageDialog(
                    context,
                    ex.getLocalizedMessage(),
                    AndroidI18nBundle.getInAndroidOrStructure("fileChooser.error.title")
            );
        }
    }

    private enum PasteMode {
        COPY,
        CUT
    }

    /**
     * All three callbacks do nothing by default, so a subclass overrides only the events it needs.
     */
    public static abstract class FileChooserListener {
        void onSelectionChanged(List<File> selection) {
        }

        void canPaste(boolean canPast) {
        }

        void onStructureChanged() {
        }
    }
}
