// Stand-in for an Exchange ActiveSync server, for tests and local runs; not part of the app.
// WBXML element tree and its byte codec, built on the app's own code pages (WbxmlCodePages), so
// that the stand-in and the client agree on every tag number.
package easserver;

import com.galmeren.eas.wbxml.WbxmlCodePages;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Wbxml {

	private static final String[] PAGE_NAMES;
	private static final List<Map<Integer, String>> NAMES = new ArrayList<>();
	private static final List<Map<String, Integer>> CODES = new ArrayList<>();

	static {
		String[][] pages = WbxmlCodePages.getCodePageNames();
		PAGE_NAMES = new String[pages.length];
		for (int p = 0; p < pages.length; p++) {
			PAGE_NAMES[p] = pages[p][0];
			Map<Integer, String> names = new HashMap<>();
			Map<String, Integer> codes = new HashMap<>();
			for (String[] row : WbxmlCodePages.getInstance().getTagTable(p)) {
				names.put(Integer.parseInt(row[1], 16), row[0]);
				codes.put(row[0].toLowerCase(), Integer.parseInt(row[1], 16));
			}
			NAMES.add(names);
			CODES.add(codes);
		}
	}

	static int page(String name) {
		for (int p = 0; p < PAGE_NAMES.length; p++)
			if (PAGE_NAMES[p].equalsIgnoreCase(name))
				return p;
		throw new IllegalArgumentException("no code page " + name);
	}

	static boolean hasTag(int page, String tag) {
		return CODES.get(page).containsKey(tag.toLowerCase());
	}

	/** One element: its code page, its tag name, and either text or child elements. */
	static final class Node {
		final int page;
		final String name;
		String text;
		final List<Node> kids = new ArrayList<>();

		Node(int page, String name) {
			if (!name.startsWith("#") && !hasTag(page, name))
				throw new IllegalArgumentException("no tag " + name + " in code page " + PAGE_NAMES[page]);
			this.page = page;
			this.name = name;
		}

		Node(String page, String name) {
			this(page(page), name);
		}

		Node add(Node n) {
			kids.add(n);
			return n;
		}

		Node add(String name) {
			return add(new Node(page, name));
		}

		Node add(String name, Object text) {
			Node n = add(name);
			n.text = text == null ? "" : String.valueOf(text);
			return n;
		}

		Node addIn(String page, String name) {
			return add(new Node(page, name));
		}

		Node addIn(String page, String name, Object text) {
			Node n = addIn(page, name);
			n.text = text == null ? "" : String.valueOf(text);
			return n;
		}

		String pageName() {
			return PAGE_NAMES[page];
		}

		/** First direct child of that name, in any code page. */
		Node child(String name) {
			for (Node k : kids)
				if (k.name.equalsIgnoreCase(name))
					return k;
			return null;
		}

		String text(String name) {
			Node n = child(name);
			return n == null ? null : n.text == null ? "" : n.text;
		}

		List<Node> all(String name) {
			List<Node> out = new ArrayList<>();
			for (Node k : kids)
				if (k.name.equalsIgnoreCase(name))
					out.add(k);
			return out;
		}

		/** First element of that name at any depth, depth first. */
		Node find(String name) {
			for (Node k : kids) {
				if (k.name.equalsIgnoreCase(name))
					return k;
				Node f = k.find(name);
				if (f != null)
					return f;
			}
			return null;
		}

		Node copy() {
			Node c = new Node(page, name);
			c.text = text;
			for (Node k : kids)
				c.kids.add(k.copy());
			return c;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("<").append(name).append('>');
			if (text != null)
				sb.append(text);
			for (Node k : kids)
				sb.append(k);
			return sb.append("</").append(name).append('>').toString();
		}
	}

	// ---- decoding ----

	private static int pos;

	static synchronized Node decode(byte[] b) {
		pos = 1; // version
		if (mbInt(b) == 0)
			mbInt(b); // public id given as a string table index
		mbInt(b); // charset
		int tableLength = mbInt(b);
		byte[] table = new byte[tableLength];
		System.arraycopy(b, pos, table, 0, tableLength);
		pos += tableLength;
		int page = 0;
		Node root = null;
		Deque<Node> open = new ArrayDeque<>();
		while (pos < b.length) {
			int t = b[pos++] & 0xFF;
			if (t == 0x00) {
				page = b[pos++] & 0xFF;
			} else if (t == 0x01) {
				open.pop();
				if (open.isEmpty())
					break; // the client adds CR LF after the document
			} else if (t == 0x03) {
				int end = pos;
				while (b[end] != 0)
					end++;
				appendText(open.peek(), new String(b, pos, end - pos, StandardCharsets.UTF_8));
				pos = end + 1;
			} else if (t == 0x83) {
				int start = mbInt(b), end = start;
				while (table[end] != 0)
					end++;
				appendText(open.peek(), new String(table, start, end - start, StandardCharsets.UTF_8));
			} else if (t == 0xC3) {
				int len = mbInt(b);
				appendText(open.peek(), new String(b, pos, len, StandardCharsets.ISO_8859_1));
				pos += len;
			} else if (t == 0x02) {
				appendText(open.peek(), new String(Character.toChars(mbInt(b))));
			} else if ((t & 0x80) != 0 || (t & 0x3F) < 5) {
				throw new IllegalArgumentException("unsupported WBXML token " + Integer.toHexString(t));
			} else {
				String name = NAMES.get(page).get(t & 0x3F);
				Node n = new Node(page, name == null ? "#" + Integer.toHexString(t & 0x3F) : name);
				if (root == null)
					root = n;
				else if (open.isEmpty())
					break;
				else
					open.peek().kids.add(n);
				if ((t & 0x40) != 0)
					open.push(n);
				else if (open.isEmpty())
					break;
			}
		}
		if (root == null)
			throw new IllegalArgumentException("empty WBXML document");
		return root;
	}

	private static void appendText(Node n, String s) {
		if (n == null)
			throw new IllegalArgumentException("text outside an element");
		n.text = n.text == null ? s : n.text + s;
	}

	private static int mbInt(byte[] b) {
		int v = 0, c;
		do {
			c = b[pos++] & 0xFF;
			v = (v << 7) | (c & 0x7F);
		} while ((c & 0x80) != 0);
		return v;
	}

	// ---- encoding ----

	static byte[] encode(Node root) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// version 1.3, unknown public id, UTF-8, empty string table: the four bytes the client skips
		out.write(0x03);
		out.write(0x01);
		out.write(0x6A);
		out.write(0x00);
		write(out, root, new int[] { 0 });
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, Node n, int[] page) {
		if (n.page != page[0]) {
			out.write(0x00);
			out.write(n.page);
			page[0] = n.page;
		}
		int code = CODES.get(n.page).get(n.name.toLowerCase());
		boolean content = n.text != null || !n.kids.isEmpty();
		out.write(content ? code | 0x40 : code);
		if (!content)
			return;
		if (n.text != null) {
			out.write(0x03);
			byte[] s = n.text.replace('\0', ' ').getBytes(StandardCharsets.UTF_8);
			out.write(s, 0, s.length);
			out.write(0x00);
		}
		for (Node k : n.kids)
			write(out, k, page);
		out.write(0x01);
	}
}
