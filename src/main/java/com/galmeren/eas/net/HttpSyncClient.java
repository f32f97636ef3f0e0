/*
 * Sends sync commands to a mail server over HTTP or HTTPS with Basic authentication, and makes two
 * small reporting calls to a fixed web service. sendCommand builds the command URL from the
 * account settings and hands it to one of three senders: sendViaApacheClient for GetAttachment,
 * sendHttp when SSL is off, and sendHttps otherwise. Request bodies arrive as a Vector of strings,
 * each parsed into one byte, except the mail commands, which send their first element as raw
 * message text. A Version reply is read from a response header, a mail reply from one buffered
 * read, an attachment is streamed to EmailUtil.saveAttachment, and every other reply goes through
 * readWbxmlResponse into WbxmlDecoder. The connection, the streams and the counters are instance
 * fields shared by these synchronized methods, and each sender wraps its work in
 * SyncSchedules.initCipher and releaseCipher. fetchProtocolVersion separately asks the server for
 * its protocol versions with an OPTIONS request.
 */
package com.galmeren.eas.net;

import android.content.res.Resources;
import android.os.Build;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.error.EasException;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.sync3.EASController;
import com.galmeren.eas.wbxml.WbxmlDecoder;
import com.galmeren.eas.prefs.Base64Codec;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.email.EmailUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The streams and connection of the request in progress live in fields rather than locals, so the
 * send methods are synchronized on the instance and only one request per instance runs at a time;
 * closeStreams resets those fields between requests.
 */
public class HttpSyncClient {

	/**
	 * Output stream of the current connection; it is replaced for each request and closed and
	 * nulled by closeStreams.
	 */
	private DataOutputStream requestStream;

	/**
	 * readWbxmlResponse and sendAttachment read from this field rather than from a parameter, so a
	 * sender must open it before calling either of them.
	 */
	private DataInputStream responseStream;

	/**
	 * Connection used by sendHttp; closeStreams disconnects it and sets it to null.
	 */
	HttpURLConnection plainConnection;
	
	/**
	 * Connection used by sendHttps; closeStreams disconnects it and sets it to null.
	 */
	HttpsURLConnection sslConnection;
	
	/**
	 * Used only by sendViaApacheClient, which wraps requestBody in it to build the POST entity.
	 */
	private InputStream requestBodyStream;

	int retryCount = 0;

	public boolean cancelled = false;

	/**
	 * The 90-second timeout applies only to SendMail, SmartForward and SmartReply; other commands
	 * get 60 seconds, and Ping gets no explicit timeout.
	 */
	private final int timeoutMillis = 90 * 1000;

	/**
	 * Holds the bytes of the request being sent; each sender builds it, writes it and then sets it
	 * back to null.
	 */
	byte[] requestBody = null;

	byte[] responseCache = null;

	/**
	 * Starts as the element count of the request Vector and is then reduced by the trailing
	 * parameter slots, so it ends up as the number of bytes actually sent.
	 */
	int requestBodyLength = 0;

	/**
	 * Built and cleared by sendCommand on each call.
	 */
	StringBuffer urlBuilder = null;

	String requestUrl = null;

	/**
	 * Every sender and every fetchProtocolVersion attempt increment this counter, and
	 * fetchProtocolVersion stops retrying once it reaches 4. On a new instance it starts at 1, so
	 * attempts raise it to 2, 3 and 4, and the third failure throws.
	 */
	int requestCount = 1;

	int sessionCount = 0;

