package com.galmeren.eas.wbxml;

import com.galmeren.eas.error.EasException;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/*
 * This class does the actual decoding of incoming WBXML 
 * responses from the Exchange server
 */
public final class WbxmlDecoder {

	/* Singleton instance of this class */
	private static WbxmlDecoder instance = null;
	/* Vector in which all decoded string are contained */
	private Vector decoded = null;

	/* Returns the singleton instance of this class */
	public static WbxmlDecoder getInstance() {
		// The singleton is created lazily without synchronization, so two threads calling this at
		// once may each get a separate instance.
		if (instance == null)
			instance = new WbxmlDecoder();
		return instance;
	}

	/* Method, which adds the decoded tokens to the Vector */
	private void addToken(String[][] table, String install) {
		boolean tag = true;
		int index = 0, counter = 0, temp = 0;
		String nameStr = "";
		try {
			temp = table.length;
			try {
				try {
					// A token that is not valid hex drops into the outer catch with tag false, and
					// the lookup below then compares the raw string against the table.
					index = Integer.parseInt(install, 16);
					String bitRep = Integer.toBinaryString(index);
					int len = bitRep.length();
					switch (len) {
					// A seven-bit binary form means the value is 0x40..0x7F; bit 6 set marks a tag
					// with content, so 64 is removed to get the table index, e.g. 0x45 becomes
					// "05".
					case 7:
						if (bitRep.charAt(0) == '1') {
							index = index - 64;
							try {
								install = Integer.toHexString(index);
								// Table codes are two hex digits, so single-digit results are
								// padded to match, e.g. 5 becomes "05".
								if (install.trim().length() < 2)
									install = "0" + install;
							} catch (NumberFormatException ex) {
							}
						} else
							tag = false;
						break;
					case 8:
						if (bitRep.charAt(1) == '1') {
							index = index - 64;
							try {
								install = Integer.toHexString(index);
								if (install.trim().length() < 2)
									install = "0" + install;
							} catch (NumberFormatException ex) {
							}
						}
						// 8-bit tokens are always written as empty elements
						tag = false;
						break;
					default:
						tag = false;
						break;
					}
				} catch (NumberFormatException ex) {
					tag = false;
				}
				nameStr = "";
				// Only the first matching table row is used; if none matches, nameStr stays empty
				// and an element with an empty name is still added.
				for (; counter < temp; counter++) {
					if (install.toLowerCase().equals(
							table[counter][1].toLowerCase())) {
						nameStr = table[counter][0];
						break;
					}
				}
				if (nameStr != null)
					if (tag)
						decoded.addElement((char) 29
								+ nameStr + (char) 30);
					else
						decoded.addElement((char) 29
								+ nameStr + "/" + (char) 30);
			} catch (Exception e) {
			}
		} finally {
		}
	}// addToken

	/*
	 * Method, which decodes the Exchange Server response and returns a Vector
	 * with the deocded fields
	 */
	public final synchronized Vector decode(Vector response, String cmd) {
		String[][] table = null;
		String currStr = null;
		String coming = null;
		int size = 0, codePage = 0, counter = 0, blobCounter = 0;
		StringBuffer theValue = null;
		try {
			// The shared Vector is replaced on every call, so a Vector returned earlier keeps its
			// contents; the method is synchronized, so concurrent calls on the singleton wait.
			if (decoded != null)
				decoded = null;
			decoded = new Vector();
			size = response.size();
			for (int current = 0; current < size; current++) {
				coming = ((String) response.elementAt(current)).toString();
				if (coming.equals("00")) {
					// code page switch: the new code page is the index of the
					// next token in the code page names
					codePage = 0;
					table = WbxmlCodePages.getInstance().getCodePageNames();
					counter = table.length;
					// Reads one token past the switch marker; a trailing "00" throws, and the
					// response fails as a whole.
					coming = ((String) response.elementAt(current + 1))
							.toString();
					for (; codePage < counter; codePage++)
						if (coming.toLowerCase().equals(
								table[codePage][1].toLowerCase())) {
							break;
						}
					// Skips the code page token just consumed so it is not treated as a tag.
					current = current + 1;
				} else if (coming.equals("01"))
					continue;
				else if (coming.equals("03")) {
					int index = 0;
					// The inline string ends at the next "00" terminator; if none follows, index
					// is -1 and the copy loop adds nothing.
					index = response.indexOf("00", current);
					current++;
					theValue = new StringBuffer();
					if (((String) response.elementAt(current - 1)).toString()
							.equals("03"))
						blobCounter++;
					// Only the fifth inline string of a GetAttachment response is read from a
					// single token holding the whole hex payload, two digits per character.
					if (blobCounter == 5 && cmd.equals("GetAttachment")) {
						String tV = ((String) response.elementAt(current))
								.toString();
						int vL = tV.length();
						StringBuffer bF = new StringBuffer();
						int newCounter = 0;
						for (int bC = 0; bC < vL; bC += 2) {

							newCounter++;

							String chrVal = tV.substring(bC, bC + 2);

							if (chrVal != null)
								bF.append((char) Integer.parseInt(chrVal, 16));

							// Flushes every 1000 characters to keep the working buffer small; bC
							// never equals vL inside the loop, so the remainder is appended after
							// it.
							if (newCounter == 1000 || bC == vL) {
								newCounter = 0;
								theValue.append(bF.toString());
								bF = new StringBuffer();
							}
						}
						if (bF.toString().trim().length() > 0)
							theValue.append(bF.toString());
						bF = null;
						current++;
					} else {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						while (current < index) {
							coming = ((String) response.elementAt(current))
									.toString();
							bytes.write(Integer.parseInt(coming, 16));
							current++;
						}
						theValue.append(new String(bytes.toByteArray(), "UTF-8"));
					}
					decoded.addElement(theValue.toString());
					theValue = null;
				} else {
					boolean b = current == 0, c = ((String) response
							.elementAt(0)).toString().equals("00");
					// A response that does not start with a code page switch is decoded with code
					// page 0.
					codePage = (b & !c) ? 0 : codePage;
					currStr = ((String) response.elementAt(current)).toString()
							.trim();
					addToken(WbxmlCodePages.getInstance().getTagTable(codePage),
							currStr);
				}
			}
		} catch (Exception exp1) {
			throw new EasException(exp1.getMessage());
		} finally {
		}
		return decoded;
	}

}// class
