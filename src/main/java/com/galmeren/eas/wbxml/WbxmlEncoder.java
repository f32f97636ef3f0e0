package com.galmeren.eas.wbxml;

import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;

import java.util.Hashtable;
import java.util.Vector;

/*
 * This class does the actual WBXML-Encoding of the 
 * 	request which can be sent to an Exchange Server
 */
public final class WbxmlEncoder {

  private static WbxmlEncoder instance = null;

  /*
   * Returns the singleton instance of this class
   */
  public static WbxmlEncoder getInstance() {
    if (instance == null)
      instance = new WbxmlEncoder();
    return instance;
  }

  /*
   * Method which actually does the encoding 
   * and returns a Vector with all the WBXML-tokens
   */
  public static Vector encode(String XMLrequest) {
    Vector finalRequest = null;
    boolean b = false;
    String beginner = "", xmlnsEl = "", firstChar = "", secChar = "";
    String defaultNs = "", coming = "", currStr = "";
    int len = 0, xmlLen = 0, counter = 0, length = 0, tag = 0;
    int codePage = 0, newCodePage = 0, startCodePage = 0;
    finalRequest = new Vector();

    /*
     *  The XML-document is split by (char)29,
     *  which marks the start of each xml-element
     */
    Vector numbered = SyncSchedules.splitWithSeparator("" + (char) 29,
        XMLrequest, true);
    len = numbered.size();
    Vector xNS = SyncSchedules.splitWithSeparator("xmlns",
        ((String) numbered.elementAt(0)).toString(), false);
    xmlLen = xNS.size();
    Hashtable nStud = new Hashtable(5);
    /*
     *  The first time xmlns occurs it refers to the default namespace
     *  of the wbxml-document and if there are other xmlns after that
     *  they are declared in the file within a tag, which mostly is 
     *  the top tag. Prefixed namespaces (i.e. airsync: or email:)
     *  are mapped to their codePage as well
     */
    try {
      for (int zz = 0; zz < xmlLen; zz++) {
        beginner = ((String) xNS.elementAt(zz)).toString();
        counter = beginner.indexOf("xmlns");
        if (counter >= 0) {
          xmlnsEl = beginner.substring(counter, beginner.length());
          String targeted = "", firstPref = "";
          if (xmlnsEl.indexOf("xmlns:") >= 0) {
            // For a prefixed declaration the fixed offset 6 skips "xmlns:", and the end trim
            // removes the closing quote and terminator characters; the shape of the split pieces
            // must match these offsets.
            targeted = beginner.substring(6, beginner.length() - 2);
            if (targeted.indexOf(":") >= 0)
              targeted = beginner.substring(6, beginner.length() - 3);
            firstPref = targeted.substring(0, targeted.indexOf("="));
            targeted = targeted.substring(targeted.indexOf("=") + 2, targeted
                .length());
          } else {
            if (xmlnsEl.indexOf(":") >= 0) {
              targeted = beginner.substring(7, xmlnsEl.indexOf(":"));
              firstPref = "";
            } else {
              targeted = beginner.substring(7, beginner.length() - 2);
              firstPref = "";
            }
          } // else
          // Only split piece 1, the first text after a "xmlns", sets the default namespace; later
          // pieces only add prefix mappings.
          defaultNs = (zz == 1) ? targeted.trim() : defaultNs;
          String[][] getMe = WbxmlCodePages.getInstance().getCodePageNames();
          length = getMe.length;
          for (counter = 0; counter < length; counter++) {
            if (targeted.trim().equalsIgnoreCase(getMe[counter][0])) {
              if (firstPref.trim().length() > 0) {
                nStud.put("" + firstPref, getMe[counter][1]);
                break;
              }
              nStud.put("" + targeted, getMe[counter][1]);
              break;
            }
          } // for first
        } // counter
      } // for zz
      // The default namespace is the one found in the second xmlns split piece; if it maps to no
      // code page, get returns null and parseInt throws.
      newCodePage = Integer.parseInt((String) nStud.get(defaultNs), 16);
      startCodePage = newCodePage;
      codePage = newCodePage;
    } catch (Throwable e) {
      throw e;
    } finally {
    }
    // wbxml header
    finalRequest.addElement("3"); // wbxml version number
    finalRequest.addElement("1"); // public identifier also known as unknown
    finalRequest.addElement("106"); // UTF-8 character set encoding
    // Header is version, public id, charset 106 (UTF-8); a non-zero start page is preceded by a
    // switch token "0" and a zero string table length "0".
    if (newCodePage != 0) {
      finalRequest.addElement("0");
      finalRequest.addElement("0");
    }
    finalRequest.addElement(Integer.toString(newCodePage));
    String[][] searchTable = null;
    for (int i = 0; i < len; i++) {
      if (i == 0)
        coming = ((String) xNS.elementAt(0)).toString() + (char) 30;
      else
        coming = ((String) numbered.elementAt(i)).toString();
      try {
        firstChar = coming.substring(0, 1);
        secChar = coming.substring(1, 2);
      } catch (StringIndexOutOfBoundsException sIE) {}
      // Characters 29 then "/" mark a closing element, which encodes as the END token "1".
      if ((firstChar.equals("" + (char) 29))
          && (secChar.equals("/"))) {
        finalRequest.addElement("1");
        continue;
      }
      // Elements starting with "!", such as comments or declarations, produce no tokens.
      if ((firstChar.equals("" + (char) 29))
          && (secChar.equals("!"))) {
        continue;
      }
      else if (firstChar.equals("" + (char) 29)) {
        currStr = coming.substring(1, coming.length() - 1);
        String prefix = "";
        if (currStr.indexOf(":") >= 0) {
          prefix = currStr.substring(0, currStr.indexOf(":"));
          // A prefixed element switches to that prefix's code page; an unknown prefix makes the
          // lookup null and parseInt throws.
          newCodePage = Integer.parseInt((String) nStud.get("" + prefix), 16);
          currStr = currStr.substring(currStr.indexOf(":") + 1, currStr.length());
          if (codePage != newCodePage) {
            finalRequest.addElement("0");
            codePage = newCodePage;
            finalRequest.addElement(Integer.toString(codePage));
          }
        } // if
        else if ((codePage != startCodePage) && (i != 0)) {
          codePage = startCodePage;
          finalRequest.addElement("0");
          finalRequest.addElement(Integer.toString(codePage));
        }
        b = currStr.indexOf("/") >= 0;
        currStr = (currStr.indexOf("/") >= 0) ? currStr.substring(0, currStr.length() - 1)
            : currStr;
        searchTable = WbxmlCodePages.getInstance().getTagTable(codePage);
        int l = searchTable.length;
        for (counter = 0; counter < l; counter++)
          if (searchTable[counter][0] == null) {
            break;
          }
          else if (searchTable[counter][0].equalsIgnoreCase(currStr.trim())) {
              try {
                tag = Integer.parseInt(searchTable[counter][1], 16);
                // Elements not written as empty get bit 0x40 added to mark content, e.g. code 0x05
                // becomes 69.
                tag = b? tag : (tag + 64);
                finalRequest.addElement(Integer.toString(tag));
                break;
              }
              catch (NumberFormatException nFE) {}
        } // for
      } // else if
      else {
        // Text content is an inline string: "3", each UTF-8 byte as a signed decimal string, as
        // HttpSyncClient reads it with Byte.parseByte, then the "0" terminator.
        finalRequest.addElement("3");
        try {
          byte[] utf = coming.getBytes("UTF-8");
          length = utf.length;
          for (int conv = 0; conv < length; conv++) {
            tag = utf[conv];
            finalRequest.addElement("" + tag);
          }
        }
        catch (Exception ex) {}
        catch (OutOfMemoryError oome) {
          throw new EasException(oome.getMessage());
        }
        finalRequest.addElement("0");
      }
    } // for loop right after the xmlns defns
    // The last two tokens are 13 and 10 in decimal, added after all element tokens.
    finalRequest.addElement("13");
    finalRequest.addElement("10");
 
    return finalRequest;
  }

}//class WbxmlEncoder
