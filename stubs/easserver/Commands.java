// Stand-in for an Exchange ActiveSync server, for tests and local runs; not part of the app.
// The ActiveSync commands: each request element tree is answered from the MailStore's state and
// the per-device sync state (sync keys, what each device already holds, provisioning).
package easserver;

import easserver.MailStore.Attachment;
import easserver.MailStore.Folder;
import easserver.MailStore.Item;
import easserver.MailStore.Parsed;
import easserver.MailStore.SentMail;
import easserver.Wbxml.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.mail.internet.InternetAddress;

final class Commands {

	/** An HTTP status answer instead of a WBXML one. */
	static final class HttpError extends RuntimeException {
		final int code;

		HttpError(int code, String why) {
			super(why);
			this.code = code;
		}
	}

	/** One request: command, device, protocol version, URL parameters and body. */
	static final class Req {
		String cmd, deviceId, policyKey;
		boolean v25;
		Map<String, String> query;
		byte[] body;
		Device dev;
	}

	/** Sync options of a collection (filter, truncation, body preferences). */
	static final class Opts {
		String filter = "0";
		int truncation = -1, mimeSupport, mimeTruncation = -1;
		final List<int[]> prefs = new ArrayList<>(); // type, truncation size (-1 none), all-or-none
	}

	/** What one device holds of one collection, under its current and previous sync key. */
	static final class Coll {
		String key, prevKey;
		Map<String, Integer> state, prevState;
		Opts opts = new Opts();

		Map<String, Integer> lookup(String k) {
			return k.equals(key) ? state : k.equals(prevKey) ? prevState : null;
		}

		void commit(String basedOn, Map<String, Integer> old, String newKey, Map<String, Integer> next) {
			prevKey = basedOn;
			prevState = old;
			key = newKey;
			state = next;
		}
	}

	static final class Device {
		String tempPolicyKey, policyKey;
		final Map<String, Coll> colls = new HashMap<>();
		Node lastPing, lastSync;

		Coll coll(String id) {
			return colls.computeIfAbsent(id, k -> new Coll());
		}
	}

	private static final int[] TRUNCATION = { 0, 4096, 5120, 7168, 10240, 20480, 51200, 102400, -1 };

	final EasServer s;
	final Map<String, Device> devices = new HashMap<>();
	private final Random random = new Random();
	private int keySeq;

	Commands(EasServer s) {
		this.s = s;
	}

	Device device(String id) {
		return devices.computeIfAbsent(id == null ? "" : id, k -> new Device());
	}

	/** Runs a command; returns a WBXML tree, an Attachment (raw bytes) or null (empty 200). */
	Object run(Req r) throws InterruptedException {
		switch (r.cmd) {
		case "SendMail": case "SmartReply": case "SmartForward":
			return sendMail(r);
		case "GetAttachment":
			return getAttachment(r);
		}
		Node q = null;
		if (r.body.length > 0) {
			try {
				q = Wbxml.decode(r.body);
			} catch (RuntimeException e) {
				throw new HttpError(400, "bad WBXML: " + e);
			}
		}
		if (q == null && !r.cmd.equals("Ping") && !r.cmd.equals("Sync"))
			throw new HttpError(400, "empty " + r.cmd + " request");
		switch (r.cmd) {
		case "Provision": return provision(r, q);
		case "FolderSync": return folderSync(q);
		case "Sync": return sync(r, q);
		case "GetItemEstimate": return estimate(r, q);
		case "ItemOperations": return itemOperations(r, q);
		case "MoveItems": return moveItems(r, q);
		case "Ping": return ping(r, q);
		case "Search": return search(r, q);
		case "ResolveRecipients": return resolve(q);
		case "Settings": return settings(q);
		case "MeetingResponse": return meetingResponse(q);
		case "ValidateCert": return validateCert(q);
		default: throw new HttpError(501, "command not implemented: " + r.cmd);
		}
	}

	// ---- Provision ----

	boolean policyOk(Req r) {
		if (r.cmd.equals("Provision") || r.cmd.equals("Ping"))
			return true;
		if (s.wipeRequested && !s.wipeAcknowledged)
			return false;
		return !s.provisioningRequired || (r.dev.policyKey != null && r.dev.policyKey.equals(r.policyKey));
	}

	private Node provision(Req r, Node q) {
		Node resp = new Node("Provision", "Provision");
		if (q.child("RemoteWipe") != null) {
			s.wipeAcknowledged = s.wipeRequested;
			resp.add("Status", "1");
			return resp;
		}
		resp.add("Status", "1");
		if (s.wipeRequested && !s.wipeAcknowledged) {
			resp.add("RemoteWipe");
			return resp;
		}
		Node policy = q.find("Policy");
		String type = policy == null ? null : policy.text("PolicyType");
		Node out = resp.add("Policies").add("Policy");
		out.add("PolicyType", type == null ? "" : type);
		if (!"MS-EAS-Provisioning-WBXML".equals(type) && !"MS-WAP-Provisioning-XML".equals(type)) {
			out.add("Status", "3");
			return resp;
		}
		String key = policy.text("PolicyKey");
		Device d = r.dev;
		if (key == null || key.isEmpty() || key.equals("0")) {
			d.tempPolicyKey = String.valueOf(1000000000L + random.nextInt(Integer.MAX_VALUE));
			out.add("Status", "1");
			out.add("PolicyKey", d.tempPolicyKey);
			Node data = out.add("Data");
			if (type.equals("MS-EAS-Provisioning-WBXML")) {
				Node doc = data.add("EASProvisionDoc");
				for (Map.Entry<String, String> e : s.policy.entrySet())
					doc.add(e.getKey(), e.getValue());
			} else {
				data.text = wapPolicy();
			}
		} else if (key.equals(d.tempPolicyKey) || key.equals(d.policyKey)) {
			if (key.equals(d.tempPolicyKey))
				d.policyKey = String.valueOf(1000000000L + random.nextInt(Integer.MAX_VALUE));
			d.tempPolicyKey = null;
			out.add("Status", "1");
			out.add("PolicyKey", d.policyKey);
		} else {
			out.add("Status", "5");
		}
		return resp;
	}

