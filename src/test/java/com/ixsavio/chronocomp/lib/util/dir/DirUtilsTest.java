/*
 * Copies, moves and deletes folder trees with DirUtils and DirUtils2 inside a temporary folder,
 * with every tree placed under a ChronoComp folder. The first test also checks that a delete aimed
 * at a folder outside ChronoComp throws IOException and leaves that folder in place. The second
 * checks that a move removes the whole source tree.
 */
package com.ixsavio.chronocomp.lib.util.dir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsavio.lib.file.FileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates any missing parent folders first, so files can be written at any depth of the tree.
	 */
	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void folderTreesAreCopiedAndDeletedOnlyUnderChronoComp() throws IOException {
		File src = new File(folder.getRoot(), "ChronoComp/Demo");
		write(new File(src, "a/b.txt"), "beats");
		write(new File(src, "c.txt"), "tics");

		File copy = new File(folder.getRoot(), "ChronoComp/Copy");
		// DirUtils takes one source and one target. The bytes of each copied file must match what
		// was written.
		new DirUtils(src, copy, null).copy();
		assertArrayEquals("beats".getBytes("UTF-8"), FileService.getFileContent(new File(copy, "a/b.txt")));
		assertArrayEquals("tics".getBytes("UTF-8"), FileService.getFileContent(new File(copy, "c.txt")));

		File copy2 = new File(folder.getRoot(), "ChronoComp/Copy2");
		// DirUtils2 takes arrays of sources and targets, paired by index.
		new DirUtils2(new File[] { src }, new File[] { copy2 }, null).copy();
		assertTrue(new File(copy2, "a/b.txt").isFile());

		// The two-argument form lists only folders to delete; both copies must be removed together
		// with their contents.
		new DirUtils2(new File[] { copy, copy2 }, null).delete();
		assertFalse(copy.exists() || copy2.exists());
		try {
			// The temporary root is not under a ChronoComp folder, so the delete must throw
			// IOException. Reaching the next line means the delete went ahead or was silently
			// skipped.
			new DirUtils2(new File[] { folder.getRoot() }, null).delete();
			throw new AssertionError("deleted outside ChronoComp");
		} catch (IOException expected) {
			assertTrue(folder.getRoot().exists());
		}
	}

	@Test
	public void aMovedTreeLeavesNoSourceFolderBehind() throws IOException {
		File src = new File(folder.getRoot(), "ChronoComp/copy");
		write(new File(src, "b/d/e.txt"), "beats");
		File moved = new File(folder.getRoot(), "ChronoComp/moved");
		DirUtils2 move = new DirUtils2(new File[] { src }, new File[] { moved }, null);
		move.setMove(true);
		move.copy();
		assertTrue(new File(moved, "b/d/e.txt").isFile());
		// The source folder must be gone entirely, not just emptied of files.
		assertFalse(src.exists());
	}
}
