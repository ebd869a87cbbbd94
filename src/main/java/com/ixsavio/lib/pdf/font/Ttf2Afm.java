/*
 * Converts a TrueType font into Adobe Font Metrics text. `print` loads the font through
 * `DefaultTruetypeFont.getFont` and builds one shared header block, then writes character metrics
 * in one of three layouts. In font-specific mode it writes one output per cmap subtable; in Cp1252
 * mode it writes one table keyed by Cp1252 byte codes; otherwise it lists every glyph unencoded.
 * `main` parses the flags, derives the output name, and may call `print` twice with the same
 * names.
 */
package com.ixsavio.lib.pdf.font;

import com.ixsavio.lib.pdf.charset.ByteToCharCp1252;
import com.ixsavio.lib.pdf.font.DefaultTruetypeFont.CMapSubTable;
import com.ixsavio.lib.pdf.font.DefaultTruetypeFont.Glyph;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

public class Ttf2Afm {

	private Ttf2Afm() {}
	
    /**
     * Starts as standard output. `print` replaces it with a file stream whenever an output name is
     * given and closes that stream when it finishes.
     */
    PrintStream out = System.out;
    
    public static final int ENCODING_NONE = 0;
    public static final int ENCODING_FONTSPECIFIC = 1;
    public static final int ENCODING_CP1252 = 2;
    /**
	 * 
	 * @param inFilename the TTF file
	 * @param outFilename the AFM file (null for printing into System.out) 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	void print(String inFilename, String outFilename) throws FileNotFoundException, IOException {
		print(inFilename, outFilename, ENCODING_NONE);
	}
	void print(String inFilename, String outFilename, int enc) throws FileNotFoundException, IOException {
		DefaultTruetypeFont font = DefaultTruetypeFont.getFont(inFilename);
		StringBuilder sb = new StringBuilder();
		sb.append("StartFontMetrics 4.1\n")
		.append("FontName " + font.getFontName() + "\n")
		.append("FullName " + font.fullName+"\n")
		.append("Notice " + font.notice+"\n")
		.append("FamilyName " + font.familyName+"\n")
		.append("Weight " + font.weight+"\n")
		.append("Version " + font.version+"\n")
		.append("ItalicAngle " + font.italicAngle+"\n")
		.append("Ascender " + (int)font.ascent+"\n")
		.append("Descender " + (int)font.descent+"\n")
		.append("UnderlineThickness " + (int)font.ut+"\n")
		.append("UnderlinePosition " + (int)font.up+"\n")
		.append("IsFixedPitch " + font.fixedPitch+"\n")
		.append("FontBBox " + font.fontBBox+"\n");
		// A post table of format 3.0 carries no glyph names, so the plain glyph listing is forced
		// whatever encoding was requested.
		if (font.postFormat == 0x00030000)
			enc = ENCODING_NONE;
		
		if (enc == ENCODING_FONTSPECIFIC) {
			sb.append("EncodingScheme FontSpecific\n");
			String filePrefix = null;
			if (outFilename != null) {
				// Only an ".afm" found after the first character is cut. For example, "font.afm"
				// gives the prefix "font", and the cmap for platform 3 and encoding 1 is then
				// written to "font31.afm".
				int n = outFilename.toLowerCase().indexOf(".afm");
				if (n > 0)
					filePrefix = outFilename.substring(0, n);
				else
					filePrefix = outFilename;					
			}
			int len = font.cmapSubtables.size();
			for (int i=0; i<len; i++) {
				CMapSubTable cmap = (CMapSubTable)font.cmapSubtables.get(i);
				if (outFilename != null) {
					FileOutputStream fos = new FileOutputStream(filePrefix+cmap.platFormId+cmap.encodingId+".afm");
					out = new PrintStream(fos);
				}
				// Each output repeats the shared header after this comment line, so every cmap
				// file is a complete AFM on its own.
				out.println("Comment platform:"+cmap.getPlatform()+" encoding:"+cmap.getEncoding()+" format:"+(int)cmap.format);
				out.print(sb.toString());
				Iterator it = cmap.charToGlyphIndex.entrySet().iterator();
				int nb = cmap.charToGlyphIndex.size();
				int size = font.glyphsList.size();
				out.println("StartCharMetrics "+nb);
				while(it.hasNext()) {
					Map.Entry e = (Map.Entry)it.next();
					int ch = (Integer)e.getKey();
					int indx = (Integer)e.getValue();
					if (indx < size) {
						Glyph glyph = (Glyph)font.glyphsList.get(indx);
						String label;
						// Codes below 256 are written in decimal, for example "C 65". Larger codes
						// are written in hex, for example 0x20AC becomes "CH <20ac>".
						if (ch < 256)
							label = "C "+ch;
						else
							label = "CH <"+Integer.toHexString(ch)+">";
						out.println(label+" ; WX "+glyph.width+" ; N "+glyph.name+" ; B "+glyph.getBound()+" ;");
					}
					else {
						// This warning goes to the console even when the metrics are written to a
						// file.
						System.out.println("Warning: "+ch+" not found");
					}
				}
				out.println("EndCharMetrics");
				out.println("EndFontMetrics");
				if (outFilename != null)
					out.close();
			}
		}
		else {
			if (outFilename != null) {
				FileOutputStream fos = new FileOutputStream(outFilename);
				out = new PrintStream(fos);
			}
			if (enc == ENCODING_CP1252) {
				out.println("Comment Cp1252 encoding");
				out.print(sb.toString());
				// Starts from the code-to-glyph map that the font builds for Cp1252. The loop
				// below then maps each glyph still missing by its name to a Unicode value, and
				// that value to a Cp1252 byte. The result is -1 when there is no Cp1252 byte, and
				// the first glyph reaching a free code keeps it.
				Map afm = font.setCp1252CharWidths();
				int n = font.glyphsList.size();
				for (int i=0; i<n; i++) {
					Glyph glyph = (Glyph)font.glyphsList.get(i);
					if (!afm.containsValue(glyph)) {
						Integer charCode = (Integer)UCodeMap.getNamesMap().get(glyph.name);
						if (charCode != null) {
							int ch = ByteToCharCp1252.getByte((char)charCode.intValue());
							if (ch != -1) {
								Integer boxedCh = ch;
								if (!afm.containsKey(boxedCh))
									afm.put(boxedCh, glyph);
							}
						}
					}
				}
				out.println("StartCharMetrics "+afm.size());
				Iterator it = afm.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry e = (Map.Entry)it.next();
					int ch = (Integer)e.getKey();
					Glyph glyph = (Glyph)e.getValue();
					// Codes outside the single-byte range are written as -1, meaning the glyph is
					// unencoded.
					if (ch >= 256)
						ch = -1;
					out.println("C "+ch+" ; WX "+glyph.width+" ; N "+glyph.name+" ; B "+glyph.getBound()+" ;");
				}
			}
			else {
				out.print(sb.toString());
				// The count comes from `glyphCount`, while the lines come from iterating
				// `glyphsList`.
				out.println("StartCharMetrics "+font.glyphCount);
				Iterator itr = font.glyphsList.iterator();
				while (itr.hasNext()) {
					Glyph glyph = (Glyph)itr.next();
					out.println("C -1 ; WX "+(int)glyph.width+" ; N "+glyph.name+" ; B "+glyph.getBound()+" ;");
				}
			}
			out.println("EndCharMetrics");
			out.println("EndFontMetrics");
			if (outFilename !=  null)
				out.close();
		}
	}
	
	void usage() {
		System.out.println("Usage: ttf2afm [-c] [-e] [-o [output]] fontfile\n"+
				"    -c:        create all font specific encoding AFM files\n"+
				"    -e:        create Cp1252 encoding AFM file\n"+
				"    -o output: create output AFM file instead of printing on stdout\n"+
				"    fontfile:  the TrueType font file\n");
	}

	public static void main(String[] arguments) {
		try {
			boolean fontSpecific = false;
			boolean cp1252 = false;
			boolean output = false;
			String outfile = null;
			String infile = null;
			int nbInfile = 0;
			if (arguments != null && arguments.length > 0) {
				Ttf2Afm ttf2Afm = new Ttf2Afm();
				for (int i=0; i<arguments.length; i++) {
					if ("-c".equals(arguments[i])) {
						fontSpecific = true;
					}
					else if ("-e".equals(arguments[i])) {
						cp1252 = true;
					}
					else if ("-o".equals(arguments[i])) {
						output = true;
						// "-o" takes the next argument as its name only if that argument is not
						// another flag. Otherwise the name is derived from the input file.
						if (i+1 < arguments.length && !arguments[i+1].startsWith("-"))
							outfile = arguments[++i];
					}
					else if (arguments[i].startsWith("-")) {
						ttf2Afm.usage();
						return;
					}
					else {
						infile = arguments[i];
						// A second positional argument prints the usage text and stops the
						// program.
						if (++nbInfile != 1) {
							ttf2Afm.usage();
							return;
						}
					}
				}
				if (infile == null)
					ttf2Afm.usage();
				else {
					if (output) {
						if (outfile == null) {
							// For example, "Arial.ttf" gives "Arial.afm", and "-o x.AFM" gives "x"
							// and then "x.afm".
							int n = infile.toLowerCase().indexOf(".ttf");
							if (n > 0)
								outfile = infile.substring(0,n);
							else
								outfile = infile;
						}
						else if (outfile.toLowerCase().endsWith(".afm")) {
							outfile = outfile.substring(0,outfile.length()-4);
						}
						outfile += ".afm";
					}
					// "-c" and "-e" can both be given. "-c" alone is still followed by the
					// unencoded pass, so both passes write to the same output name.
					if (fontSpecific)
						ttf2Afm.print(infile, outfile, ENCODING_FONTSPECIFIC);
					if (cp1252)
						ttf2Afm.print(infile, outfile, ENCODING_CP1252);
					else
						ttf2Afm.print(infile, outfile, ENCODING_NONE);
				}
			}
		}
		catch (Exception e) {System.out.println(e);}
	}
}
