package com.galmeren.eas.wbxml;

import static org.junit.Assert.assertEquals;

import com.galmeren.eas.error.EasException;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** A Sync request encoded by WbxmlEncoder comes back from WbxmlDecoder with its tags, pages and text. */
public class WbxmlRoundTripTest {

	private static final char S = 29, E = 30;

	private static String open(String name) { return S + name + E; }
	private static String close(String name) { return S + "/" + name + E; }
	private static String empty(String name) { return S + name + "/" + E; }

	/** The bytes HttpSyncClient posts, read back as readWbxmlResponse reads a body: header skipped, hex tokens. */
	private static Vector<String> asReceived(Vector<?> tokens) {
		Vector<String> hex = new Vector<String>();
		for (int i = 4; i < tokens.size(); i++) {
			byte b;
			try {
				b = Byte.parseByte((String) tokens.get(i));
			} catch (NumberFormatException e) {
				b = ' '; // HttpSyncClient sends a space for a token it cannot parse
			}
			String h = Integer.toHexString(b & 0xff);
			hex.add(h.length() < 2 ? "0" + h : h);
		}
		return hex;
	}

	@Test
	public void syncRequestSurvivesEncodeAndDecode() {
		String request = S + "Sync xmlns=\"AirSync:\" xmlns:tasks=\"Tasks:\"" + E
				+ open("Collections") + open("Collection")
				+ open("SyncKey") + "7" + close("SyncKey")
				+ open("CollectionId") + "9" + close("CollectionId")
				+ empty("GetChanges")
				+ open("Commands") + open("Change")
				+ open("ServerId") + "9:1" + close("ServerId")
				+ open("ApplicationData")
				+ open("tasks:Subject") + "Buy milk" + close("tasks:Subject")
				+ open("tasks:Complete") + "1" + close("tasks:Complete")
				+ close("ApplicationData") + close("Change")
				+ open("Delete") + open("ServerId") + "9:2" + close("ServerId") + close("Delete")
				+ close("Commands") + close("Collection") + close("Collections") + close("Sync");

		Vector<?> tokens = WbxmlEncoder.getInstance().encode(request);
		// version 3, unknown public id, UTF-8, no string table; then Sync with content (0x45)
		assertEquals(Arrays.asList("3", "1", "106", "0", "69"), tokens.subList(0, 5));

		List<?> decoded = WbxmlDecoder.getInstance().decode(asReceived(tokens), "Sync");
		List<String> expected = Arrays.asList(open("Sync"), open("Collections"), open("Collection"),
				open("SyncKey"), "7", open("CollectionId"), "9", empty("GetChanges"),
				open("Commands"), open("Change"), open("ServerId"), "9:1", open("ApplicationData"),
				open("Subject"), "Buy milk", open("Complete"), "1",
				open("Delete"), open("ServerId"), "9:2");
		assertEquals(expected, decoded.subList(0, expected.size()));
		// ApplicationData, then a switch to Tasks (page 9) for Subject (0x20 with content);
		// Delete (0x09 with content) after a switch back to AirSync (page 0)
		Vector<String> hex = asReceived(tokens);
		int data = hex.indexOf("5d");
		assertEquals(Arrays.asList("5d", "00", "09", "60"), hex.subList(data, data + 4));
		int delete = hex.indexOf("49");
		assertEquals(Arrays.asList("00", "00", "49"), hex.subList(delete - 2, delete + 1));
	}

	@Test
	public void nonAsciiTaskSubjectSurvivesTheWire() {
		String request = S + "Sync xmlns=\"AirSync:\" xmlns:tasks=\"Tasks:\"" + E
				+ open("Collections") + open("Collection")
				+ open("CollectionId") + "9" + close("CollectionId")
				+ open("Commands") + open("Change")
				+ open("ServerId") + "9:1" + close("ServerId")
				+ open("ApplicationData")
				+ open("tasks:Subject") + "Caf\u00e9" + close("tasks:Subject")
				+ close("ApplicationData") + close("Change")
				+ close("Commands") + close("Collection") + close("Collections") + close("Sync");

		List<?> decoded = WbxmlDecoder.getInstance().decode(
				asReceived(WbxmlEncoder.getInstance().encode(request)), "Sync");
		int subject = decoded.indexOf(open("Subject"));
		assertEquals("Caf\u00e9", decoded.get(subject + 1));
	}

	@Test(expected = EasException.class)
	public void responseCutAtACodePageSwitchFailsAsAWhole() {
		String request = S + "Sync xmlns=\"AirSync:\" xmlns:tasks=\"Tasks:\"" + E + open("ApplicationData")
				+ open("tasks:Subject") + "Buy milk" + close("tasks:Subject") + close("ApplicationData") + close("Sync");
		Vector<String> hex = asReceived(WbxmlEncoder.getInstance().encode(request));
		// the connection ends right after the switch to the Tasks page
		WbxmlDecoder.getInstance().decode(new Vector<String>(hex.subList(0, hex.indexOf("00") + 1)), "Sync");
	}
}