	/** The 2.5 form of the policy: a provisioning document as text. */
	private String wapPolicy() {
		Map<String, String> p = s.policy;
		int inactivity = Integer.parseInt(p.getOrDefault("MaxInactivityTimeDeviceLock", "0"));
		boolean pin = "1".equals(p.get("DevicePasswordEnabled"));
		return "<wap-provisioningdoc><characteristic type=\"SecurityPolicy\"><parm name=\"4131\" value=\""
				+ (pin ? "0" : "1") + "\"/><parm name=\"4133\" value=\"1\"/></characteristic>"
				+ "<characteristic type=\"Registry\"><characteristic type=\"HKLM\\Comm\\Security\\Policy\\LASSD\\AE\\{50C13377-C66D-400C-889E-C316FC4AB374}\">"
				+ "<parm name=\"AEFrequencyType\" value=\"" + (inactivity > 0 ? 1 : 0) + "\"/>"
				+ "<parm name=\"AEFrequencyValue\" value=\"" + Math.max(1, inactivity / 60) + "\"/></characteristic>"
				+ "<characteristic type=\"HKLM\\Comm\\Security\\Policy\\LASSD\"><parm name=\"DeviceWipeThreshold\" value=\""
				+ p.getOrDefault("MaxDevicePasswordFailedAttempts", "8") + "\"/></characteristic>"
				+ "<characteristic type=\"HKLM\\Comm\\Security\\Policy\\LASSD\\LAP\\lap_pw\"><parm name=\"MinimumPasswordLength\" value=\""
				+ p.getOrDefault("MinDevicePasswordLength", "4") + "\"/><parm name=\"PasswordComplexity\" value=\""
				+ ("1".equals(p.get("AlphanumericDevicePasswordRequired")) ? 0 : 2)
				+ "\"/></characteristic></characteristic></wap-provisioningdoc>";
	}

	// ---- FolderSync ----

	private Node folderSync(Node q) {
		Node resp = new Node("FolderHierarchy", "FolderSync");
		String key = q.text("SyncKey");
		int k;
		try {
			k = Integer.parseInt(key);
		} catch (RuntimeException e) {
			k = -1;
		}
		if (k < 0 || k > s.hierarchyVersion) {
			resp.add("Status", "9");
			return resp;
		}
		resp.add("Status", "1");
		resp.add("SyncKey", String.valueOf(s.hierarchyVersion));
		Node changes = resp.add("Changes");
		Node count = changes.add("Count");
		for (Folder f : s.folders.values())
			if (f.updated > k && f.created <= k && k > 0)
				folderNode(changes.add("Update"), f);
		for (Folder f : s.deletedFolders)
			if (f.deleted > k && f.created <= k && k > 0)
				changes.add("Delete").add("ServerId", f.id);
		for (Folder f : s.folders.values())
			if (f.created > k || k == 0)
				folderNode(changes.add("Add"), f);
		count.text = String.valueOf(changes.kids.size() - 1);
		return resp;
	}

	private static void folderNode(Node n, Folder f) {
		n.add("ServerId", f.id);
		n.add("ParentId", f.parentId);
		n.add("DisplayName", f.name);
		n.add("Type", String.valueOf(f.type));
	}

	// ---- Sync ----

	private Node sync(Req r, Node q) {
		if (q == null)
			q = r.dev.lastSync;
		Node resp = new Node("AirSync", "Sync");
		if (q == null || q.child("Collections") == null) {
			resp.add("Status", q == null ? "13" : "4");
			return resp;
		}
		r.dev.lastSync = q;
		Node cols = resp.add("Collections");
		for (Node c : q.child("Collections").all("Collection"))
			cols.add(syncCollection(r, c));
		return resp;
	}

	private Node syncCollection(Req r, Node c) {
		Node out = new Node("AirSync", "Collection");
		String cid = c.text("CollectionId"), key = c.text("SyncKey");
		Folder f = cid == null ? null : s.folders.get(cid);
		if (r.v25)
			out.add("Class", f != null ? f.cls() : c.text("Class") == null ? "Email" : c.text("Class"));
		Coll col = f == null ? null : r.dev.coll(cid);
		Map<String, Integer> state = col == null || key == null || key.equals("0") ? null : col.lookup(key);
		String status = f == null ? "12" : key == null ? "4" : !key.equals("0") && state == null ? "3" : "1";
		if (!status.equals("1")) {
			out.add("SyncKey", "0");
			out.add("CollectionId", cid == null ? "" : cid);
			out.add("Status", status);
			return out;
		}
		col.opts = options(c.child("Options") != null ? c.child("Options") : c.child("FilterType") != null ? c : null,
				col.opts);
		String newKey = String.valueOf(++keySeq);
		if (key.equals("0")) {
			col.commit(null, null, newKey, new HashMap<>());
			out.add("SyncKey", newKey);
			out.add("CollectionId", cid);
			out.add("Status", "1");
			return out;
		}
		Map<String, Integer> next = new HashMap<>(state);
		Node responses = new Node("AirSync", "Responses");
		Node commands = new Node("AirSync", "Commands");
		boolean deletesAsMoves = !"0".equals(c.text("DeletesAsMoves"));
		if (c.child("Commands") != null)
			for (Node k : c.child("Commands").kids)
				clientCommand(r, f, col.opts, k, next, responses, deletesAsMoves);
		boolean more = false;
		if (!"0".equals(c.text("GetChanges"))) {
			int window = 100;
			try {
				window = Math.min(512, Integer.parseInt(c.text("WindowSize")));
			} catch (RuntimeException e) {
			}
			more = export(r, f, col.opts, next, window, commands);
		}
		col.commit(key, state, newKey, next);
		out.add("SyncKey", newKey);
		out.add("CollectionId", cid);
		out.add("Status", "1");
		if (more)
			out.add("MoreAvailable");
		if (!commands.kids.isEmpty())
			out.add(commands);
		if (!responses.kids.isEmpty())
			out.add(responses);
		return out;
	}

