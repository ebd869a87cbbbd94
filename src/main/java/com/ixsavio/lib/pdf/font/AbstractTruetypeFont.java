package com.ixsavio.lib.pdf.font;

/**
 * Classe  di base della Truetype Font
 *
 **/

abstract public class AbstractTruetypeFont extends ExternalFont
{

 static final int MACGLYPHSCOUNT = 258;

 /**
  * Sets the type here so that TrueType subclasses never need to assign it themselves.
  */
 protected AbstractTruetypeFont() { type = FONT_TRUETYPE; }

}
