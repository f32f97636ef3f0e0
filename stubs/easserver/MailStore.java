// Stand-in for an Exchange ActiveSync server, for tests and local runs; not part of the app.
// The mailbox the stand-in serves: folders, mail, events, contacts, tasks, the address list (GAL),
// sent mail and out-of-office settings, all in memory. Every change bumps a version that the sync
// state of each device is compared with. Tests and the start command fill and read it with the
// public methods here (EasServer inherits them).
package easserver;

import easserver.Wbxml.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class MailStore {

	public static final class Folder {
		public final String id, name;
		public final int type;
		final String parentId;
		int created, updated, deleted;

		Folder(String id, String parentId, String name, int type) {
			this.id = id;
			this.parentId = parentId;
			this.name = name;
			this.type = type;
		}

		String cls() {
			return classOf(type);
		}
	}

	public static final class Attachment {
		public final String name, contentType, reference;
		public final byte[] data;

		Attachment(String name, String contentType, byte[] data, String reference) {
			this.name = name;
			this.contentType = contentType;
			this.data = data;
			this.reference = reference;
		}
	}

	/** A mail, event, contact or task. Its fields are ApplicationData elements of its class. */
	public static final class Item {
		final MailStore store;
		public final String serverId;
		final String cls;
		String folderId;
		final Node data;
		String body = "", html, mime;
		final List<Attachment> attachments = new ArrayList<>();
		int version;

		Item(MailStore store, String serverId, String folderId, String cls) {
			this.store = store;
			this.serverId = serverId;
			this.folderId = folderId;
			this.cls = cls;
			this.data = new Node("AirSync", "ApplicationData");
		}

		public String folder() {
			Folder f = store.folders.get(folderId);
			return f == null ? null : f.name;
		}

		public String itemClass() {
			return cls;
		}

		/** Text of the first field of that tag name at any depth ("Subject", "Read", "Attendee_Email"...). */
		public String get(String tag) {
			synchronized (store) {
				Node n = data.find(tag);
				return n == null ? null : n.text;
			}
		}

		public String body() {
			return body;
		}

		public String html() {
			return html;
		}

		public List<Attachment> attachments() {
			return new ArrayList<>(attachments);
		}

		/** The RFC 822 form of a mail: as it was sent, or built from the fields. */
		public String mime() {
			synchronized (store) {
				if (mime == null)
					mime = buildMime(get("From"), get("To"), get("CC"), get("Subject"), body, html, attachments);
				return mime;
			}
		}

		long time() {
			String t = get(cls.equals("Email") ? "DateReceived" : cls.equals("Calendar") ? "EndTime" : "UTCDueDate");
			return t == null ? Long.MAX_VALUE : parseDate(t);
		}

		@Override
		public String toString() {
			return serverId + " " + cls + " in " + folder() + " " + data + " body=" + body;
		}
	}

	/** A mail that the client sent (SendMail, SmartReply, SmartForward). */
	public static final class SentMail {
		public final String command, from, to, cc, bcc, subject, body, html, mime, sourceItemId;
		public final List<Attachment> attachments;
		public final boolean savedInSent;

		SentMail(String command, String from, String to, String cc, String bcc, String subject, String body,
				String html, String mime, List<Attachment> attachments, String sourceItemId, boolean savedInSent) {
			this.command = command;
			this.from = from;
			this.to = to;
			this.cc = cc;
			this.bcc = bcc;
			this.subject = subject;
			this.body = body;
			this.html = html;
			this.mime = mime;
			this.attachments = attachments;
			this.sourceItemId = sourceItemId;
			this.savedInSent = savedInSent;
		}

		@Override
		public String toString() {
			return command + " from=" + from + " to=" + to + " subject=" + subject + " body=" + body;
		}
	}

	/** Out-of-office settings as the client last set them (Settings/Oof/Set). */
	public static final class OutOfOffice {
		/** 0 off, 1 on, 2 on between startTime and endTime */
		public int state;
		public String startTime = "", endTime = "", bodyType = "Text";
		public boolean internalEnabled, externalKnownEnabled, externalUnknownEnabled;
		public String internalMessage = "", externalKnownMessage = "", externalUnknownMessage = "";
	}

	final Map<String, Folder> folders = new LinkedHashMap<>();
	final Map<String, Item> items = new LinkedHashMap<>();
	final List<Folder> deletedFolders = new ArrayList<>();
	final List<Map<String, String>> gal = new ArrayList<>();
	final List<SentMail> sent = new ArrayList<>();
	final OutOfOffice oof = new OutOfOffice();
	final Map<String, String> deviceInfo = new LinkedHashMap<>();
	int version, hierarchyVersion = 1, folderSeq, itemSeq;
	String user, emailAddress;

	MailStore(String user) {
		this.user = user;
		this.emailAddress = user.contains("@") ? user : user + "@localhost";
		String[][] defaults = { { "Inbox", "2" }, { "Drafts", "3" }, { "Deleted Items", "4" }, { "Sent Items", "5" },
				{ "Outbox", "6" }, { "Calendar", "8" }, { "Contacts", "9" }, { "Tasks", "7" } };
		for (String[] d : defaults)
			newFolder(d[0], Integer.parseInt(d[1]));
		addGalEntry(user, emailAddress, "Alias", user);
	}

	// ---- filling the mailbox ----

	/** Adds a plain-text mail, dated now and unread; returns its server id. */
	public synchronized String addMail(String folder, String from, String to, String subject, String body) {
		return addHtmlMail(folder, from, to, subject, body, null);
	}

	/** Adds a mail with a text and an HTML body (html may be null). */
	public synchronized String addHtmlMail(String folder, String from, String to, String subject, String text,
			String html) {
		Item it = newItem(folder(folder));
		fillMail(it, from, to, null, subject, text, html, System.currentTimeMillis(), false);
		touch(it);
		return it.serverId;
	}

	public synchronized void addAttachment(String serverId, String fileName, String contentType, byte[] data) {
		Item it = item(serverId);
		it.attachments.add(new Attachment(fileName, contentType, data, serverId + ":" + it.attachments.size()));
		it.mime = null;
		touch(it);
	}

	/** Adds a meeting request mail to the Inbox, as an organizer's invitation arrives. */
	public synchronized String addMeetingRequest(String organizer, String subject, long start, long end,
			String location) {
		Item it = newItem(folder("Inbox"));
		fillMail(it, organizer, emailAddress, null, subject, "When: " + isoDate(start) + "\r\nWhere: " + location, null,
				System.currentTimeMillis(), false);
		it.data.child("MessageClass").text = "IPM.Schedule.Meeting.Request";
		Node mr = new Node("Email", "MeetingRequest");
		it.data.kids.add(it.data.kids.indexOf(it.data.child("MessageClass")) + 1, mr);
		String uid = "uid-" + it.serverId.replace(':', '-') + "-" + start;
		mr.add("AllDayEvent", "0");
		mr.add("StartTime", isoDate(start));
		mr.add("DTStamp", isoDate(System.currentTimeMillis()));
		mr.add("EndTime", isoDate(end));
		mr.add("InstanceType", "0");
		mr.add("Location", location);
		mr.add("Organizer", organizer);
		mr.add("Reminder", "15");
		mr.add("ResponseRequested", "1");
		mr.add("Sensitivity", "0");
		mr.add("IntDBusyStatus", "2");
		mr.add("TimeZone", UTC_TIMEZONE);
		mr.add("GlobalObjId", Base64.getEncoder().encodeToString(uid.getBytes(StandardCharsets.UTF_8)));
		touch(it);
		return it.serverId;
	}

	/** Adds an event to the Calendar; fields are extra tag/value pairs of the Cal code page. */
	public synchronized String addEvent(String subject, long start, long end, String location, String... fields) {
		Item it = newItem(firstOfType(8));
		Node d = it.data;
		d.addIn("Cal", "TimeZone", UTC_TIMEZONE);
		d.addIn("Cal", "AllDayEvent", "0");
		d.kids.add(new Node(0, "#body"));
		d.addIn("Cal", "BusyStatus", "2");
		d.addIn("Cal", "Organizer_Name", user);
		d.addIn("Cal", "Organizer_Email", emailAddress);
		d.addIn("Cal", "DTStamp", compactDate(System.currentTimeMillis()));
		d.addIn("Cal", "EndTime", compactDate(end));
		d.addIn("Cal", "Location", location);
		d.addIn("Cal", "Reminder", "15");
		d.addIn("Cal", "Sensitivity", "0");
		d.addIn("Cal", "Subject", subject);
		d.addIn("Cal", "StartTime", compactDate(start));
		d.addIn("Cal", "UID", "uid-" + it.serverId.replace(':', '-') + "-" + start);
		d.addIn("Cal", "MeetingStatus", "0");
		put(it, fields);
		touch(it);
		return it.serverId;
	}

	/** Adds a contact; fields are extra tag/value pairs of the Contacts or Contacts2 code page. */
	public synchronized String addContact(String firstName, String lastName, String email, String... fields) {
		Item it = newItem(firstOfType(9));
		Node d = it.data;
		d.kids.add(new Node(0, "#body"));
		d.addIn("Contacts", "Email1Address", email);
		d.addIn("Contacts", "FileAs", lastName + ", " + firstName);
		d.addIn("Contacts", "FirstName", firstName);
		d.addIn("Contacts", "LastName", lastName);
		put(it, fields);
		touch(it);
		return it.serverId;
	}

	/** Adds an open task; fields are extra tag/value pairs of the Tasks code page. */
	public synchronized String addTask(String subject, long due, String... fields) {
		Item it = newItem(firstOfType(7));
		Node d = it.data;
		d.kids.add(new Node(0, "#body"));
		d.addIn("Tasks", "Subject", subject);
		d.addIn("Tasks", "Importance", "1");
		d.addIn("Tasks", "UTCDueDate", isoDate(due));
		d.addIn("Tasks", "DueDate", isoDate(due));
		d.addIn("Tasks", "Complete", "0");
		d.addIn("Tasks", "Sensitivity", "0");
		d.addIn("Tasks", "ReminderSet", "0");
		put(it, fields);
		touch(it);
		return it.serverId;
	}

	/** Changes fields of an item on the server side (tag/value pairs; "Body" sets the body, a null value removes). */
	public synchronized void update(String serverId, String... fields) {
		Item it = item(serverId);
		put(it, fields);
		it.mime = null;
		touch(it);
	}

	public synchronized void remove(String serverId) {
		item(serverId);
		items.remove(serverId);
		changed();
	}

	/** Moves an item to another folder; returns its new server id. */
	public synchronized String moveItem(String serverId, String folder) {
		return move(item(serverId), folder(folder)).serverId;
	}

	/** Adds a folder; type as in FolderSync (12 a mail folder, 13 calendar, 14 contacts, 15 tasks). */
	public synchronized String addFolder(String name, int type) {
		return newFolder(name, type).id;
	}

	public synchronized void removeFolder(String folder) {
		Folder f = folder(folder);
		folders.remove(f.id);
		items.values().removeIf(it -> it.folderId.equals(f.id));
		f.deleted = ++hierarchyVersion;
		deletedFolders.add(f);
		changed();
	}

	/** Adds an address list entry; fields are extra tag/value pairs of the GAL code page (Phone, Title...). */
	public synchronized void addGalEntry(String displayName, String email, String... fields) {
		Map<String, String> e = new LinkedHashMap<>();
		e.put("DisplayName", displayName);
		e.put("EmailAddress", email);
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (!Wbxml.hasTag(Wbxml.page("GAL"), fields[i]))
				throw new IllegalArgumentException("no GAL field " + fields[i]);
			e.put(fields[i], fields[i + 1]);
		}
		gal.add(e);
	}

	// ---- reading it ----

	/** The items of a folder, by name ("Inbox", "Sent", "Sent Items", "Calendar"...) or server id. */
	public synchronized List<Item> items(String folder) {
		Folder f = folder(folder);
		List<Item> out = new ArrayList<>();
		for (Item it : items.values())
			if (it.folderId.equals(f.id))
				out.add(it);
		return out;
	}

	public synchronized Item item(String serverId) {
		Item it = items.get(serverId);
		if (it == null)
			throw new IllegalArgumentException("no item " + serverId);
		return it;
	}

	public synchronized List<Folder> folders() {
		return new ArrayList<>(folders.values());
	}

	public synchronized List<SentMail> sentMails() {
		return new ArrayList<>(sent);
	}

	public synchronized OutOfOffice outOfOffice() {
		return oof;
	}

	/** What the device last told with Settings/DeviceInformation/Set (Model, IMEI, OS...). */
	public synchronized Map<String, String> deviceInformation() {
		return new LinkedHashMap<>(deviceInfo);
	}

	public String emailAddress() {
		return emailAddress;
	}

	// ---- internals ----

	static final String UTC_TIMEZONE = Base64.getEncoder().encodeToString(new byte[172]);

	static String classOf(int type) {
		switch (type) {
		case 7: case 15: return "Tasks";
		case 8: case 13: return "Calendar";
		case 9: case 14: return "Contacts";
		default: return "Email";
		}
	}

	static String pageOf(String cls) {
		return cls.equals("Calendar") ? "Cal" : cls;
	}

	Folder newFolder(String name, int type) {
		Folder f = new Folder(String.valueOf(++folderSeq), "0", name, type);
		f.created = ++hierarchyVersion;
		folders.put(f.id, f);
		changed();
		return f;
	}

	Folder folder(String nameOrId) {
		Folder f = folders.get(nameOrId);
		if (f == null)
			for (Folder g : folders.values())
				if (g.name.equalsIgnoreCase(nameOrId))
					return g;
		if (f == null)
			for (Folder g : folders.values())
				if (g.name.toLowerCase().startsWith(nameOrId.toLowerCase()))
					return g;
		if (f == null)
			throw new IllegalArgumentException("no folder " + nameOrId);
		return f;
	}

	Folder firstOfType(int type) {
		for (Folder f : folders.values())
			if (f.type == type)
				return f;
		throw new IllegalArgumentException("no folder of type " + type);
	}

	Item newItem(Folder f) {
		Item it = new Item(this, f.id + ":" + (++itemSeq), f.id, f.cls());
		items.put(it.serverId, it);
		return it;
	}

	void touch(Item it) {
		it.version = ++version;
		changed();
	}

	/** Wakes the Ping requests that wait for a change. */
	synchronized void changed() {
		notifyAll();
	}

	Attachment attachment(String reference) {
		for (Item it : items.values())
			for (Attachment a : it.attachments)
				if (a.reference.equals(reference))
					return a;
		return null;
	}

	Item move(Item it, Folder to) {
		items.remove(it.serverId);
		Item moved = new Item(this, to.id + ":" + (++itemSeq), to.id, it.cls);
		moved.data.kids.addAll(it.data.kids);
		moved.body = it.body;
		moved.html = it.html;
		moved.mime = it.mime;
		for (Attachment a : it.attachments)
			moved.attachments.add(new Attachment(a.name, a.contentType, a.data,
					moved.serverId + ":" + moved.attachments.size()));
		items.put(moved.serverId, moved);
		touch(moved);
		return moved;
	}

	void fillMail(Item it, String from, String to, String cc, String subject, String text, String html, long date,
			boolean read) {
		Node d = it.data;
		from = from == null ? "" : from;
		to = to == null ? "" : to;
		subject = subject == null ? "" : subject;
		d.addIn("Email", "To", to);
		if (cc != null && cc.length() > 0)
			d.addIn("Email", "CC", cc);
		d.addIn("Email", "From", from);
		d.addIn("Email", "Subject", subject);
		d.addIn("Email", "DateReceived", isoDate(date));
		d.addIn("Email", "DisplayTo", to);
		d.addIn("Email", "ThreadTopic", subject);
		d.addIn("Email", "Importance", "1");
		d.addIn("Email", "Read", read ? "1" : "0");
		d.kids.add(new Node(0, "#attachments"));
		d.kids.add(new Node(0, "#body"));
		d.addIn("Email", "MessageClass", "IPM.Note");
		d.addIn("Email", "InternetCPID", "65001");
		d.addIn("Email", "ContentClass", "urn:content-classes:message");
		d.addIn("AirSyncBase", "NativeBodyType", html == null ? "1" : "2");
		it.body = text == null ? "" : text;
		it.html = html;
	}

	/** Sets tag/value pairs; Recurrence_* tags go inside Recurrence, Attendee adds an attendee. */
	void put(Item it, String... fields) {
		for (int i = 0; i + 1 < fields.length; i += 2) {
			String tag = fields[i], value = fields[i + 1];
			if (tag.equalsIgnoreCase("Body")) {
				it.body = value == null ? "" : value;
				if (it.data.child("#body") == null)
					it.data.kids.add(new Node(0, "#body"));
				continue;
			}
			String page = pageOf(it.cls);
			if (!Wbxml.hasTag(Wbxml.page(page), tag))
				page = it.cls.equals("Contacts") && Wbxml.hasTag(Wbxml.page("Contacts2"), tag) ? "Contacts2"
						: it.cls.equals("Email") && Wbxml.hasTag(Wbxml.page("AirSyncBase"), tag) ? "AirSyncBase" : page;
			Node parent = it.data;
			if (tag.equalsIgnoreCase("Attendee")) {
				parent = it.data.child("Attendees") != null ? it.data.child("Attendees") : it.data.addIn(page, "Attendees");
				Node a = parent.addIn(page, "Attendee");
				a.add("Attendee_Email", value);
				a.add("Attendee_Name", value);
				continue;
			}
			if (tag.toLowerCase().startsWith("recurrence") && !tag.equalsIgnoreCase("Recurrence")
					&& Wbxml.hasTag(Wbxml.page(page), "Recurrence"))
				parent = it.data.child("Recurrence") != null ? it.data.child("Recurrence") : it.data.addIn(page, "Recurrence");
			Node n = parent.child(tag);
			if (value == null) {
				parent.kids.remove(n);
			} else if (n != null) {
				n.text = value;
			} else {
				parent.addIn(page, tag, value);
			}
		}
	}

	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);
	static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")
			.withZone(ZoneOffset.UTC);

	static String isoDate(long t) {
		return ISO.format(Instant.ofEpochMilli(t));
	}

	static String compactDate(long t) {
		return COMPACT.format(Instant.ofEpochMilli(t));
	}

	static long parseDate(String s) {
		try {
			String d = s.trim().replace("-", "").replace(":", "");
			int dot = d.indexOf('.');
			if (dot > 0)
				d = d.substring(0, dot) + "Z";
			return Instant.from(COMPACT.parse(d)).toEpochMilli();
		} catch (RuntimeException e) {
			return Long.MAX_VALUE;
		}
	}

	// ---- MIME ----

	static final Session SESSION = Session.getInstance(new Properties());

	static String buildMime(String from, String to, String cc, String subject, String text, String html,
			List<Attachment> atts) {
		try {
			MimeMessage m = new MimeMessage(SESSION);
			if (from != null && from.length() > 0)
				m.setFrom(new InternetAddress(from));
			if (to != null && to.length() > 0)
				m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
			if (cc != null && cc.length() > 0)
				m.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
			m.setSubject(subject == null ? "" : subject, "utf-8");
			m.setSentDate(new Date());
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(text == null ? "" : text, "utf-8");
			MimeBodyPart main = textPart;
			if (html != null) {
				MimeMultipart alt = new MimeMultipart("alternative");
				alt.addBodyPart(textPart);
				MimeBodyPart htmlPart = new MimeBodyPart();
				htmlPart.setText(html, "utf-8", "html");
				alt.addBodyPart(htmlPart);
				main = new MimeBodyPart();
				main.setContent(alt);
			}
			if (atts.isEmpty()) {
				if (html == null)
					m.setText(text == null ? "" : text, "utf-8");
				else
					m.setContent((Multipart) main.getContent());
			} else {
				MimeMultipart mixed = new MimeMultipart("mixed");
				mixed.addBodyPart(main);
				for (Attachment a : atts) {
					MimeBodyPart p = new MimeBodyPart();
					p.setDataHandler(new DataHandler(new ByteArrayDataSource(a.data, a.contentType)));
					p.setFileName(a.name);
					p.setDisposition(Part.ATTACHMENT);
					mixed.addBodyPart(p);
				}
				m.setContent(mixed);
			}
			m.saveChanges();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			m.writeTo(out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("cannot build MIME: " + e, e);
		}
	}

	/** A parsed RFC 822 mail: its addresses, subject, text, HTML and attachments. */
	static final class Parsed {
		String from = "", to = "", cc = "", bcc = "", subject = "", text, html;
		final List<Attachment> attachments = new ArrayList<>();
	}

	static Parsed parseMime(byte[] raw) throws Exception {
		MimeMessage m = new MimeMessage(SESSION, new ByteArrayInputStream(raw));
		Parsed p = new Parsed();
		p.from = join(m.getFrom());
		p.to = join(m.getRecipients(Message.RecipientType.TO));
		p.cc = join(m.getRecipients(Message.RecipientType.CC));
		p.bcc = join(m.getRecipients(Message.RecipientType.BCC));
		p.subject = m.getSubject() == null ? "" : m.getSubject();
		walk(m, p);
		if (p.text == null)
			p.text = p.html == null ? "" : p.html.replaceAll("<[^>]*>", "");
		return p;
	}

	private static void walk(Part part, Parsed p) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++)
				walk(mp.getBodyPart(i), p);
		} else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null
				|| !part.isMimeType("text/*")) {
			try (InputStream in = part.getInputStream()) {
				String type = part.getContentType() == null ? "application/octet-stream"
						: part.getContentType().split(";")[0].trim();
				p.attachments.add(new Attachment(part.getFileName() == null ? "attachment" : part.getFileName(), type,
						in.readAllBytes(), null));
			}
		} else if (part.isMimeType("text/html") && p.html == null) {
			p.html = String.valueOf(part.getContent());
		} else if (p.text == null) {
			p.text = String.valueOf(part.getContent());
		}
	}

	private static String join(Address[] as) {
		StringBuilder sb = new StringBuilder();
		if (as != null)
			for (Address a : as)
				sb.append(sb.length() > 0 ? ", " : "").append(a.toString());
		return sb.toString();
	}
}