	private void clientCommand(Req r, Folder f, Opts o, Node k, Map<String, Integer> next, Node responses,
			boolean deletesAsMoves) {
		String sid = k.text("ServerId");
		Item it = sid == null ? null : s.items.get(sid);
		if (it != null && !it.folderId.equals(f.id))
			it = null;
		switch (k.name) {
		case "Add": {
			Item added = s.newItem(f);
			store(added, k.child("ApplicationData"), false);
			s.touch(added);
			next.put(added.serverId, added.version);
			Node a = responses.add("Add");
			a.add("ClientId", k.text("ClientId") == null ? "" : k.text("ClientId"));
			a.add("ServerId", added.serverId);
			a.add("Status", "1");
			break;
		}
		case "Change":
			if (it == null) {
				Node ch = responses.add("Change");
				ch.add("ServerId", sid == null ? "" : sid);
				ch.add("Status", "8");
			} else {
				store(it, k.child("ApplicationData"), it.cls.equals("Email"));
				it.mime = null;
				s.touch(it);
				next.put(it.serverId, it.version);
			}
			break;
		case "Delete":
			if (it == null) {
				Node d = responses.add("Delete");
				d.add("ServerId", sid == null ? "" : sid);
				d.add("Status", "8");
			} else {
				next.remove(sid);
				if (it.cls.equals("Email") && deletesAsMoves && f.type != 4)
					s.move(it, s.firstOfType(4));
				else {
					s.items.remove(sid);
					s.changed();
				}
			}
			break;
		case "Fetch": {
			Node fe = responses.add("Fetch");
			fe.add("ServerId", sid == null ? "" : sid);
			fe.add("Status", it == null ? "8" : "1");
			if (it != null)
				render(it, o, r.v25, true, fe.add("ApplicationData"));
			break;
		}
		}
	}

	/** Stores what the client sent: bodies go to the item's body, the rest into its fields. */
	private void store(Item it, Node ad, boolean merge) {
		if (ad == null)
			return;
		boolean hadBody = it.data.child("#body") != null;
		if (!merge)
			it.data.kids.clear();
		for (Node k : ad.kids) {
			if (k.name.equals("Body")) {
				String type = k.text("Type");
				String data = k.pageName().equals("AirSyncBase") ? k.text("Data") : k.text;
				data = data == null ? "" : data;
				if ("2".equals(type)) {
					it.html = data;
					it.body = data.replaceAll("<[^>]*>", "");
				} else {
					it.body = data;
				}
				if (it.data.child("#body") == null)
					it.data.kids.add(new Node(0, "#body"));
			} else if (!k.name.equals("BodyTruncated") && !k.name.equals("BodySize")) {
				Node old = merge ? it.data.child(k.name) : null;
				if (old != null)
					it.data.kids.set(it.data.kids.indexOf(old), k.copy());
				else
					it.data.kids.add(k.copy());
			}
		}
		if (hadBody && it.data.child("#body") == null)
			it.data.kids.add(new Node(0, "#body"));
		if (it.cls.equals("Calendar") && it.data.child("UID") == null)
			it.data.addIn("Cal", "UID", "uid-" + it.serverId.replace(':', '-'));
	}

	/** Adds to commands what changed since the state, at most window entries; true if more are left. */
	private boolean export(Req r, Folder f, Opts o, Map<String, Integer> state, int window, Node commands) {
		List<Item> all = folderItems(f);
		List<Item> view = view(all, o);
		Set<String> inFolder = new LinkedHashSet<>(), inView = new LinkedHashSet<>();
		for (Item it : all)
			inFolder.add(it.serverId);
		for (Item it : view)
			inView.add(it.serverId);
		int n = 0, total = 0;
		for (String id : new ArrayList<>(state.keySet()))
			if (!inView.contains(id)) {
				total++;
				if (n < window) {
					n++;
					commands.add(inFolder.contains(id) ? "SoftDelete" : "Delete").add("ServerId", id);
					state.remove(id);
				}
			}
		for (Item it : view) {
			Integer known = state.get(it.serverId);
			if (known != null && known == it.version)
				continue;
			total++;
			if (n >= window)
				continue;
			n++;
			Node c = commands.add(known == null ? "Add" : "Change");
			c.add("ServerId", it.serverId);
			Node ad = c.add("ApplicationData");
			if (known != null && it.cls.equals("Email")) {
				for (Node k : it.data.kids)
					if (k.name.equals("Read") || k.name.equals("Flag"))
						ad.add(k.copy());
			} else {
				render(it, o, r.v25, false, ad);
			}
			state.put(it.serverId, it.version);
		}
		return total > n;
	}

	/** How many changes a device with that state has not fetched (soft deletes not counted when !soft). */
	int pending(Folder f, Opts o, Map<String, Integer> state, boolean soft) {
		List<Item> all = folderItems(f);
		List<Item> view = view(all, o);
		int n = 0;
		Set<String> seen = new LinkedHashSet<>();
		for (Item it : view) {
			seen.add(it.serverId);
			Integer known = state.get(it.serverId);
			if (known == null || known != it.version)
				n++;
		}
		Set<String> inFolder = new LinkedHashSet<>();
		for (Item it : all)
			inFolder.add(it.serverId);
		for (String id : state.keySet())
			if (!seen.contains(id) && (soft || !inFolder.contains(id)))
				n++;
		return n;
	}

