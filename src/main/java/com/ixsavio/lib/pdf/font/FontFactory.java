/*
 * Locates and creates ExternalFont objects. getInstance keeps one shared factory, preferring a
 * class with this class's name plus Impl, loaded by reflection, and falling back to this base
 * class. Family lookups go through init and the fileNames map; getFont then resolves relative file
 * names against getCurrentDir and picks the TrueType or Type 1 hook by extension, and in this base
 * class both hooks return null. getFontByFileName instead builds default fonts straight from a
 * file.
 */
package com.ixsavio.lib.pdf.font;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class FontFactory 
{
 public static FontFactory getInstance() 
 {
  if(ff == null) 
   {
    try
    {
     // Any failure to load or create the Impl class, including its absence, leaves the plain
     // factory in place.
     Class c=Class.forName(FontFactory.class.getName()+"Impl");
     ff=(FontFactory)c.newInstance();
    } catch(Exception ex) { ff=new FontFactory(); }
   }
  return ff;
 }


 protected Map<String,String> fontNames;
 protected Map<String,String> fileNames;

 /**
  * The body runs once per factory, and the base version only marks itself done.
  */
 protected void init() 
  {
  if(!initDone) 
   {
    initDone = true;           
   }
  }
   

 static FontFactory ff;
 String fontname;
 protected boolean initDone;

 protected FontFactory() {}
 ExternalFont getTrueTypeFont(String family, String fileName) throws Exception 
   {
     return null;
   }

 ExternalFont getTrueTypeFontByFamily(String family, String fileName) throws Exception
   { return null; }

 /**
  * Derives a directory from the URL of the runtime class's own .class file: for
  * /app/classes/com/ixsavio/lib/pdf/font/FontFactory.class, the package path and its slash are cut
  * off and ../ is appended, giving /app/classes/../. Returns null when the resource is not found.
  */
 protected String getCurrentDir() throws Exception 
  {
   String dir = null;
   String name = getClass().getName();
   int indx = name.lastIndexOf('.');
   if(indx > 0) name = name.substring(indx + 1);
   String resource = name + ".class";
   URL url = getClass().getResource(resource);
   if(url != null) 
    {
     dir = url.getPath();
     int pklen = getClass().getPackage().getName().length();
     indx = dir.indexOf(resource);
     if(indx > pklen) 
      {
       dir = dir.substring(0, indx - pklen - 1) + "../";
      }
    }
   return dir;
  }

 private static ExternalFont getFont(String family, String fileName) throws Exception 
  {
   if(ff == null) ff = FontFactory.getInstance();
   File f = new File(fileName);
   ExternalFont f1;
   // Relative names get the getCurrentDir string prefixed as it is.
   if(!f.isAbsolute())
    {
     String dir = ff.getCurrentDir();
     fileName = dir + fileName;
    }
   if(fileName.toLowerCase().endsWith(".ttf")) 
    f1 = ff.getTrueTypeFont(family, fileName);
   else if(fileName.toLowerCase().endsWith(".pfb")) 
    f1 = ff.getType1Font(family, fileName);
   else throw(new Exception("Unrecognized font file extension"));
   return f1;
  }

 public ExternalFont getFontByFamilyName(String family)  throws Exception
  {
   if(ff == null) ff = FontFactory.getInstance();
   ff.init();
   String fileName;
   // A null map and an unknown family both end in the exception below.
   if(ff.fileNames == null) fileName = null;
   else fileName = (String)ff.fileNames.get(family);
   if(fileName == null) throw new Exception(
    "Can't get the file associated to family; " + family);
   return getFont(family, fileName);
  }


 public ExternalFont getFontByFileName(String fileName) throws IOException
  {
   ExternalFont f1 = null;
   // Extensions match in any letter case, and names with any other extension yield null.
   if(fileName.toLowerCase().endsWith(".ttf")) 
    f1 = DefaultTruetypeFont.getFont(fileName);
   else if(fileName.toLowerCase().endsWith(".pfb")) 
    f1 = DefaultType1Font.getFont(fileName);
   return f1;
  }

 public boolean CheckTTF(String filename) throws Exception {
     return false;
 }
 
 public Object[] getType1(String filename) throws Exception
  {
   File file = new File(filename);
   FileInputStream fin = new FileInputStream(file);
   Object[] ret=null;
   long len = file.length();
   byte b[] = new byte[0x7fffffff & (int)len];
   fin.read(b);
   fin.close();
   String s = new String(b);
   // Unlike DefaultType1Font, the returned offset is the raw position of "eexec" without the six
   // extra characters; the result is null when either marker is missing.
   int size1 = s.indexOf("eexec");
   if(size1 >= 0)
    {
     int size2 = s.indexOf("00000000", size1 + 6);
     if(size2 > 0) 
      {
       byte[] data = new byte[size2];
       System.arraycopy(b, 0, data, 0, size2);
       ret = new Object[] { new Integer(size1), data };
      }
    }
   return ret;
  }


 public  ExternalFont getType1Font(
   String family, String filename)
   throws Exception
  {

   return null;
  }
  
  public String[] getAvailableFontFamilyNames()
   {
    return new String[0];
   }
   

}
