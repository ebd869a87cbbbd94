/*
 * Reads a TrueType file with Apache FontBox into the font's metrics, all scaled to 1/1000 em:
 * names, post and hhea values, a weight and style guess, the bounds and advance of each glyph, and
 * each cmap subtable with its format. getFont parses the file, runs read, closes the parsed font
 * even when read fails, then records the path and file size. Inside read the order matters: the
 * glyph list must be filled before missingWidth and the cmap maps, and symbol must be settled
 * before setCp1252CharWidths turns the chosen cmap into one width per windows-1252 byte and the
 * descriptor map is built.
 */
package com.ixsavio.lib.pdf.font;

import com.ixsavio.lib.pdf.charset.ByteToCharCp1252;

import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.NameRecord;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.PostScriptTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.util.BoundingBox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Default implementation of TrueType font: the metrics of a .ttf file, in 1/1000 em, read with
 * Apache FontBox.
 */
public class DefaultTruetypeFont extends AbstractTruetypeFont {

	/** The version of the post table, in 16.16: 0x00030000 carries no glyph names. */
	int postFormat;

	/** The CMapSubTable of each cmap subtable of the font. */
	List cmapSubtables = new ArrayList();

	/** The Glyph of each glyph id. */
	List glyphsList = new ArrayList();

	int glyphCount;

	/**
	 * A glyph: its name, its advance width and its bounds.
	 */
	static class Glyph {
		String name;
		float width;
		private String bound = "0 0 0 0";

		/**
		 * @return "llx lly urx ury"
		 */
		String getBound() {
			return bound;
		}
	}

	/**
	 * A cmap subtable: the glyph id of each character code, for one platform and encoding.
	 */
	static class CMapSubTable {
		int platFormId;
		int encodingId;
		int format;
		Map charToGlyphIndex = new TreeMap();

		String getPlatform() {
			switch (platFormId) {
			case 0:
				return "Unicode";
			case 1:
				return "Macintosh";
			case 3:
				return "Windows";
			default:
				return "" + platFormId;
			}
		}

		String getEncoding() {
			if (platFormId == 3) {
				switch (encodingId) {
				case 0:
					return "Symbol";
				case 1:
					return "Unicode BMP";
				case 10:
					return "Unicode full";
				default:
					break;
				}
			} else if (platFormId == 1 && encodingId == 0) {
				return "Roman";
			}
			return "" + encodingId;
		}
	}

	private DefaultTruetypeFont() {
	}

	public static DefaultTruetypeFont getFont(String ttfPath) throws IOException {
		DefaultTruetypeFont font = new DefaultTruetypeFont();
		File file = new File(ttfPath);
		TrueTypeFont ttf = new TTFParser().parse(file);
		try {
			font.read(ttf);
		} finally {
			ttf.close();
		}
		font.file = ttfPath;
		font.originalsize = (int) file.length();
		return font;
	}