	List<Item> folderItems(Folder f) {
		List<Item> out = new ArrayList<>();
		for (Item it : s.items.values())
			if (it.folderId.equals(f.id))
				out.add(it);
		return out;
	}

	/** The items the filter lets through, newest mail first. */
	private static List<Item> view(List<Item> all, Opts o) {
		int ft = 0;
		try {
			ft = Integer.parseInt(o.filter);
		} catch (RuntimeException e) {
		}
		long day = 86400000L, now = System.currentTimeMillis();
		int[] mailDays = { 0, 1, 3, 7, 14, 31 }, calDays = { 0, 0, 0, 0, 14, 31, 93, 186 };
		List<Item> out = new ArrayList<>();
		for (Item it : all) {
			boolean keep = true;
			if (it.cls.equals("Email") && ft > 0 && ft < mailDays.length)
				keep = it.time() >= now - mailDays[ft] * day;
			else if (it.cls.equals("Calendar") && ft >= 4 && ft < calDays.length)
				keep = it.data.child("Recurrence") != null || it.time() >= now - calDays[ft] * day;
			else if (it.cls.equals("Tasks") && ft == 8)
				keep = !"1".equals(it.get("Complete"));
			if (keep)
				out.add(it);
		}
		if (!out.isEmpty() && out.get(0).cls.equals("Email"))
			out.sort((a, b) -> Long.compare(b.time(), a.time()));
		return out;
	}

	static Opts options(Node o, Opts old) {
		if (o == null)
			return old;
		Opts n = new Opts();
		for (Node k : o.kids) {
			try {
				switch (k.name) {
				case "FilterType": n.filter = k.text; break;
				case "Truncation": n.truncation = TRUNCATION[Integer.parseInt(k.text)]; break;
				case "MIMESupport": n.mimeSupport = Integer.parseInt(k.text); break;
				case "MIMETruncation": n.mimeTruncation = TRUNCATION[Integer.parseInt(k.text)]; break;
				case "BodyPreference":
					n.prefs.add(new int[] { Integer.parseInt(k.text("Type")),
							k.text("TruncationSize") == null ? -1 : Integer.parseInt(k.text("TruncationSize")),
							"1".equals(k.text("AllOrNone")) ? 1 : 0 });
					break;
				}
			} catch (RuntimeException e) {
				// a value out of range keeps the default
			}
		}
		return n;
	}

	/** Writes the item's fields into out, with its body and attachments in the form the options ask for. */
	void render(Item it, Opts o, boolean v25, boolean full, Node out) {
		for (Node k : it.data.kids) {
			if (k.name.equals("#body")) {
				if (it.cls.equals("Email") || !it.body.isEmpty())
					body(it, o, v25, full, out);
			}
			else if (k.name.equals("#attachments"))
				attachments(it, v25, out);
			else if (!(v25 && k.pageName().equals("AirSyncBase")))
				out.add(k.copy());
		}
	}

	private void body(Item it, Opts o, boolean v25, boolean full, Node out) {
		boolean mail = it.cls.equals("Email");
		if (v25) {
			String page = MailStore.pageOf(it.cls);
			boolean mime = mail && o.mimeSupport == 2;
			String text = mime ? it.mime() : it.body;
			int limit = full ? -1 : mime ? o.mimeTruncation : o.truncation;
			boolean cut = limit >= 0 && text.length() > limit;
			if (cut)
				text = text.substring(0, limit);
			if (mime) {
				out.addIn(page, "MIMETruncated", cut ? "1" : "0");
				if (cut)
					out.addIn(page, "MIMESize", it.mime().length());
				out.addIn(page, "MIMEData", text);
			} else {
				if (cut && Wbxml.hasTag(Wbxml.page(page), "BodySize"))
					out.addIn(page, "BodySize", it.body.length());
				out.addIn(page, "BodyTruncated", cut ? "1" : "0");
				out.addIn(page, "Body", text);
			}
			return;
		}
		// the native type if the client takes it, else its first type that this server makes
		int nativeType = it.html != null ? 2 : 1;
		int[] pref = null;
		for (int[] p : o.prefs)
			if (p[0] == nativeType)
				pref = pref == null ? p : pref;
		for (int[] p : o.prefs)
			if (pref == null && (p[0] == 1 || p[0] == 2 || p[0] == 4 && mail))
				pref = p;
		if (pref == null)
			pref = o.prefs.isEmpty() ? new int[] { 1, -1, 0 } : new int[] { 1, o.prefs.get(0)[1], o.prefs.get(0)[2] };
		String data = pref[0] == 4 ? it.mime() : pref[0] == 2 ? html(it) : it.body;
		Node b = out.addIn("AirSyncBase", "Body");
		b.add("Type", pref[0]);
		b.add("EstimatedDataSize", data.getBytes(StandardCharsets.UTF_8).length);
		int limit = full ? -1 : pref[1];
		if (limit >= 0 && data.length() > limit) {
			b.add("Truncated", "1");
			if (pref[2] == 0 && limit > 0)
				b.add("Data", data.substring(0, limit));
		} else {
			b.add("Data", data);
		}
	}

	private static String html(Item it) {
		if (it.html != null)
			return it.html;
		return "<html><body>" + it.body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\n", "<br>") + "</body></html>";
	}