	private static String buildAuthToken(AccountSettings account_settings) {

		StringBuffer sbText = null;
		try {
			// A failure to set up the cipher is only printed; decryption is still attempted.
			SyncSchedules.initCipher();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		sbText = new StringBuffer();
		if (account_settings.getDomain().trim().length() > 0) {
			sbText.append(account_settings.getDomain().trim());
			// The Java literal "\\" is a single backslash character, which separates the domain
			// from the user name.
			sbText.append("\\");
		}
		sbText.append(account_settings.getUsername());
		sbText.append(":");
		String passwordMessage = "Password string === " + account_settings.getPassword();

		sbText.append(SyncSchedules.decryptText(account_settings.getPassword()));
		String authMessage = " auth string === " + sbText.toString();
		// getBytes uses the platform default charset, so non-ASCII credentials are encoded in that
		// charset.
		byte[] bytes_input = sbText.toString().getBytes();
		SyncSchedules.releaseCipher();
		return Base64Codec.encode(bytes_input, bytes_input.length);
	}

	/**
	 * POSTs one command over plain HTTP and returns the parsed reply. The order of steps is fixed:
	 * every header is set first, then the body is written through getOutputStream, and only after
	 * that is the status read. If the sync was cancelled, or the status is not 200 and
	 * checkResponseCode does not throw, the returned Vector is empty.
	 */
	private synchronized Vector sendHttp(AccountSettings account_settings,
			String buildUrl, Vector vData, String Command) throws EasException {

		Vector vResponse = new Vector();

		requestCount++;

		responseCache = null;

		String str = "";

		// Each element of vData stands for one byte of the body.
		requestBodyLength = vData.size();

		String serverTypeMessage = "in openHttpConnection account.getServerType(): "
				+ account_settings.getProtocolVersion();

		try {

			try {
				SyncSchedules.initCipher();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			boolean is_WbxmlCommand = false;
			// The mail commands are detected from the query string, not from Command. They carry
			// their body as text and get the longer timeout.
			if ((buildUrl.indexOf("Cmd=SendMail") != -1)
					|| (buildUrl.indexOf("Cmd=SmartForward") != -1)
					|| (buildUrl.indexOf("Cmd=SmartReply") != -1)) {

				is_WbxmlCommand = true;
			}

			String UserPWD = SyncSchedules
					.decryptText(account_settings.getPassword());

			final String sAuth = account_settings.getDomain().trim()
					.length() > 0 ? new StringBuilder(account_settings.getDomain())
					.append("\\").append(account_settings.getUsername())
					.append(":").append(UserPWD).toString()
					: new StringBuilder(account_settings.getUsername()).append(":")
							.append(UserPWD).toString();
			String authMessage = "sAuth: " + sAuth;

			plainConnection = (HttpURLConnection) new URL(buildUrl)
					.openConnection();
			// Ping gets no timeouts set, so it uses the HttpURLConnection default of zero, which
			// means no timeout.
			if (!Command.trim().equals("Ping")) {
				if (is_WbxmlCommand){
					plainConnection.setConnectTimeout(timeoutMillis);
					plainConnection.setReadTimeout(timeoutMillis);
				}
				else{
					plainConnection.setConnectTimeout(60 * 1000);
					plainConnection.setReadTimeout(60 * 1000);
				}
			}
			plainConnection.setDoInput(true);
			plainConnection.setDoOutput(true);
			plainConnection.setRequestMethod("POST");
			plainConnection.setRequestProperty("Authorization", "Basic "
					+ buildAuthToken(account_settings));
			plainConnection.setRequestProperty("MS-ASProtocolVersion",
					account_settings.getProtocolVersion());

			plainConnection.setRequestProperty("User-Agent", " Acme-"
					+ Build.DEVICE
					+ "-" + Build.ID + "-" + Build.MODEL);
			
			// The policy key header is sent only when a key is stored and the command is not Ping.
			if (account_settings.getPolicyKey().length() > 0&& !Command.equals("Ping")) {
				plainConnection.setRequestProperty("X-MS-PolicyKey",account_settings.getPolicyKey());
			}
			if (requestBody != null) {
				requestBody = null;
			}
			// PartId, FileReference and fileName are filled in only on the GetAttachment branch
			// and are read later when the reply is saved.
			int PartId = 0;

			String FileReference = "";
			String fileName = "";

			byte alc;

			byte s;
			if (!is_WbxmlCommand) {
				// GetAttachment takes its parameters from the tail of vData: FileReference and
				// PartId both come from index size-2, and fileName comes from index size-1. The
				// last four elements are then left out of the body, so with 10 elements only
				// indexes 0 to 5 are sent. Integer.parseInt throws NumberFormatException on a
				// non-numeric value, and none of the catch blocks here handle it.
				if (Command.equalsIgnoreCase("GetAttachment")) {

					plainConnection.setRequestProperty("Accept-Language",
							"en-us");
					FileReference = (String) vData
							.get(requestBodyLength - 2);
					PartId = Integer.parseInt(
							((String) vData.get(requestBodyLength - 2))
									.toString());
					fileName = (String) vData.get(requestBodyLength - 1);

					requestBodyLength = requestBodyLength - 4;
					plainConnection.setRequestProperty("Content-Length", ""
							+ requestBodyLength);
					requestBody = new byte[requestBodyLength];
					// Each element must be a decimal in the range -128 to 127: "-1" becomes the
					// byte 0xFF. Any element that fails to parse, such as "200", becomes the byte
					// of a space character instead.
					for (int i = 0; i < requestBodyLength; i++) {
						try {
							alc = Byte.parseByte(((String) vData
									.elementAt(i)).toString());
						} catch (Exception ex) {
							s = " ".getBytes()[0];
							alc = s;
						}
						requestBody[i] = alc;
					}
				} else {

					// Every other command sends the whole Vector as a WBXML body.
					plainConnection.setRequestProperty("Content-Type",
							"application/vnd.ms-sync.wbxml");
					plainConnection.setRequestProperty("Content-Length",
							"" + requestBodyLength);

					requestBody = new byte[requestBodyLength];
					for (int i = 0; i < requestBodyLength; i++) {
						try {
							alc = Byte.parseByte(((String) vData
									.elementAt(i)).toString());
						} catch (Exception ex) {
							s = " ".getBytes()[0];
							alc = s;
						}
						requestBody[i] = alc;
					}
				}
			} else {

				// Mail commands carry the whole message as the first element. Its length is
				// counted in default-charset bytes, so a multi-byte character adds more than one
				// to Content-Length.
				str = (String) vData.get(0);

				requestBodyLength = str.getBytes().length;
				requestBody = new byte[requestBodyLength];
				requestBody = str.getBytes();
				plainConnection.setRequestProperty("Content-Type",
						"message/rfc822");
				plainConnection.setRequestProperty("Content-Length",
						"" + requestBodyLength);
			}
			// A stream left over from an earlier call is closed first, and any error while closing
			// it is ignored.
			if (requestStream != null) {
				try {
					requestStream.close();
				} catch (Exception ex) {
				} finally {
					requestStream = null;
				}
			}
			// getOutputStream starts the connection, which is why every request header has to be
			// set before this point.
			requestStream = new DataOutputStream(
					plainConnection.getOutputStream());

			requestStream.write(requestBody, 0, requestBodyLength);

			requestStream.flush();

			requestBody = null;

			// The cancel flag is read after the body has been sent. If it is set, the reply is not
			// read and control goes to checkResponseCode, which does not throw when cancelled, so
			// the empty Vector is returned.
			boolean exitSession = EASSync.syncCancelled;

			if ((plainConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					&& (!exitSession)) {
				if (responseStream != null) {
					responseStream.close();
					responseStream = null;
				}

				// Version needs only the versions header; when the header is missing, "2.5" is
				// returned.
				if (Command.equals("Version")) {
					String protocolHeader = plainConnection.getHeaderField("ms-asprotocolversions");
					vResponse.add(protocolHeader == null ? "2.5" : protocolHeader);
				} else {
					if (responseStream == null) {
						responseStream = new DataInputStream(
								plainConnection.getInputStream());
					}
					
					// The reply to a mail command comes from a single read call into a 1024-byte
					// buffer, and the whole buffer is turned into a String.
					if(is_WbxmlCommand){
						byte[] sendmail_response = new byte[1024];

						responseStream.read(sendmail_response);
						String sendmailResp = new String(sendmail_response);
						String sendmailMessage = "sendmail RESP: " + sendmailResp;
						vResponse.add(sendmailResp);
					}
					else if ((Command.equals("GetAttachment"))) {
						account_settings.getProtocolVersion();

						// The attachment is streamed from responseStream, which was opened just
						// above.
						vResponse = sendAttachment(FileReference,
								PartId, fileName);

					} else {
						vResponse = readWbxmlResponse(Command);
					}
				}
			} else {
				// For a non-200 status, checkResponseCode closes the streams and throws an
				// EasException that matches the code.
				retryCount = retryCount + 1;
				retryCount = 0;
				checkResponseCode(plainConnection.getResponseCode());
			}
		} catch (ClientProtocolException clientProtocolException) {
			throw new EasException(clientProtocolException.getMessage());
		}catch (SocketTimeoutException socketTimeoutException) {
			socketTimeoutException.printStackTrace();
			closeStreams();
			
			throw new EasException("No response from server, try again later");			
		} catch (IOException ioException) {
			ioException.printStackTrace();
			
			throw new EasException("Could not connect to server: "+ioException.getMessage());
		} catch (OutOfMemoryError outofmemoryException) {
			outofmemoryException.printStackTrace();
			closeStreams();
		}finally {
			closeStreams();
			SyncSchedules.releaseCipher();
		}
		return vResponse;
	}

	/**
	 * Scratch value for readWbxmlResponse; it is reset to null after each byte.
	 */
	String hexByte = "";

	// The first four bytes of the response are skipped; every further byte
	// is collected as a two-digit hex string.
	private synchronized Vector readWbxmlResponse(String Command)
			throws EasException {
		// Reads the stream until end of file before decoding, so the whole body is held in memory
		// as hex strings. Any failure, including OutOfMemoryError, is rethrown as an EasException
		// carrying the original message.
		Vector data = new Vector();

		int c;
		int count = 0;
		try {
			while ((c = responseStream.read()) != -1) {

				count = count + 1;
				if (count > 4) {

					hexByte = Integer.toHexString(c).trim();

					// Single-digit values get a leading zero: the byte 0x0A gives "a" from
					// toHexString, which becomes "0a".
					if (hexByte.length() < 2) {
						hexByte = "0" + hexByte;
					}
					data.addElement(hexByte);
				}
				hexByte = null;
			}

			return WbxmlDecoder.getInstance().decode(data, Command);
		} catch (OutOfMemoryError outofmemoryException) {
			throw new EasException(outofmemoryException.getMessage());
		} catch (Exception exception) {
			throw new EasException(exception.getMessage());
		}
	}

	/**
	 * Returns a one-element Vector holding "Success" or "Fail". When the sync was cancelled,
	 * nothing is written and the result is "Fail".
	 */
	private synchronized Vector sendAttachment(String FileReference,
			int PartId, String fileName) throws EasException {
		Vector vresponse = new Vector();

		boolean isSaved = false;

		try {
			boolean exitSession = EASSync.syncCancelled;
			if (!exitSession) {
				isSaved = EmailUtil.saveAttachment(fileName, responseStream,
						FileReference, PartId);
			}
			if (isSaved) {
				vresponse.addElement("Success");
			} else {
				vresponse.addElement("Fail");
			}
		} catch (IOException e) {
			throw new EasException("IOException when writing to a File");
		} catch (Resources.NotFoundException e1) {
			throw new EasException("File Not Found");
		} catch (Exception exception) {
			throw new EasException(exception.getMessage());
		}
		return vresponse;
	}

	/**
	 * Closes the streams first, then converts the status code into an EasException. When the sync
	 * has been cancelled, it returns without throwing and the caller returns whatever result it
	 * has at that point.
	 */
	private void checkResponseCode(final int iResponseCode)
			throws EasException {
		
		String responseMessage = "@@@@@@@@@@@@@iResponseCode: " + iResponseCode;
		closeStreams();

		boolean exitSession = EASSync.syncCancelled;
		if (!exitSession) {
			switch (iResponseCode) {
			case HttpURLConnection.HTTP_MOVED_TEMP:
				throw new EasException("Moved temporarily");

			case HttpURLConnection.HTTP_BAD_REQUEST:
				throw new EasException("Invalid request");
				
			// 411 has no statement of its own and falls through to 449, so both report that
			// provisioning is required.
			case 411:
				
			case 449:
				throw new EasException("Device Provisioning required");
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				throw new EasException(
						"Authorization failure, Invalid Credentials");
			case HttpURLConnection.HTTP_FORBIDDEN:
				throw new EasException("Synchronization not enabled");

			case HttpURLConnection.HTTP_NOT_FOUND:
				throw new EasException("URI not found");

			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				throw new EasException("Unexpected error");

			case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
				throw new EasException(
						"Unable to authenticate the user, please check account settings");

			case HttpURLConnection.HTTP_BAD_GATEWAY:
				throw new EasException("Proxy Error");

			case HttpURLConnection.HTTP_UNAVAILABLE:
				throw new EasException("Service Unavailable");
				
			case 507:
				throw new EasException("The user's mailbox is full");

			// HttpURLConnection.getResponseCode returns -1 when the reply is not a valid HTTP
			// response.
			case -1:
				throw new EasException(
						"No response from server, try again later");

			// Every other code lands here, including 2xx codes other than 200: a 204 gives
			// "Error:204".
			default:
				throw new EasException("Error:" + iResponseCode);
			}
		}
	}

	/**
	 * Works like sendHttp over HTTPS, with three differences: an optional custom TLS setup, a
	 * GetAttachment body layout that depends on the protocol version, and wider error wrapping.
	 * The result stays null unless the status is 200 and the sync was not cancelled, so after a
	 * cancellation callers get null here, where sendHttp gives an empty Vector.
	 */
	private synchronized Vector sendHttps(AccountSettings account_settings,
			String buildUrl, Vector vData, String Command) throws EasException {

		Vector vResponse = null;

		requestCount++;

		responseCache = null;

		String str = "";
		String FileReference = "";
		String fileName = "";
		byte alc;
		byte s;
		requestBodyLength = vData.size();

		String buildUrlMessage = "@------buildUrl-----@@ " + buildUrl;

		String serverTypeMessage = "in openHttpsConnection account.getServerType(): "
				+ account_settings.getProtocolVersion();
		try {
			// Unlike sendHttp, a failure to set up the cipher here ends in the generic catch and
			// is thrown as an EasException.
			SyncSchedules.initCipher();
			boolean is_WbxmlCommand = false;
			if ((buildUrl.indexOf("Cmd=SendMail") != -1)
					|| (buildUrl.indexOf("Cmd=SmartForward") != -1)
					|| (buildUrl.indexOf("Cmd=SmartReply") != -1)) {

				is_WbxmlCommand = true;
			}

			String UserPWD = SyncSchedules
					.decryptText(account_settings.getPassword());
			final String sAuth = account_settings.getDomain().trim()
					.length() > 0 ? new StringBuilder(account_settings.getDomain())
					.append("\\").append(account_settings.getUsername())
					.append(":").append(UserPWD).toString()
					: new StringBuilder(account_settings.getUsername()).append(":")
							.append(UserPWD).toString();

			String authMessage = "sAuth: " + sAuth + account_settings.getPassword();

			int PartId = 0;

			final URL url = new URL(buildUrl);

			final String _infoMessage = "account.getIgnoreSSL(): "
					+ account_settings.isIgnoreSsl();
			// With isIgnoreSsl equal to 1, the connection gets a TLS context built around
			// CertTrustManager and a strict hostname verifier.
			if (account_settings.isIgnoreSsl() == 1) {
				sslConnection = (HttpsURLConnection) url.openConnection();
				try {
					SSLContext ctx = SSLContext.getInstance("TLS");
					ctx.init(null,
							new TrustManager[] { new CertTrustManager(this) },
							new SecureRandom());
					sslConnection
							.setSSLSocketFactory(ctx.getSocketFactory());
					sslConnection
							.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
					// setDefaultHostnameVerifier is static, so it also applies to every
					// HttpsURLConnection the process opens later.
					HttpsURLConnection
							.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				} catch (NoSuchAlgorithmException nse1) {
				} catch (KeyManagementException kme1) {
				}
			} else
				sslConnection = (HttpsURLConnection) url.openConnection();
			if (!Command.trim().equals("Ping")) {
				if (is_WbxmlCommand) {
					sslConnection.setConnectTimeout(timeoutMillis);
					sslConnection.setReadTimeout(timeoutMillis);
				} else {
					sslConnection.setConnectTimeout(60 * 1000);
					sslConnection.setReadTimeout(60 * 1000);
				}
			}
			sslConnection.setDoInput(true);
			sslConnection.setDoOutput(true);
			sslConnection.setRequestMethod("POST");

			sslConnection.setRequestProperty("Authorization", "Basic "
					+ buildAuthToken(account_settings));

			sslConnection.setRequestProperty("MS-ASProtocolVersion",
					account_settings.getProtocolVersion());

			sslConnection.setRequestProperty("User-Agent", " Acme-"
					+ Build.DEVICE
					+ "-" + Build.ID + "-" + Build.MODEL);

			if ((account_settings.getPolicyKey().length() > 0)
					&& (!Command.equals("Ping"))) {
				final String msg = "@@@@@@@@@@ account.getPolicy(): "
						+ account_settings.getPolicyKey();

				sslConnection.setRequestProperty("X-MS-PolicyKey",
						account_settings.getPolicyKey());
			}

			if (requestBody != null) {
				requestBody = null;
			}
			if (!is_WbxmlCommand) {
				// For protocol versions other than "2.5", the reference goes in a FileName header
				// and only the last two elements are dropped, so 10 elements give an 8-byte body.
				// For "2.5", fileName comes from index size-3 and four elements are dropped, so
				// the body is 6 bytes.
				if (Command.equalsIgnoreCase("GetAttachment")) {

					sslConnection.setRequestProperty("Accept-Language",
							"en-us");

					FileReference = (String) vData
							.get(requestBodyLength - 2);
					PartId = Integer.parseInt(
							((String) vData.get(requestBodyLength - 2))
									.toString());
					if (!(account_settings.getProtocolVersion().equals("2.5"))) {
						sslConnection.setRequestProperty("Content-Type",
								"application/vnd.ms-sync.wbxml");
						sslConnection.setRequestProperty("FileName",
								FileReference);

						requestBodyLength = requestBodyLength - 2;
						sslConnection.setRequestProperty("Content-Length", ""
								+ requestBodyLength);
					} else {
						fileName = (String) vData.get(requestBodyLength - 3);

						requestBodyLength = requestBodyLength - 4;
						sslConnection.setRequestProperty("Content-Length", ""
								+ requestBodyLength);

					}

					requestBody = new byte[requestBodyLength];
					for (int i = 0; i < requestBodyLength; i++) {
						try {
							alc = Byte.parseByte(((String) vData
									.elementAt(i)).toString());
						} catch (Exception ex) {
							s = " ".getBytes()[0];
							alc = s;
						}
						requestBody[i] = alc;
					}
				} else {

					sslConnection.setRequestProperty("Content-Type",
							"application/vnd.ms-sync.wbxml");
					sslConnection.setRequestProperty("Content-Length",
							"" + requestBodyLength);

					requestBody = new byte[requestBodyLength];
					for (int i = 0; i < requestBodyLength; i++) {
						try {
							alc = Byte.parseByte(((String) vData
									.elementAt(i)).toString());
						} catch (Exception ex) {
							s = " ".getBytes()[0];
							alc = s;
						}
						requestBody[i] = alc;
					}

				}
			} else {

				// As in sendHttp, the first element is sent as the message text, measured in
				// default-charset bytes.
				str = (String) vData.get(0);

				requestBodyLength = str.getBytes().length;
				requestBody = new byte[requestBodyLength];
				requestBody = str.getBytes();
				sslConnection.setRequestProperty("Content-Type",
						"message/rfc822");
				sslConnection.setRequestProperty("Content-Length",
						"" + requestBodyLength);
			}
			if (requestStream != null) {
				try {
					requestStream.close();
				} catch (Exception ex) {
				}
				requestStream = null;
			}

			requestStream = new DataOutputStream(
					sslConnection.getOutputStream());

			requestStream.write(requestBody);
			requestStream.flush();

			requestBody = null;

			boolean exitSession = EASSync.syncCancelled;

			String responseCodeMessage = " getResponseCode  @@@: "
					+ sslConnection.getResponseCode();

			if ((sslConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					&& (!exitSession)) {
				// The result Vector is created only on this success path.
				vResponse = new Vector();
				if (responseStream != null) {
					responseStream.close();
					responseStream = null;
				}

				if (Command.equals("Version")) {
					String protocolHeader = sslConnection.getHeaderField("ms-asprotocolversions");
					vResponse.add(protocolHeader == null ? "2.5" : protocolHeader);
				} else {
					if (responseStream == null) {
						responseStream = new DataInputStream(
								sslConnection.getInputStream());
					}
					
					if(is_WbxmlCommand){
						byte[] sendmail_response = new byte[1024];

						responseStream.read(sendmail_response);
						String sendmailResp = new String(sendmail_response);
						String sendmailMessage = "sendmail RESP: " + sendmailResp;
						vResponse.add(sendmailResp);
					}
					else if ((Command.equals("GetAttachment"))) {
						account_settings.getProtocolVersion();

						vResponse = sendAttachment(FileReference,
								PartId, fileName);

					} else {
						vResponse = readWbxmlResponse(Command);
					}
				}
			} else {
				retryCount = retryCount + 1;
				retryCount = 0;
				checkResponseCode(sslConnection.getResponseCode());
			}
		} catch (ClientProtocolException clientProtocolException) {
			throw new EasException(clientProtocolException.getMessage());
		}catch (SocketTimeoutException socketTimeoutException) {
			closeStreams();
			throw new EasException("No response from server, try again later");
			
		} catch (IOException ioException) {
			ioException.printStackTrace();
			closeStreams();
			throw new EasException("Could not connect to server: "+ioException.getMessage());
			
		} catch (OutOfMemoryError outofmemoryException) {
			closeStreams();
			throw new EasException(outofmemoryException.getMessage());
		}  catch (StackOverflowError stackOverFlowException) {
			closeStreams();
			throw new EasException(stackOverFlowException.getMessage());
		} catch (Exception exception) {
			exception.printStackTrace();
			closeStreams();
			throw new EasException(exception.getMessage());
		}finally {
			closeStreams();
			SyncSchedules.releaseCipher();
			
		}
		return vResponse;
	}

	public static void reset() {
	}

	/**
	 * Sends GetAttachment through Apache HttpClient and streams the reply into sendAttachment. The
	 * network check runs before the cipher is set up, so the method can throw without ever
	 * touching the cipher. An empty Vector is returned when the reply has no entity.
	 */
	private synchronized Vector sendViaApacheClient(
			AccountSettings account_settings, String buildUrl, Vector vData,
			String Command) throws EasException {

		Vector vresponse = new Vector();

		requestCount++;

		responseCache = null;
		requestBodyLength = vData.size();

		String serverTypeMessage = "in openHttpConnection account.getServerType(): "
				+ account_settings.getProtocolVersion();
		if (!EASController.isNetworkAvailable()) {
			throw new EasException("Network not available, Try again later");
		}

		try {
			try {
				SyncSchedules.initCipher();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 1 * 60 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 1 * 60 * 1000);	
			HttpClient httpclient;

			String ignoreSslMessage = "account.getIgnoreSSL() "
					+ account_settings.isIgnoreSsl();
			// With isIgnoreSsl equal to 1, the client comes from createTrustingClient; otherwise a
			// default client is used. Either way, the 60-second connect and read timeouts are set
			// on the client's own parameters.
			if (account_settings.isIgnoreSsl() == 1) {
				httpclient = createTrustingClient();
			} else
				httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 1 * 60 * 1000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 1 * 60 * 1000);

			HttpPost httppost = new HttpPost(buildUrl);
			String UserPWD = SyncSchedules
					.decryptText(account_settings.getPassword());
			String sAuth = account_settings.getDomain().trim().length() > 0 ? new StringBuilder(
					account_settings.getDomain()).append("\\")
					.append(account_settings.getUsername()).append(":")
					.append(UserPWD).toString()
					: new StringBuilder(account_settings.getUsername()).append(":")
							.append(UserPWD).toString();

			httppost.setHeader("Authorization", "Basic "
					+ buildAuthToken(account_settings));
			httppost.setHeader("MS-ASProtocolVersion",
					account_settings.getProtocolVersion());
			httppost.setHeader("User-Agent", " Acme-"
					+ Build.DEVICE + "-" + Build.ID
					+ "-" + Build.MODEL);
			if ((account_settings.getPolicyKey().length() > 0)
					&& (!Command.equals("Ping")))
				httppost.setHeader("X-MS-PolicyKey",
						account_settings.getPolicyKey());
			if (requestBody != null) {
				requestBody = null;
			}

			// Expected vData layout: fileName at index 1, fileReference at index 3 and the part id
			// at index size-2, with the body made of the first size-4 elements. With 10 elements,
			// bytes come from indexes 0 to 5, each parsed in the same way as in sendHttp.
			httppost.setHeader("Accept-Language", "en-us");
			String fileName = (String) vData.get(1);
			byte alc;
			byte s;
			int partId = Integer.parseInt(
					((String) vData.get(requestBodyLength - 2)).toString());
			String fileReference = (String) vData.get(3);

			requestBodyLength = requestBodyLength - 4;
			requestBody = new byte[requestBodyLength];
			for (int i = 0; i < requestBodyLength; i++) {
				try {
					alc = Byte.parseByte(((String) vData.elementAt(i))
							.toString());
				} catch (Exception ex) {
					s = " ".getBytes()[0];
					alc = s;
				}
				requestBody[i] = alc;
			}

			// The entity is given an explicit length, so the client sends it with a Content-Length
			// instead of chunked encoding.
			requestBodyStream = new ByteArrayInputStream(requestBody);

			InputStreamEntity reqEntity = new InputStreamEntity(
					requestBodyStream, requestBodyLength);
			httppost.setEntity(reqEntity);

			HttpResponse response = httpclient.execute(httppost);

			final String infoMessage = "response.getStatusLine().getStatusCode(): "
					+ response.getStatusLine().getStatusCode();

			// The reply is read only on a 200 status with no cancellation. Otherwise
			// checkResponseCode throws, or returns silently when the sync was cancelled, leaving
			// the Vector empty.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK
					&& (!EASSync.syncCancelled)) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					try {
						responseStream = new DataInputStream(
								resEntity.getContent());

						account_settings.getProtocolVersion();

						vresponse = sendAttachment(fileName, partId,
								fileReference);

					} catch (IOException ex) {
						throw ex;
					} catch (RuntimeException ex) {
						// A runtime failure aborts the POST before it is rethrown, so the
						// half-read connection is dropped. The finally block then closes both
						// streams on every path.
						httppost.abort();
						throw ex;
					} finally {
						responseStream.close();
						requestBodyStream.close();
					}
				}
			} else {
				checkResponseCode(response.getStatusLine().getStatusCode());
			}

			// The connection manager is shut down only on paths that complete without an
			// exception.
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new EasException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new EasException("No response from server, try again later");
		}
		SyncSchedules.releaseCipher();
		
		return vresponse;
	}