	private void read(TrueTypeFont ttf) throws IOException {
		// All font units become 1/1000 em, e.g. with 2048 units per em the scale is about 0.4883,
		// so an advance of 1229 units gives 600.1, rounded where stored as a short.
		float scale = 1000f / ttf.getUnitsPerEm();
		fontName = name(ttf, 6);
		fullName = name(ttf, 4);
		familyName = name(ttf, 1);
		notice = name(ttf, 0);
		version = name(ttf, 5);
		PostScriptTable post = ttf.getPostScript();
		// The 16.16 version as an int, e.g. 3.0 gives 0x30000 and 2.0 gives 0x20000.
		postFormat = (int) (post.getFormatType() * 0x10000);
		italicAngle = post.getItalicAngle();
		up = (short) Math.round(post.getUnderlinePosition() * scale);
		ut = (short) Math.round(post.getUnderlineThickness() * scale);
		fixedPitch = post.getIsFixedPitch() != 0;
		ascent = (short) Math.round(ttf.getHorizontalHeader().getAscender() * scale);
		descent = (short) Math.round(ttf.getHorizontalHeader().getDescender() * scale);
		fontBBox = Math.round(ttf.getHeader().getXMin() * scale) + " " + Math.round(ttf.getHeader().getYMin() * scale) + " "
				+ Math.round(ttf.getHeader().getXMax() * scale) + " " + Math.round(ttf.getHeader().getYMax() * scale);
		OS2WindowsMetricsTable os2 = ttf.getOS2Windows();
		int weightClass = os2 != null ? os2.getWeightClass() : 400;
		// Bands of the OS/2 weight class, 400 when there is no OS/2 table; since bold starts at
		// 600, a SemiBold font also counts as bold.
		weight = weightClass >= 700 ? "Bold" : weightClass >= 600 ? "SemiBold" : weightClass >= 500 ? "Medium"
				: weightClass >= 400 ? "Regular" : "Light";
		bold = weightClass >= 600;
		italic = italicAngle != 0;
		regular = !bold && !italic;
		// The cap height only exists from OS/2 version 2 on; before that, or without OS/2, the
		// ascent stands in for it.
		capHeight = (short) (os2 != null && os2.getVersion() >= 2 ? Math.round(os2.getCapHeight() * scale) : ascent);
		stemV = (short) (bold ? 120 : 70);

		glyphCount = ttf.getNumberOfGlyphs();
		for (int gid = 0; gid < glyphCount; gid++) {
			Glyph glyph = new Glyph();
			String glyphName = post.getName(gid);
			// Glyphs with no post name get a made-up one from their id, e.g. glyph 17 becomes
			// "g17".
			glyph.name = glyphName != null ? glyphName : "g" + gid;
			glyph.width = ttf.getAdvanceWidth(gid) * scale;
			GlyphData data = ttf.getGlyph().getGlyph(gid);
			// An empty glyph has no data and keeps the bound "0 0 0 0".
			if (data != null) {
				BoundingBox box = data.getBoundingBox();
				glyph.bound = Math.round(box.getLowerLeftX() * scale) + " " + Math.round(box.getLowerLeftY() * scale) + " "
						+ Math.round(box.getUpperRightX() * scale) + " " + Math.round(box.getUpperRightY() * scale);
			}
			glyphsList.add(glyph);
		}
		// The width of glyph 0, the missing-glyph glyph, fills every byte the cmap does not cover;
		// this needs at least one glyph in the list.
		missingWidth = (short) Math.round(((Glyph) glyphsList.get(0)).width);

		byte[] cmap = ttf.getTableBytes(ttf.getCmap());
		CmapSubtable[] subtables = ttf.getCmap().getCmaps();
		for (int i = 0; i < subtables.length; i++) {
			CMapSubTable table = new CMapSubTable();
			table.platFormId = subtables[i].getPlatformId();
			table.encodingId = subtables[i].getPlatformEncodingId();
			// the encoding records follow the 4-byte cmap header, 8 bytes each
			int offset = uint32(cmap, 4 + 8 * i + 4);
			// Each encoding record holds platform id (2 bytes), encoding id (2 bytes) and then a
			// 32-bit offset from the start of the cmap table, so offset points at the subtable,
			// whose first big-endian 16 bits are its format, e.g. for record 1 the offset is read
			// from bytes 16 to 19.
			table.format = ((cmap[offset] & 0xff) << 8) | (cmap[offset + 1] & 0xff);
			// Each glyph id is asked for its codes; if two glyphs claim one code, the later glyph
			// id wins.
			for (int gid = 0; gid < glyphCount; gid++) {
				List<Integer> codes = subtables[i].getCharCodes(gid);
				if (codes != null) {
					for (Integer code : codes) {
						table.charToGlyphIndex.put(code, gid);
					}
				}
			}
			cmapSubtables.add(table);
		}
		// A font counts as symbolic unless some subtable is Unicode, i.e. platform 0, or Windows
		// with encoding 1 or 10.
		symbol = true;
		for (Object o : cmapSubtables) {
			CMapSubTable t = (CMapSubTable) o;
			if (t.platFormId == 0 || (t.platFormId == 3 && (t.encodingId == 1 || t.encodingId == 10))) {
				symbol = false;
			}
		}

		// Bit values of the PDF descriptor flags: 1 fixed pitch, 4 symbolic or else 0x20
		// nonsymbolic, 0x40 italic; e.g. a proportional italic text font gives 0x20 | 0x40 = 96.
		flags = (short) ((fixedPitch ? 1 : 0) | (symbol ? 4 : 0x20) | (italicAngle != 0 ? 0x40 : 0));
		setCp1252CharWidths();
		desc = new HashMap();
		desc.put("Ascent", "" + ascent);
		desc.put("Descent", "" + descent);
		desc.put("CapHeight", "" + capHeight);
		desc.put("Flags", "" + flags);
		desc.put("FontBBox", "[" + fontBBox + "]");
		// The angle is cut to a whole number toward zero, e.g. -12.5 becomes -12.
		desc.put("ItalicAngle", "" + (int) italicAngle);
		desc.put("StemV", "" + stemV);
		desc.put("MissingWidth", "" + missingWidth);
	}