	private static void attachments(Item it, boolean v25, Node out) {
		if (it.attachments.isEmpty())
			return;
		Node as = out.addIn(v25 ? "Email" : "AirSyncBase", "Attachments");
		for (Attachment a : it.attachments) {
			Node n = as.add("Attachment");
			if (v25) {
				n.add("AttMethod", "1");
				n.add("AttSize", a.data.length);
				n.add("DisplayName", a.name);
				n.add("AttName", a.reference);
			} else {
				n.add("DisplayName", a.name);
				n.add("FileReference", a.reference);
				n.add("Method", "1");
				n.add("EstimatedDataSize", a.data.length);
			}
		}
	}

	// ---- GetItemEstimate ----

	private Node estimate(Req r, Node q) {
		Node resp = new Node("ItemEstimate", "GetItemEstimate");
		Node cols = q.child("Collections");
		for (Node c : cols == null ? new ArrayList<Node>() : cols.all("Collection")) {
			String cid = c.text("CollectionId"), key = c.find("SyncKey") == null ? null : c.find("SyncKey").text;
			Folder f = cid == null ? null : s.folders.get(cid);
			Coll col = f == null ? null : r.dev.coll(cid);
			Map<String, Integer> state = col == null || key == null ? null : col.lookup(key);
			String status = f == null ? "2" : key == null || key.equals("0") ? "3" : state == null ? "4" : "1";
			Node rs = resp.add("Response");
			rs.add("Status", status);
			Node rc = rs.add("Collection");
			if (r.v25)
				rc.add("Class", f == null ? "Email" : f.cls());
			rc.add("CollectionId", cid == null ? "" : cid);
			if (status.equals("1")) {
				Node o = c.child("Options") != null ? c.child("Options") : c.child("FilterType") != null ? c : null;
				rc.add("Estimate", pending(f, options(o, col.opts), state, true));
			}
		}
		return resp;
	}

	// ---- ItemOperations and GetAttachment ----

	private Node itemOperations(Req r, Node q) {
		Node resp = new Node("ItemOperations", "ItemOperations");
		resp.add("Status", "1");
		Node rs = resp.add("Response");
		for (Node k : q.kids) {
			if (k.name.equals("EmptyFolderContents")) {
				Node e = rs.add("EmptyFolderContents");
				Folder f = s.folders.get(k.text("CollectionId") == null ? "" : k.text("CollectionId"));
				e.add("Status", f == null ? "6" : "1");
				e.addIn("AirSync", "CollectionId", k.text("CollectionId") == null ? "" : k.text("CollectionId"));
				if (f != null) {
					s.items.values().removeIf(it -> it.folderId.equals(f.id));
					s.changed();
				}
			} else if (k.name.equals("Fetch")) {
				Node fe = rs.add("Fetch");
				if (!"Mailbox".equalsIgnoreCase(k.text("Store"))) {
					fe.add("Status", "9");
					continue;
				}
				String ref = k.text("FileReference");
				if (ref != null) {
					Attachment a = s.attachment(ref);
					fe.add("Status", a == null ? "15" : "1");
					fe.addIn("AirSyncBase", "FileReference", ref);
					if (a == null)
						continue;
					Node p = fe.add("Properties");
					p.addIn("AirSyncBase", "ContentType", a.contentType);
					int from = 0, to = a.data.length - 1;
					String range = k.child("Options") == null ? null : k.child("Options").text("Range");
					if (range != null) {
						String[] ft = range.split("-");
						from = Math.min(Integer.parseInt(ft[0].trim()), a.data.length);
						to = Math.min(Integer.parseInt(ft[1].trim()), a.data.length - 1);
						p.add("Range", from + "-" + to);
						p.add("Total", a.data.length);
					}
					byte[] part = java.util.Arrays.copyOfRange(a.data, from, Math.max(from, to + 1));
					p.add("Data", Base64.getEncoder().encodeToString(part));
				} else {
					String sid = k.text("ServerId") != null ? k.text("ServerId") : k.text("LongId");
					Item it = sid == null ? null : s.items.get(sid);
					fe.add("Status", it == null ? "6" : "1");
					if (k.text("LongId") != null)
						fe.addIn("Search", "LongId", k.text("LongId"));
					else {
						fe.addIn("AirSync", "CollectionId", it != null ? it.folderId
								: k.text("CollectionId") == null ? "" : k.text("CollectionId"));
						fe.addIn("AirSync", "ServerId", sid == null ? "" : sid);
					}
					if (it == null)
						continue;
					fe.addIn("AirSync", "Class", it.cls);
					Node o = k.child("Options");
					render(it, options(o, new Opts()), r.v25, true, fe.add("Properties"));
				}
			}
		}
		return resp;
	}

	private Attachment getAttachment(Req r) {
		Attachment a = s.attachment(r.query.getOrDefault("AttachmentName", ""));
		if (a == null)
			throw new HttpError(500, "no attachment " + r.query.get("AttachmentName"));
		return a;
	}

	// ---- MoveItems ----

	private Node moveItems(Req r, Node q) {
		Node resp = new Node("Move", "MoveItems");
		for (Node m : q.all("Move")) {
			String src = m.text("SrcMsgId"), sf = m.text("SrcFldId"), df = m.text("DstFldId");
			Item it = src == null ? null : s.items.get(src);
			Folder from = sf == null ? null : s.folders.get(sf), to = df == null ? null : s.folders.get(df);
			Node rs = resp.add("Response");
			rs.add("SrcMsgId", src == null ? "" : src);
			String status = from == null || it == null || !it.folderId.equals(sf) ? "1" : to == null ? "2"
					: sf.equals(df) ? "4" : !from.cls().equals(to.cls()) ? "5" : "3";
			rs.add("Status", status);
			if (!status.equals("3"))
				continue;
			Item moved = s.move(it, to);
			rs.add("DstMsgId", moved.serverId);
			// the mover already knows: neither a delete nor an add goes back to it
			Coll a = r.dev.colls.get(sf), b = r.dev.colls.get(df);
			if (a != null && a.state != null)
				a.state.remove(src);
			if (b != null && b.state != null)
				b.state.put(moved.serverId, moved.version);
		}
		return resp;
	}

