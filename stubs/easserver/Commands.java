// Stand-in for an Exchange ActiveSync server, for tests and local runs; not part of the app.
// The ActiveSync commands that the app can send as it is: GetAttachment (its request is the URL)
// and SendMail, SmartReply and SmartForward (raw MIME), answered from and into the MailStore.
package easserver;

import easserver.MailStore.Attachment;
import easserver.MailStore.Item;
import easserver.MailStore.Parsed;
import easserver.MailStore.SentMail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Commands {

	/** An HTTP status answer instead of a body. */
	static final class HttpError extends RuntimeException {
		final int code;

		HttpError(int code, String why) {
			super(why);
			this.code = code;
		}
	}

	/** One request: command, URL parameters and body. */
	static final class Req {
		String cmd;
		Map<String, String> query;
		byte[] body;
	}

	final EasServer s;

	Commands(EasServer s) {
		this.s = s;
	}

	/** Runs a command; returns an Attachment (raw bytes) or null (empty 200). */
	Object run(Req r) {
		switch (r.cmd) {
		case "SendMail": case "SmartReply": case "SmartForward":
			return sendMail(r);
		case "GetAttachment":
			return getAttachment(r);
		default: throw new HttpError(501, "command not implemented: " + r.cmd);
		}
	}

	// ---- GetAttachment ----

	private Attachment getAttachment(Req r) {
		Attachment a = s.attachment(r.query.getOrDefault("AttachmentName", ""));
		if (a == null)
			throw new HttpError(500, "no attachment " + r.query.get("AttachmentName"));
		return a;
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
		return null;
	}
}
