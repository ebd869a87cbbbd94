/*
 * Supplies fixed metrics for the Calligrapher TrueType font: the constructor fills every inherited
 * field with constant values, so creating an instance reads no font file.
 */
package com.ixsavio.lib.pdf.font;

import java.util.HashMap;

/**
 *
 * Font metrics for the Calligrapher TrueType font.
 *
 **/

public class CalligrapherExternalFont extends ExternalFont 
{

  public CalligrapherExternalFont() 
   {
    // Widths are indexed by single-byte character code and use the same units as the descriptor
    // values below; codes below the printable range get 800, the same value as MissingWidth.
    charWidths = new short[] 
    { 
      800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800,
      800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 
      800, 800, 282,324, 405, 584, 632, 980, 776, 259, 299, 299, 377, 600, 259, 432, 
      254, 597, 529, 298, 451, 359, 525, 423, 464, 417, 457, 479, 275, 282, 600, 
      600, 600, 501, 800, 743, 636, 598, 712, 608, 562, 680, 756, 308, 314, 676, 
      552, 1041,817, 729, 569, 698, 674, 618, 673, 805, 753, 1238,716, 754, 599, 
      315, 463, 315, 600, 547, 278, 581, 564, 440, 571, 450, 347, 628, 611, 283, 
      283, 560, 252, 976, 595, 508, 549, 540, 395, 441, 307, 614, 556, 915, 559, 
      597, 452, 315, 222, 315, 600, 800, 800, 800, 0, 0, 0, 780, 0, 0, 278, 0, 
      0, 0, 1064,800, 800, 800, 800, 259, 259, 470, 470, 500, 300, 600, 278, 990, 
      0, 0, 790, 800, 800, 754, 282, 324, 450, 640, 518, 603, 0, 519, 254, 800, 
      349, 0, 0, 432, 800, 278, 0, 0, 0, 0, 278, 614, 0, 254, 278, 0, 305, 0, 0, 
      0, 0, 501, 743, 743, 743, 743, 743, 743, 1060,598, 608, 608, 608, 608, 308, 
      308, 308, 308, 0, 817, 729, 729, 729, 729, 729, 0, 729, 805, 805, 805, 805, 
      0, 0, 688, 581, 581, 581, 581, 581, 581, 792, 440, 450, 450, 450, 450, 283, 
      283, 283, 283, 800, 595, 508, 508, 508, 508, 508, 0, 508, 614, 614, 614, 
      614, 0, 0, 597
    };
    type = FONT_TRUETYPE; 
    fullName = "Calligrapher"; 
    familyName = "Calligrapher";
    fontName = "Calligrapher-Regular"; 
    up = -200; 
    ut = 20; 
    diff = ""; 
    // Only the name of the font program is stored here, with its size in originalsize; the file
    // itself is not opened by this class.
    file = "calligra.z"; 
    originalsize = 40120; 
    // Keys follow the PDF font descriptor entries, and values are kept as strings ready to be
    // written out; Flags 32 is the nonsymbolic bit, the same value DefaultType1Font sets for
    // non-symbol fonts.
    desc = new HashMap();
    desc.put("Ascent", "899"); 
    desc.put("Descent", "-234");
    desc.put("CapHeight", "731");
    desc.put("Flags", "32");
    desc.put("FontBBox", "[-173 -234 1328 899]");
    desc.put("ItalicAngle", "0");
    desc.put("StemV", "70");
    desc.put("MissingWidth", "800");
   }

}