	// ---- Ping ----

	private Node ping(Req r, Node q) throws InterruptedException {
		Node resp = new Node("Ping", "Ping");
		if (q == null)
			q = r.dev.lastPing;
		if (q == null || q.child("Folders") == null) {
			resp.add("Status", "3");
			return resp;
		}
		r.dev.lastPing = q;
		int interval;
		try {
			interval = Integer.parseInt(q.text("HeartbeatInterval"));
		} catch (RuntimeException e) {
			interval = s.maxHeartbeat;
		}
		if (interval < s.minHeartbeat || interval > s.maxHeartbeat) {
			resp.add("Status", "5");
			resp.add("HeartbeatInterval", interval < s.minHeartbeat ? s.minHeartbeat : s.maxHeartbeat);
			return resp;
		}
		List<Node> watched = q.child("Folders").all("Folder");
		if (watched.size() > 300) {
			resp.add("Status", "6");
			resp.add("MaxFolders", "300");
			return resp;
		}
		for (Node w : watched)
			if (s.folders.get(w.text("Id") == null ? "" : w.text("Id")) == null) {
				resp.add("Status", "7");
				return resp;
			}
		long wait = s.pingTimeoutMillis > 0 ? s.pingTimeoutMillis : interval * 1000L;
		long deadline = System.currentTimeMillis() + wait;
		int startVersion = s.version;
		while (true) {
			List<String> changed = new ArrayList<>();
			for (Node w : watched) {
				Folder f = s.folders.get(w.text("Id"));
				Coll col = f == null ? null : r.dev.colls.get(f.id);
				boolean ch;
				if (f == null)
					ch = true;
				else if (col != null && col.state != null)
					ch = pending(f, col.opts, col.state, false) > 0;
				else {
					ch = false;
					for (Item it : folderItems(f))
						ch |= it.version > startVersion;
				}
				if (ch)
					changed.add(w.text("Id"));
			}
			if (!changed.isEmpty()) {
				resp.add("Status", "2");
				Node fs = resp.add("Folders");
				for (String id : changed)
					fs.add("Folder", id);
				return resp;
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0 || s.stopped) {
				resp.add("Status", "1");
				return resp;
			}
			s.wait(left);
		}
	}

	// ---- SendMail, SmartReply, SmartForward ----

	private Object sendMail(Req r) {
		Parsed p;
		try {
			p = MailStore.parseMime(r.body);
		} catch (Exception e) {
			throw new HttpError(500, "unreadable MIME: " + e);
		}
		String from = p.from.isEmpty() ? s.emailAddress : p.from;
		Item orig = null;
		String origId = null;
		if (!r.cmd.equals("SendMail")) {
			origId = r.query.containsKey("ItemId") ? r.query.get("ItemId") : r.query.get("LongId");
			orig = origId == null ? null : s.items.get(origId);
			if (orig == null)
				throw new HttpError(500, r.cmd + ": no original item " + origId);
		}
		String text = p.text, html = p.html, mime = new String(r.body, StandardCharsets.UTF_8);
		List<Attachment> atts = new ArrayList<>(p.attachments);
		if (orig != null) {
			String quote = "\r\n\r\n-----Original Message-----\r\nFrom: " + orig.get("From") + "\r\nSent: "
					+ orig.get("DateReceived") + "\r\nTo: " + orig.get("To") + "\r\nSubject: " + orig.get("Subject")
					+ "\r\n\r\n" + orig.body;
			text += quote;
			if (html != null)
				html += "<pre>" + quote.replace("&", "&amp;").replace("<", "&lt;") + "</pre>";
			if (r.cmd.equals("SmartForward"))
				atts.addAll(orig.attachments);
			mime = MailStore.buildMime(from, p.to, p.cc, p.subject, text, html, atts);
		}
		boolean save = "T".equalsIgnoreCase(r.query.get("SaveInSent"));
		s.sent.add(new SentMail(r.cmd, from, p.to, p.cc, p.bcc, p.subject, text, html, mime, atts, origId, save));
		if (save)
			deliver(s.firstOfType(5), from, p, text, html, mime, atts, true);
		try {
			for (InternetAddress a : InternetAddress.parse(p.to + "," + p.cc + "," + p.bcc, false))
				if (a.getAddress() != null && a.getAddress().equalsIgnoreCase(s.emailAddress)) {
					deliver(s.firstOfType(2), from, p, text, html, mime, atts, false);
					break;
				}
		} catch (Exception e) {
			// a recipient list the parser rejects delivers nothing locally
		}
		return null;
	}

	private void deliver(Folder f, String from, Parsed p, String text, String html, String mime,
			List<Attachment> atts, boolean read) {
		Item it = s.newItem(f);
		s.fillMail(it, from, p.to, p.cc, p.subject, text, html, System.currentTimeMillis(), read);
		it.mime = mime;
		for (Attachment a : atts)
			it.attachments.add(new Attachment(a.name, a.contentType, a.data, it.serverId + ":" + it.attachments.size()));
		s.touch(it);
	}

	// ---- Search ----

