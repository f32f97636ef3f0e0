// Stand-in for an Exchange ActiveSync server, for tests and local runs; not part of the app.
// The mailbox the stand-in serves: folders, mail with its attachments, and the sent mail, all in
// memory. Tests and the start command fill and read it with the public methods here (EasServer
// inherits them).
package easserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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

		Folder(String id, String name) {
			this.id = id;
			this.name = name;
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

	/** A mail: its header fields (From, To, Subject, DateReceived), body and attachments. */
	public static final class Item {
		public final String serverId;
		final Map<String, String> data = new LinkedHashMap<>();
		String body = "";
		final List<Attachment> attachments = new ArrayList<>();

		Item(String serverId) {
			this.serverId = serverId;
		}

		String get(String tag) {
			return data.get(tag);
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

	final Map<String, Folder> folders = new LinkedHashMap<>();
	final Map<String, Item> items = new LinkedHashMap<>();
	final List<SentMail> sent = new ArrayList<>();
	int folderSeq, itemSeq;
	String user, emailAddress;

	MailStore(String user) {
		this.user = user;
		this.emailAddress = user.contains("@") ? user : user + "@localhost";
		for (String name : new String[] { "Inbox", "Drafts", "Deleted Items", "Sent Items", "Outbox" })
			newFolder(name);
	}

	// ---- filling the mailbox ----

	/** Adds a plain-text mail, dated now; returns its server id. */
	public synchronized String addMail(String folder, String from, String to, String subject, String body) {
		Item it = newItem(folder(folder));
		it.data.put("To", to == null ? "" : to);
		it.data.put("From", from == null ? "" : from);
		it.data.put("Subject", subject == null ? "" : subject);
		it.data.put("DateReceived", isoDate(System.currentTimeMillis()));
		it.body = body == null ? "" : body;
		return it.serverId;
	}

	public synchronized void addAttachment(String serverId, String fileName, String contentType, byte[] data) {
		Item it = item(serverId);
		it.attachments.add(new Attachment(fileName, contentType, data, serverId + ":" + it.attachments.size()));
	}

	// ---- reading it ----

	synchronized Item item(String serverId) {
		Item it = items.get(serverId);
		if (it == null)
			throw new IllegalArgumentException("no item " + serverId);
		return it;
	}

	public synchronized List<SentMail> sentMails() {
		return new ArrayList<>(sent);
	}

	// ---- internals ----

	Folder newFolder(String name) {
		Folder f = new Folder(String.valueOf(++folderSeq), name);
		folders.put(f.id, f);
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

	Item newItem(Folder f) {
		Item it = new Item(f.id + ":" + (++itemSeq));
		items.put(it.serverId, it);
		return it;
	}

	Attachment attachment(String reference) {
		for (Item it : items.values())
			for (Attachment a : it.attachments)
				if (a.reference.equals(reference))
					return a;
		return null;
	}

	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);

	static String isoDate(long t) {
		return ISO.format(Instant.ofEpochMilli(t));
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