	private static int uint32(byte[] b, int off) {
		// Reads four bytes big-endian, the byte order of TrueType tables.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static String name(TrueTypeFont ttf, int nameId) throws IOException {
		String found = null;
		// A Windows record is preferred: the loop stops at the first one, otherwise the last
		// matching record is kept; null when the font has no such name.
		for (NameRecord record : ttf.getNaming().getNameRecords()) {
			if (record.getNameId() == nameId && record.getString() != null) {
				found = record.getString();
				if (record.getPlatformId() == 3) {
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Sets charWidths from the glyph of each windows-1252 byte, through the Unicode cmap (or, for a
	 * symbol font, the symbol cmap, whose codes lie at 0xF000 plus the byte).
	 *
	 * @return the Glyph of each byte that the font has, as a map that callers may add to
	 */
	Map setCp1252CharWidths() {
		Map afm = new TreeMap();
		CMapSubTable unicode = null;
		for (Object o : cmapSubtables) {
			CMapSubTable t = (CMapSubTable) o;
			// Takes the first subtable in file order that is Unicode, or for a symbol font also
			// the Windows symbol one (3, 0).
			if (t.platFormId == 0 || (t.platFormId == 3 && (t.encodingId == 1 || t.encodingId == 10))
					|| (symbol && t.platFormId == 3 && t.encodingId == 0)) {
				unicode = t;
				break;
			}
		}
		charWidths = new short[MAXCHARCODES];
		java.util.Arrays.fill(charWidths, missingWidth);
		if (unicode != null) {
			for (Object o : unicode.charToGlyphIndex.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				int code = (Integer) e.getKey();
				// A symbol font maps 0xF000 plus the byte, e.g. 0xF041 gives 0x41; otherwise the
				// code page gives the byte, e.g. 0x20AC gives 0x80, and -1 drops the code.
				int b = symbol ? (code >= 0xf000 && code <= 0xf0ff ? code & 0xff : -1) : ByteToCharCp1252.getByte((char) code);
				int gid = (Integer) e.getValue();
				// Codes come in ascending order from the TreeMap, so the first code reaching a
				// byte sets its width; codes above 0xFFFF are skipped because the char cast would
				// cut them.
				if (code <= 0xffff && b >= 0 && gid < glyphsList.size() && !afm.containsKey(b)) {
					Glyph glyph = (Glyph) glyphsList.get(gid);
					afm.put(b, glyph);
					charWidths[b] = (short) Math.round(glyph.width);
				}
			}
		}
		// Bytes the font lacks are absent from the map, while their charWidths entry keeps
		// missingWidth.
		return afm;
	}
}