	private Node search(Req r, Node q) {
		Node resp = new Node("Search", "Search");
		resp.add("Status", "1");
		Node store = q.child("Store");
		Node out = resp.add("Response").add("Store");
		String name = store == null ? "" : store.text("Name");
		Node opts = store == null ? null : store.child("Options");
		int from = 0, to = 99;
		if (opts != null && opts.text("Range") != null) {
			String[] ft = opts.text("Range").split("-");
			from = Integer.parseInt(ft[0].trim());
			to = Integer.parseInt(ft[1].trim());
		}
		List<Node> results = new ArrayList<>();
		if ("GAL".equalsIgnoreCase(name)) {
			String term = String.valueOf(store.text("Query")).trim().toLowerCase();
			for (Map<String, String> e : s.gal)
				if (galMatch(e, term)) {
					Node res = new Node("Search", "Result");
					Node props = res.add("Properties");
					for (String tag : new String[] { "DisplayName", "Phone", "Office", "Title", "Company", "Alias",
							"FirstName", "LastName", "HomePhone", "MobilePhone", "EmailAddress" })
						if (e.containsKey(tag))
							props.addIn("GAL", tag, e.get(tag));
					results.add(res);
				}
		} else if ("Mailbox".equalsIgnoreCase(name) && store.child("Query") != null) {
			Node query = store.child("Query");
			Node and = query.child("And") != null ? query.child("And") : query;
			String cid = and.text("CollectionId"), free = and.text("FreeText");
			long after = bound(and.child("GreaterThan"), Long.MIN_VALUE), before = bound(and.child("LessThan"), Long.MAX_VALUE);
			List<Item> hits = new ArrayList<>();
			for (Item it : s.items.values()) {
				if (!it.cls.equals("Email") || cid != null && !it.folderId.equals(cid))
					continue;
				long t = it.time();
				if (t <= after || t >= before && before != Long.MAX_VALUE)
					continue;
				String hay = (it.get("Subject") + " " + it.body + " " + it.get("From") + " " + it.get("To")).toLowerCase();
				boolean all = true;
				for (String w : (free == null ? "" : free).toLowerCase().split("\\s+"))
					all &= hay.contains(w);
				if (all)
					hits.add(it);
			}
			hits.sort((a, b) -> Long.compare(b.time(), a.time()));
			Opts o = options(opts, new Opts());
			for (Item it : hits) {
				Node res = new Node("Search", "Result");
				res.addIn("AirSync", "Class", "Email");
				res.add("LongId", it.serverId);
				res.addIn("AirSync", "CollectionId", it.folderId);
				render(it, o, r.v25, false, res.add("Properties"));
				results.add(res);
			}
		} else {
			out.add("Status", "2");
			return resp;
		}
		out.add("Status", "1");
		for (int i = from; i <= to && i < results.size(); i++)
			out.add(results.get(i));
		if (from < results.size())
			out.add("Range", from + "-" + Math.min(to, results.size() - 1));
		out.add("Total", results.size());
		return resp;
	}

	private static long bound(Node cmp, long none) {
		return cmp == null || cmp.text("Value") == null ? none : MailStore.parseDate(cmp.text("Value"));
	}

	private static boolean galMatch(Map<String, String> e, String term) {
		for (String tag : new String[] { "DisplayName", "FirstName", "LastName", "Alias", "EmailAddress" }) {
			String v = e.get(tag);
			if (v == null)
				continue;
			for (String w : (v.toLowerCase() + " ").split("[\\s,]+"))
				if (w.startsWith(term))
					return true;
			if (v.toLowerCase().startsWith(term))
				return true;
		}
		return false;
	}

	// ---- ResolveRecipients ----

	private Node resolve(Node q) {
		Node resp = new Node("ResolveRecipients", "ResolveRecipients");
		resp.add("Status", "1");
		Node opts = q.child("Options");
		int max = 20;
		boolean certs = false;
		if (opts != null) {
			try {
				max = Integer.parseInt(opts.text("MaxAmbigRecips"));
			} catch (RuntimeException e) {
			}
			certs = opts.text("CertRertrieval") != null && !"1".equals(opts.text("CertRertrieval"));
		}
		for (Node t : q.all("To")) {
			String term = t.text == null ? "" : t.text.trim().toLowerCase();
			Map<String, String[]> found = new LinkedHashMap<>(); // email -> type, name
			for (Map<String, String> e : s.gal)
				if (e.get("EmailAddress").equalsIgnoreCase(term) || galMatch(e, term))
					found.putIfAbsent(e.get("EmailAddress").toLowerCase(), new String[] { "1", e.get("DisplayName"), e.get("EmailAddress") });
			for (Item it : s.items.values())
				if (it.cls.equals("Contacts") && it.get("Email1Address") != null) {
					String mail = it.get("Email1Address"), first = String.valueOf(it.get("FirstName")),
							last = String.valueOf(it.get("LastName")), name = first + " " + last;
					if (mail.equalsIgnoreCase(term) || mail.toLowerCase().startsWith(term)
							|| first.toLowerCase().startsWith(term) || last.toLowerCase().startsWith(term))
						found.putIfAbsent(mail.toLowerCase(), new String[] { "2", name, mail });
				}
			Node rs = resp.add("Response");
			rs.add("To", t.text == null ? "" : t.text);
			rs.add("Status", found.isEmpty() ? "4" : found.size() == 1 ? "1" : found.size() > max ? "3" : "2");
			rs.add("RecipientCount", Math.min(found.size(), max));
			int n = 0;
			for (String[] f : found.values()) {
				if (n++ >= max)
					break;
				Node rec = rs.add("Recipient");
				rec.add("Type", f[0]);
				rec.add("DisplayName", f[1]);
				rec.add("EmailAddress", f[2]);
				if (certs) {
					Node c = rec.add("Certificates");
					c.add("Status", "7");
					c.add("CertCount", "0");
				}
			}
		}
		return resp;
	}

	// ---- Settings ----