	/**
	 * Each resource is closed in its own try block so that one failure does not stop the rest. The
	 * fields are set to null, so calling this again, as the catch and finally blocks do, does
	 * nothing further.
	 */
	private synchronized void closeStreams() {
		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (Exception ex) {
			} finally {
				responseStream = null;
			}
		}
		if (requestStream != null) {
			try {
				requestStream.flush();
				requestStream.close();
				requestStream = null;
			} catch (Exception ex) {
			}
		}
		if (plainConnection!= null) {
			try {
				plainConnection.disconnect();
			} catch (Exception ex) {
			}
			plainConnection = null;
		}
		if (sslConnection != null) {
			try {
				sslConnection.disconnect();
			} catch (Exception ex) {
			}
			sslConnection = null;
		}	
		
	}

	static final HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();

	/**
	 * Builds an HttpClient whose https scheme on port 443 uses TrustingSocketFactory over an empty
	 * key store, which load(null, null) initialises. The http scheme on port 80 uses the plain
	 * socket factory, and the client uses HTTP/1.1, UTF-8 and a thread-safe connection manager. If
	 * any step throws, a default DefaultHttpClient is returned instead.
	 */
	private HttpClient createTrustingClient() {
		HttpClient client = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = new TrustingSocketFactory(this, trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			e.printStackTrace();
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * Sends the purchase details to a fixed license-check address and returns the reply body, or
	 * null when there is no network. The same query string goes both in the URL and in the written
	 * body; writing a body makes HttpURLConnection send the request as POST. The reply's lines are
	 * joined without separators.
	 */
	public final synchronized String checkDevicePurchase(String MobileNum,
			String PhnNo, String CarrierName, short productOrderID) throws EasException {
		if (!EASController.isNetworkAvailable()) {
			return null;
		}
		String response = null;

		try {

			StringBuffer buff = new StringBuffer();
			buff.append("UserID=");
			buff.append(MobileNum);
			buff.append("&DeviceID=");
			// The mobile number is sent as both UserID and DeviceID.
			buff.append(MobileNum);
			buff.append("&PhoneNumber=");
			buff.append(PhnNo);
			buff.append("&PLATFORM=Android");
			buff.append("&Model=");
			buff.append(Build.MODEL);
			buff.append("&CarrierName=");
			buff.append(CarrierName);

			buff.append("&PurchaseStatus=");
			// -1 means there is no order id, and in that case PurchaseStatus is sent empty.
			if (productOrderID != -1) {
				buff.append(productOrderID);
			} else {
				buff.append("");
			}

			buff.append("&OrderID=");
			if (SyncSchedules.lastError == null) {
				buff.append("");
			} else {
				buff.append(SyncSchedules.lastError);
			}

			String purchaseCheckMessage = "devicePurchaseCheck " + buff.toString();

			HttpURLConnection connection = (HttpURLConnection) new URL(
					"http://wireless.samplecorp.example/WIRELESS/AndroidAcmesyncLicenseCheck?"
							+ buff.toString()).openConnection();

			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Xpherix-User-Agent",
					"BREW ACMESYNC 2.0.0 1.0.0 VX9900");

			OutputStreamWriter outputStream = new OutputStreamWriter(
					connection.getOutputStream());

			// A failure while writing the body is ignored, and the reply is still read.
			try {
				outputStream.write(buff.toString());
				outputStream.flush();
			} catch (Exception e) {
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			StringBuffer sb = new StringBuffer();

			String line;

			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			response = sb.toString();
			try {
				in.close();
				outputStream.close();
				connection.disconnect();
			} catch (Exception e) {
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new EasException("SocketTimeoutException");
		} catch (IOException e) {
			e.printStackTrace();
			throw new EasException("IOException");
		} catch (Exception e) {
			e.printStackTrace();
			throw new EasException(e.toString());
		}
		return response;
	}

	/**
	 * Sends an OPTIONS request and returns a Vector whose first element is the first
	 * MS-ASProtocolVersions header value. A missing header throws an EasException. A non-200
	 * status throws through checkResponseCode, unless the sync was cancelled, in which case the
	 * element is "".
	 */
	public final Vector fetchProtocolVersion(AccountSettings account_settings,
			String command) throws EasException {
		Vector response = new Vector();
		requestCount++;

		StringBuffer buf = new StringBuffer();
		if (!EASController.isNetworkAvailable()) {
			throw new EasException("Network not available, Try again later");
		}

		String szProtocolVersion = "";
		try {
			try {
				SyncSchedules.initCipher();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A getSsl value of 0 selects http and any other value selects https, but only a value
			// of exactly 1 adds the port and the default.eas path.
			if (account_settings.getSsl() == 0) {
				buf.append("http://");
			} else {
				buf.append("https://");
			}
			buf.append(account_settings.getServerName());

			if (account_settings.getSsl() == 1) {
				buf.append(":" + 443);
				buf.append("/Microsoft-Server-ActiveSync");
				buf.append("/default.eas");
			} else
				buf.append("/Microsoft-Server-ActiveSync");

			buf.append("?");

			buf.append("Cmd=");
			// The command is put into the URL as given, and only the user name is URL-encoded.
			buf.append(command).append('&');
			buf.append("User=").append(
					SyncSchedules.urlEncode(account_settings.getUsername()))
					.append('&');
			buf.append("DeviceId=");
			buf.append(EASController.deviceId).append(
					'&');
			buf.append("DeviceType=");
			buf.append("Android");
			String infoMessage = "buildUrl: " + buf.toString();

			String UserPWD = SyncSchedules
					.decryptText(account_settings.getPassword());
			HttpClient httpclient;

			String ignoreSslMessage = "account.getIgnoreSSL() "
					+ account_settings.isIgnoreSsl();
			if (account_settings.isIgnoreSsl() == 1) {
				httpclient = createTrustingClient();
			} else
				httpclient = new DefaultHttpClient();
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 60 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 60 * 1000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 60 * 1000);
			// HttpOptions parses the URL, so a server name that does not form a valid URI throws
			// the IllegalArgumentException caught below.
			HttpOptions httpoptions = new HttpOptions(buf.toString());
			httpoptions.setHeader("Authorization", "Basic "
					+ buildAuthToken(account_settings));
			httpoptions.setHeader("User-Agent", " Acme-"
					+ Build.DEVICE + "-" + Build.ID
					+ "-" + Build.MODEL);
			HttpResponse resp = httpclient.execute(httpoptions);
			final String methodsMsg = "response.getStatusLine().getStatusCode() "
					+ resp.getStatusLine().getStatusCode();

			final String headersMessage = " response.getHeaders(EASConstants.EAS_Version_Key) "
					+ resp.getHeaders("MS-ASProtocolVersions");
			if (resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				
				if (resp.getHeaders("MS-ASProtocolVersions").length > 0) {
					szProtocolVersion = resp.getHeaders("MS-ASProtocolVersions")[0].getValue();
				} else {

				throw new EasException("Client does not support the protocol version");
				}
			} else {
				checkResponseCode(resp.getStatusLine().getStatusCode());
			}
			
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			throw new EasException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new EasException(e.getMessage());
		} catch (SSLException e) {
			e.printStackTrace();
			throw new EasException(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			// The retry is recursive and is capped by the shared requestCount, so earlier sends on
			// this instance leave fewer retries. A retry that succeeds returns [version], and the
			// "" added below then gives [version, ""], so callers should read element 0.
			if (requestCount >= 4) {
				
				throw new EasException("Unable to connect please check your account details or try again later");
			}
			if (!EASSync.syncCancelled)
				response = fetchProtocolVersion(account_settings, command); // Retry
		}
		response.add(szProtocolVersion);
		SyncSchedules.releaseCipher();
		return response;
	}

	/**
	 * Builds the command URL, then dispatches on the command and the SSL setting. Version is sent
	 * as a FolderSync request, but the senders treat it as Version and return the versions header.
	 * Because Version first sets the account's protocol version to "2.5", a Version request always
	 * uses the plain endpoint path.
	 */
	protected synchronized final Vector sendCommand(
			AccountSettings account_settings, String Command, Vector vSyncData) throws EasException {
		Vector vResponse = new Vector();

		if (Command.equals("Version")) {
			account_settings.setProtocolVersion("2.5");
		}

		if (urlBuilder != null) {
			urlBuilder = null;
		}
		if (requestUrl != null) {
			requestUrl = null;
		}

		urlBuilder = new StringBuffer();
		if (account_settings.getSsl() == 0) {
			urlBuilder.append("http://");
		} else {
			urlBuilder.append("https://");
		}

		urlBuilder.append(account_settings.getServerName());
		// For mail and attachment commands, SSL with a protocol version other than "2.5" selects
		// ":443/.../default.eas". For the other commands, that path also requires a non-blank
		// domain.
		if ((Command.equals("SendMail"))
				|| (Command.equals("SmartForward"))
				|| (Command.equals("SmartReply"))
				|| (Command.equals("GetAttachment"))) {
			if ((account_settings.getSsl() == 1)
					&& (!account_settings.getProtocolVersion().equals("2.5"))) {
				urlBuilder.append(":" + 443);
				urlBuilder.append("/Microsoft-Server-ActiveSync");
				urlBuilder.append("/default.eas");
			} else {
				urlBuilder.append("/Microsoft-Server-ActiveSync");
			}
			urlBuilder.append("?Cmd=");

		} else {
			if (account_settings.getSsl() == 1) {
				if ((account_settings.getDomain().trim().length() > 0)
						&& (!account_settings.getProtocolVersion().equals("2.5"))) {
					urlBuilder.append(":" + 443);
					urlBuilder.append("/Microsoft-Server-ActiveSync");
					urlBuilder.append("/default.eas");
				} else {
					urlBuilder.append("/Microsoft-Server-ActiveSync");
				}
			} else {
				urlBuilder.append("/Microsoft-Server-ActiveSync");
			}

			urlBuilder.append("?");
			urlBuilder.append("Cmd=");
		}
		if (Command.equals("Version")) {
			urlBuilder.append("FolderSync");
		} else {
			urlBuilder.append(Command);
		}

		urlBuilder.append('&');
		urlBuilder.append("User=");
		urlBuilder.append(SyncSchedules.urlEncode(account_settings
				.getUsername()));

		urlBuilder.append('&');
		urlBuilder.append("DeviceId=");
		urlBuilder.append(EASController.deviceId);

		urlBuilder.append('&');
		urlBuilder.append("DeviceType=");
		urlBuilder.append("Android");

		// For SmartForward and SmartReply, element 1 is appended to the URL as it is, so it must
		// bring its own separator.
		if ((!Command.equals("SendMail"))) {
			if ((Command.equals("SmartForward"))
					|| (Command.equals("SmartReply"))) {

				urlBuilder.append((String) vSyncData.get(1));

			}
		}

		if ((Command.equals("SendMail"))
				|| (Command.equals("SmartForward"))
				|| (Command.equals("SmartReply"))) {

			// The message is saved to Sent when vSyncData has one element, or when element 2 is
			// "1": [msg, x, "0"] does not request SaveInSent. A Vector of exactly two elements
			// fails with an index error here.
			if (vSyncData.size() == 1) {
				urlBuilder.append("&SaveInSent=T");
			} else if (((String) vSyncData.get(2)).equals("1")) {
				urlBuilder.append("&SaveInSent=T");
			}
		}
		requestUrl = urlBuilder.toString();
		if (Command.equals("GetAttachment")) {

			// The attachment name from element 0 is appended without URL encoding.
			urlBuilder.append("&AttachmentName=" + (String) vSyncData.get(0));
			requestUrl = urlBuilder.toString();

			String urlMessage = "buildUrl: " + requestUrl;
			// GetAttachment always goes through the Apache client, whatever the SSL setting.
			vResponse = sendViaApacheClient(account_settings, urlBuilder
					.toString(), vSyncData, Command);

		} else {

			// A getSsl value of 0 selects sendHttp, and any other value selects sendHttps.
			if (account_settings.getSsl() == 0) {

				vResponse = sendHttp(account_settings,
						urlBuilder.toString(), vSyncData, Command);
			} else {
				vResponse = sendHttps(account_settings,
						urlBuilder.toString(), vSyncData, Command);
			}
		}
		// The URL fields are cleared only when the send returns normally; the next call resets
		// them anyway.
		urlBuilder = null;
		requestUrl = null;
		return vResponse;
	}

	/**
	 * The flag is set without taking the lock. notify must hold the monitor, and because the send
	 * methods are synchronized, the notify waits until any send already running on this instance
	 * has returned.
	 */
	public final void cancel() {
		cancelled = true;

		synchronized (this) {
			notify();
		}
	}

	/**
	 * Reports device details to a fixed address and ignores the outcome: with no network it
	 * returns at once, the reply is read and thrown away, and every exception is swallowed. No
	 * timeouts are set, so the HttpURLConnection defaults apply. CARRIER is always sent empty.
	 */
	public final synchronized void reportDeviceDetails(String mobileNo,
			String meid, String server, String userEmail) {
		if (!EASController.isNetworkAvailable()) {
			return;
		}
		try {
			StringBuffer buff = new StringBuffer();
			buff.append("MDN=");
			buff.append(mobileNo);
			buff.append("&VERSION_NUMBER=");
			buff.append(meid);
			buff.append("&DEVICE_NAME=");
			buff.append(Build.DEVICE);

			buff.append("&PLATFORM=Android");
			buff.append("&SERVER_ADDRESS=");
			buff.append(server);
			buff.append("&USER_NAME=");
			buff.append(userEmail);

			buff.append("&CARRIER=");

			buff.append("&CLASSID=0x0010152bd");
			buff.append("&Update=0");

			HttpURLConnection connection = (HttpURLConnection) new URL(
					"http://wireless.samplecorp.example/WIRELESS/DeviceDetails?"
							+ buff.toString()).openConnection();

			connection.setDoOutput(true);
			connection.setRequestProperty("Xpherix-User-Agent",
					"BREW ACMESYNC 2.0.0 1.0.0 VX9900");

			OutputStreamWriter outputStream = new OutputStreamWriter(
					connection.getOutputStream());
			outputStream.write(buff.toString());
			outputStream.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			StringBuffer sb = new StringBuffer();

			String line;

			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			sb.toString();
			in.close();
			outputStream.close();
			connection.disconnect();

		} catch (IOException e) {
		} catch (Exception e) {

		}
	}

}