	private Node settings(Node q) {
		Node resp = new Node("Settings", "Settings");
		resp.add("Status", "1");
		for (Node k : q.kids) {
			Node out = resp.add(k.name);
			out.add("Status", "1");
			if (k.name.equals("Oof") && k.child("Get") != null) {
				MailStore.OutOfOffice o = s.oof;
				Node g = out.add("Get");
				g.add("OofState", o.state);
				if (o.state == 2) {
					g.add("StartTime", o.startTime);
					g.add("EndTime", o.endTime);
				}
				String bodyType = k.child("Get").text("BodyType") == null ? o.bodyType : k.child("Get").text("BodyType");
				audience(g.add("AppliesToInternal"), o.internalEnabled, o.internalMessage, bodyType);
				audience(g.add("AppliesToExternalKnown"), o.externalKnownEnabled, o.externalKnownMessage, bodyType);
				audience(g.add("AppliesToExternalUnknown"), o.externalUnknownEnabled, o.externalUnknownMessage, bodyType);
			} else if (k.name.equals("Oof") && k.child("Set") != null) {
				Node set = k.child("Set");
				MailStore.OutOfOffice o = s.oof;
				if (set.text("OofState") != null)
					o.state = Integer.parseInt(set.text("OofState").trim());
				o.startTime = set.text("StartTime") == null ? "" : set.text("StartTime");
				o.endTime = set.text("EndTime") == null ? "" : set.text("EndTime");
				for (Node a : set.kids) {
					boolean on = "1".equals(a.text("Enabled"));
					String msg = a.text("ReplyMessage") == null ? "" : a.text("ReplyMessage");
					if (a.text("BodyType") != null)
						o.bodyType = a.text("BodyType");
					if (a.name.equals("AppliesToInternal")) {
						o.internalEnabled = on;
						o.internalMessage = msg;
					} else if (a.name.equals("AppliesToExternalKnown")) {
						o.externalKnownEnabled = on;
						o.externalKnownMessage = msg;
					} else if (a.name.equals("AppliesToExternalUnknown")) {
						o.externalUnknownEnabled = on;
						o.externalUnknownMessage = msg;
					}
				}
			} else if (k.name.equals("DeviceInformaton") && k.child("Set") != null) {
				for (Node i : k.child("Set").kids)
					s.deviceInfo.put(i.name, i.text == null ? "" : i.text);
			} else if (k.name.equals("UserInformation")) {
				out.add("Get").add("EmailAddresses").add("SmtpAddress", s.emailAddress);
			}
		}
		return resp;
	}

	private static void audience(Node a, boolean on, String msg, String bodyType) {
		a.add("Enabled", on ? "1" : "0");
		a.add("ReplyMessage", msg);
		a.add("BodyType", bodyType);
	}

	// ---- MeetingResponse ----

	private Node meetingResponse(Node q) {
		Node resp = new Node("MeetingResponse", "MeetingResponse");
		for (Node req : q.all("Request")) {
			String id = req.text("RequestId"), answer = req.text("UserResponse");
			Item it = id == null ? null : s.items.get(id);
			Node mr = it == null ? null : it.data.child("MeetingRequest");
			Node res = resp.add("Result");
			res.add("RequestId", id == null ? "" : id);
			boolean event = it != null && it.cls.equals("Calendar");
			if (it == null || mr == null && !event || !"1".equals(answer) && !"2".equals(answer) && !"3".equals(answer)) {
				res.add("Status", "2");
				continue;
			}
			res.add("Status", "1");
			Item cal = event ? it : null;
			if (!event) {
				String uid = mr.text("GlobalObjId") == null ? it.serverId
						: new String(Base64.getDecoder().decode(mr.text("GlobalObjId")), StandardCharsets.UTF_8);
				for (Item c : s.items.values())
					if (c.cls.equals("Calendar") && uid.equals(c.get("UID")))
						cal = c;
				if (cal == null && !answer.equals("2")) {
					String cs = s.addEvent(it.get("Subject"), MailStore.parseDate(mr.text("StartTime")),
							MailStore.parseDate(mr.text("EndTime")), mr.text("Location"), "UID", uid, "MeetingStatus", "3",
							"Organizer_Email", it.get("From"), "Organizer_Name", it.get("From"), "Body", it.body);
					cal = s.items.get(cs);
				}
				s.move(it, s.firstOfType(4));
			}
			if (answer.equals("2")) {
				if (cal != null) {
					s.items.remove(cal.serverId);
					s.changed();
				}
			} else {
				s.put(cal, "BusyStatus", answer.equals("1") ? "2" : "1");
				s.touch(cal);
				res.add("CalendarId", cal.serverId);
			}
		}
		return resp;
	}

	// ---- ValidateCert ----

	private Node validateCert(Node q) {
		Node resp = new Node("ValidateCert", "ValidateCert");
		resp.add("Status", "1");
		List<X509Certificate> chain = new ArrayList<>();
		if (q.child("CertificateChain") != null)
			for (Node c : q.child("CertificateChain").all("Certificate"))
				try {
					chain.add(cert(c.text));
				} catch (Exception e) {
					// an unreadable chain member cannot vouch for anything
				}
		Node certs = q.child("Certificates");
		for (Node c : certs == null ? new ArrayList<Node>() : certs.all("Certificate")) {
			String status;
			try {
				X509Certificate x = cert(c.text);
				x.checkValidity();
				status = "4";
				List<X509Certificate> issuers = new ArrayList<>(chain);
				issuers.add(x);
				for (X509Certificate i : issuers)
					if (i.getSubjectX500Principal().equals(x.getIssuerX500Principal())) {
						try {
							x.verify(i.getPublicKey());
							status = "1";
						} catch (Exception e) {
							status = "3";
						}
						break;
					}
			} catch (java.security.cert.CertificateExpiredException | java.security.cert.CertificateNotYetValidException e) {
				status = "7";
			} catch (Exception e) {
				status = "17";
			}
			resp.add("Certificate").add("Status", status);
		}
		return resp;
	}

	private static X509Certificate cert(String base64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
	}
}
