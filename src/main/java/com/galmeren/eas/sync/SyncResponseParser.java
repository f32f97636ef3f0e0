/*
 * Turns flat response vectors, in which a tag token is followed by its value token, into TaskData
 * beans and database changes. The static helpers each read one vector and return their result:
 * search results, out-of-office settings, MIME and partial bodies, folder sync keys, and meeting
 * responses that become stored calendar events. parseSyncResponse runs on the shared instance and
 * uses its fields as scratch state for the item being parsed. It is synchronized, and its finally
 * block sets those fields back to null. The static processedCount rises by one for each added item
 * the sync parse stores.
 */
package com.galmeren.eas.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.AccountSettings;
import com.galmeren.eas.calendar.AccountCache;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.EasTimeZoneHelper;
import com.galmeren.eas.database.CalendarDb;
import com.galmeren.eas.database.EmailDao;
import com.galmeren.eas.database.SyncKeyDao;
import com.galmeren.eas.sync3.FolderSync;
import com.galmeren.eas.sync3.SyncState;
import com.galmeren.eas.provider.GappAttachmentProvider;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.prefs.SyncSchedules;
import com.galmeren.eas.service.PingService;
import com.galmeren.gapp.ui.activity.EASSync;
import com.galmeren.gapp.ui.activity.email.EmailUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

public final class SyncResponseParser {
	/**
	 * Created on the first getInstance call and then reused, so all sync parses share one set of
	 * scratch fields.
	 */
	private static SyncResponseParser instance = null;
    /**
     * Scratch values for the item being parsed. parseSyncResponse resets some of them at the start
     * of each added item and sets all of them to null when it finishes, so they are null between
     * calls.
     */
    String mailId = "";
    String folderName = "";
    String sender = "";
    String recipients = "";
    String ccList = "";
    String bccList = "";
    String readStatus = "";
    String flagStatus = "";
    String importance = "";
    String subjectText = "";
    /**
     * Rebuilt for each attachment list in parseSyncResponse and then copied into the bean as a
     * string.
     */
    StringBuffer attachmentBuffer = null;
    String bodyText = "";
    String timeStamp = "";
    String location = "";
    String organizer = "";
    String category = "";
    String duration = "";
    String startTime = "";
    String endTime = "";
    String reminderTime = "";
    String allDay = "";
    String recurrence = "";
    String timeZone = "";
    String uid = "";
    String meetingId = "";
    String responseStatus = "";
    String serverId = "";
    StringBuffer htmlBuffer = null;
    /**
     * Token at the outer loop position in parseSyncResponse, used to pick add, delete or change
     * handling.
     */
    String currentTag = null;
    /**
     * Parallel arrays of column names and values handed to updateInTransaction. Index 0 of one
     * array pairs with index 0 of the other.
     */
    String[] columnNames = null;
    String[] columnValues = null;
    /**
     * These four markers are chosen by protocol version at the start of parseSyncResponse and
     * compared against by the attachment and body handling. They are null outside a call.
     */
    String bodyEndMarker = null;
    String attachEndMarker = null;
    String bodyTagMarker = null;
    String itemEndMarker = null;
    /**
     * Bean being filled for the current added item. It is set to null once the item has been
     * stored.
     */
    TaskData currentEmail = null;
    /**
     * A short counter that is never reset here. After 32767 increments it wraps to a negative
     * value.
     */
    public static short processedCount = 0;
    
	public static SyncResponseParser getInstance() {
		if (instance == null) {
			instance = new SyncResponseParser();
		}
		return instance;
	}
	
	/**
	 * Returns null unless two marker tokens are found past position 0, the tokens after them
	 * match, and the last token differs from the marker. The second indexOf starts after the first
	 * hit, so the two markers must be distinct occurrences.
	 */
	public static TaskData[] parseEmailBeans(Vector emailVector){
		TaskData[] emailBean = null;
		if (emailVector.size() > 0) {
			int fetchIndex = emailVector.indexOf("");
			int multiFetchIndex = emailVector.indexOf("", fetchIndex+1);
			if (fetchIndex > 0 && multiFetchIndex > 0) {
				String fetchResp = emailVector.elementAt(fetchIndex+1).toString();
				String multiFetchResp = emailVector.elementAt(multiFetchIndex+1).toString();
				if (fetchResp.equals("") 
					&& multiFetchResp.equals("")
					&& !emailVector.lastElement().equals("")) {
					emailBean = parseSearchResults(emailVector);
				}
			} 
		}
		String debug = "emailBean: "+emailBean;
		return emailBean;
	}
	
	/**
	 * Reads the range token, splits it into start and end, and sizes the array as end - start + 1.
	 * For example, 0 and 9 give 10 slots. Each record tag starts a new bean, and each field tag
	 * sets the field from the token after it. Any exception ends parsing and returns the array as
	 * filled so far, so slots past the last record stay null.
	 */
	private static TaskData[] parseSearchResults(Vector responseData){
		int offset = responseData.indexOf("");
		String tmp = responseData.elementAt(offset+1).toString();
		tmp = tmp.trim();
		String[] arr = tmp.split("");
		short start = Short.parseShort(arr[0]);
		short end = Short.parseShort(arr[1]);
		int range = (end - start) + 1;
		tmp = responseData.elementAt(responseData.indexOf("")+1).toString();
		tmp = tmp.trim();
		int totalCount = Integer.parseInt(tmp);
		String debug = "parseSearchResults: "+totalCount;
		TaskData[] result = new TaskData[range];
		// counter starts at -1 so the first record tag moves it to slot 0.
		int i = 0, counter = -1;
		// Separator placed between the fields of one attachment record. A second control character
		// ends each record.
		char separator = '\u001d';
		try {
			int respLength = responseData.size();
			while (i < respLength && !EASSync.syncCancelled) {
				// The labeled block lets a full slot jump straight to the end-of-entry check. A
				// continue from inside the block repeats it for the next field of the same entry.
				while (true) {
					entry: {
						if (!responseData.elementAt(i).toString().equals("")) {
							String code = responseData.elementAt(i).toString();
							if(code.equals("")){
								i++;
								counter++;
								// The new bean is created before the range check, so a record
								// beyond range stops parsing through an exception or the return
								// below.
								result[counter] = new TaskData();
								if(counter >= range){
									break entry;
								}
								try{
									result[counter].setServerId(responseData.elementAt(i).toString());
								}catch(Exception e){
								}
							} else if(code.equals("")){
								i++;
								result[counter].setSubject(responseData.elementAt(i).toString());
							} else if(code.equals("")){
								i++;
								result[counter].setTo(responseData.elementAt(i).toString());
							} else if(code.toString().equals("")){
								i++;
								result[counter].setCc(responseData.elementAt(i).toString());
							} else if(code.toString().equals("")){
								i++;
								result[counter].setBcc(responseData.elementAt(i).toString());
							} else if(code.equals("")){
								i++;
								result[counter].setReadStatus(responseData.elementAt(i).toString());
							} else if(code.equals("")){
								i++;
								result[counter].setServerId(responseData.elementAt(i).toString());
							} else if(code.toString().equals("")){
								i++;
								// The flag is parsed with trim. A non-numeric value throws, and
								// the outer catch then returns the partial array.
								result[counter].setFlag(Integer.parseInt(responseData.elementAt(i).toString().trim()));
							} else if(code.toString().equals("")){
								i++;
								result[counter].setAttachmentDetails(responseData.elementAt(i).toString());
							} else if(code.equals("")){
								StringBuffer buffer = new StringBuffer();
								int attachmentIndex = 0;
								String displayName = "";
								String path = "";
								String fileReference = "";
								do{
									i++;
									code = responseData.elementAt(i).toString();
									if(code.equals("")){
										i++;
										attachmentIndex++;
										displayName = responseData.elementAt(i).toString();
									} else if(code.equals("")){
										i++;
										fileReference = responseData.elementAt(i).toString();
									} else if(code.equals("")){
										i++;
										path = responseData.elementAt(i).toString();
									}
									if(displayName.length() > 0 &&
									   path.length() > 0 &&
									   fileReference.length() > 0){
										buffer.append(attachmentIndex);
										buffer.append("");
										buffer.append(displayName);
										buffer.append(separator);
										buffer.append(fileReference);
										buffer.append(separator);
										buffer.append(path);
										buffer.append('\u001e');
										displayName = "";
										path = "";
										fileReference = "";
									}
								} while(!code.equals(""));
								
								// An attachment list that produced no complete record leaves the
								// attachment details untouched.
								String temp = buffer.toString().trim();
								if(temp.length() > 0){						
									result[counter].setAttachmentDetails(temp);
								}
							} else if(code.equals("")){
								i++;
								String EMAIL_BODY = responseData.elementAt(i).toString();
								// Carriage returns are removed so line breaks are plain newlines.
								EMAIL_BODY = EMAIL_BODY.replaceAll("\r", "");
								result[counter].setBody(EMAIL_BODY);
							} else if(code.equals("")){
								i++;
								result[counter].setDateString(responseData.elementAt(i).toString());
							} else if(code.equals("")){
								i++;
								result[counter].setDataSize(Integer.parseInt(responseData.elementAt(i).toString()));
							} else if(code.equals("")){
								i++;
								result[counter].setImportance(Integer.parseInt(responseData.elementAt(i).toString()));
							}
							// Moves past the value just read. If the next token is not the closing
							// marker, the loop stays in the same entry. Reaching the end of the
							// vector here throws, and the outer catch returns what was filled.
							i++;
							if(!responseData.elementAt(i).toString().equals("") && i < respLength){
								continue;
							}
						}
					}
					// end of an entry: step over the closing tag or stop
					if(counter < range && !responseData.elementAt(i).toString().equals("")){
						i++;
						break;
					}
					return result;
				}
			}
			return result;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Builds a flat name/value list. The state comes first. For each audience block found, the
	 * list gets its name, an enabled value from the token two after the block tag, "ReplyMessage",
	 * and the message four after the tag when the token three after it is the message tag.
	 * StartTime and EndTime pairs are always added.
	 */
	public static Vector buildOofSettings(Vector responseData){
		Vector result = new Vector();
		int size = responseData.size();
		result.add("OofState");
		// If the state tag is missing, indexOf gives -1 and element 0 is read as the state.
		result.add(responseData.elementAt(responseData.indexOf("")+1).toString());
		int intAppliesOffset = responseData.indexOf("");
		int knownAppliesOffset = responseData.indexOf("");
		int unknownAppliesOffset = responseData.indexOf("");
		int startTimeOffset = responseData.indexOf("");
		int endTimeOffset = responseData.indexOf("");
		if(intAppliesOffset > 0){
			result.add("AppliesToInternal");
			if(responseData.elementAt(intAppliesOffset + 2).equals(""))
				result.add("");
			else
				result.add("");
			result.add("ReplyMessage");
			// Bounds are checked before reading offset + 4. A missing or misplaced message still
			// adds a value, so names and values stay paired.
			if((intAppliesOffset + 4) < size && (responseData.elementAt(intAppliesOffset + 3).toString().equals(""))){
				String intReplyMsg = responseData.elementAt(intAppliesOffset + 4).toString();
				intReplyMsg = intReplyMsg.replaceAll("\r", "");
				result.add(intReplyMsg);
			}
			else{
				result.add("");
			}
		}
		if(knownAppliesOffset > 0){
			result.add("AppliesToExternalKnown");
			if(responseData.elementAt(knownAppliesOffset + 2).equals(""))
				result.add("");
			else
				result.add("");
			result.add("ReplyMessage");
			if((knownAppliesOffset + 4) < size && (responseData.elementAt(knownAppliesOffset + 3).toString().equals(""))){
				String knownReplyMsg = responseData.elementAt(knownAppliesOffset + 4).toString();
				knownReplyMsg = knownReplyMsg.replaceAll("\r", "");
				result.add(knownReplyMsg);
			}
			else{
				result.add("");
			}
		}
		if(unknownAppliesOffset > 0){
			result.add("AppliesToExternalUnknown");
			if(responseData.elementAt(unknownAppliesOffset + 2).equals(""))
				result.add("");
			else
				result.add("");
			result.add("ReplyMessage");
			// Unlike the other two blocks, this one first requires a non-blank token at offset +
			// 4. Every path through it adds exactly one message value.
			if((unknownAppliesOffset + 4) < size && (responseData.elementAt(unknownAppliesOffset + 4).toString().trim().length() > 0)){
				if((responseData.elementAt(unknownAppliesOffset + 4).toString().trim().length() > 0)){
					if(responseData.elementAt(unknownAppliesOffset + 3).toString().equals(""))
						result.add(responseData.elementAt(unknownAppliesOffset + 4).toString().replaceAll("\r", ""));
					else
						result.add("");
				}
			}
			else{
				result.add("");
			}
		}
		result.add("StartTime");
		// indexOf gives -1 when a tag is missing, so the test is > 0. A tag at position 0 is
		// treated as missing too.
		if(startTimeOffset > 0){
			result.add(responseData.elementAt(startTimeOffset + 1).toString());
		}
		else{
			result.add("");
		}
		result.add("EndTime");
		if(endTimeOffset > 0){
			result.add(responseData.elementAt(endTimeOffset + 1).toString());
		}
		else{
			result.add("");
		}
		
		return result;
	}
	
	/**
	 * Returns null for an empty vector. Otherwise it takes the body token. When "text/html"
	 * appears after position 0, it cuts the text from there and keeps an <html> document, else a
	 * <body> wrapped in html, else the text between two markers wrapped in html. Quoted-printable
	 * content is then decoded.
	 */
	public static TaskData parseMimeBody(Vector data) {
		TaskData bean = null;
		String temp  = "handleMIMEBodyresp  >\r\n " + data;
		if (data.size() == 0) {
		} else {
			bean = new TaskData();
			data.elementAt(data.indexOf("")+1).toString();
			String bodyData = "";
			if (data.indexOf("")>0) {
				bodyData = data.elementAt(data.indexOf("")+1).toString();
				bodyData = bodyData+"";
				int mailType = bodyData.indexOf("text/html");
				
				if (mailType > 0) {
					
					/**
					 * 实现得到有效的HTML标记
					 * */
					int h = bodyData.toLowerCase().lastIndexOf("quoted-printable");					
					mailType = bodyData.indexOf("text/html");
					bodyData = bodyData.substring(mailType);
					// The last "<html" is used, so an earlier quoted html part is skipped. Indexes
					// from the lower-cased copy are applied to the original text.
					mailType = bodyData.toLowerCase().lastIndexOf("<html");
					if (mailType>0) {
						bodyData = bodyData.substring(mailType);
						
						int htmlendIndex = bodyData.toLowerCase().indexOf("</html>");
						String startDebug = "htmlindex  > "+mailType;
						String endDebug = "htmlendindex  > "+htmlendIndex;
						
						// Text after the first closing html tag is dropped and the closing tag is
						// put back.
						if (htmlendIndex>mailType) {
							bodyData = bodyData.substring(0, htmlendIndex);
							bodyData = bodyData+"</html>";
						}
						String htmlDebug = "@@@@@@@@body ------\n" + bodyData;
					} else {
						mailType=bodyData.toLowerCase().lastIndexOf("<body");
						if (mailType>0) {
							
							bodyData.toLowerCase().indexOf("</body>");
							// Everything from the last "<body" onward is wrapped into a minimal
							// html document.
							bodyData = bodyData.substring(mailType);
							bodyData = "<html>"+bodyData+"</body></html>";
							
							try {
								// MimeUtility.decode wraps the bytes in a quoted-printable
								// decoder. The decoded bytes are copied one at a time and read
								// back as UTF-8. On any failure the stack trace is printed and the
								// undecoded text is kept.
								InputStream  getbody = MimeUtility.decode(new ByteArrayInputStream(bodyData.getBytes("UTF-8")), "quoted-printable");  
								ByteArrayOutputStream mailBuffer1;  
							 	int c = 0;  
					           	mailBuffer1 = new ByteArrayOutputStream();  
					           	while ((c = getbody.read()) != -1) 
					           	{  
					           		mailBuffer1.write(c);
					           	}  
									bodyData = mailBuffer1.toString("UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (MessagingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} 
							// Removes CRLF pairs after decoding, because quoted-printable soft
							// breaks and source line breaks are not wanted in the HTML.
							bodyData = bodyData.replaceAll("\r\n", "");
							
						} else {
							/*not a html mail*/
							mailType = bodyData.indexOf("");
							int htmlendIndex = bodyData.lastIndexOf("");
							String startDebug = "htmlindex" + mailType;
							String endDebug = "htmlendindex" + htmlendIndex;

							if (mailType > 0 && htmlendIndex > 0
									&& htmlendIndex > mailType) {
								String temp2 = bodyData.substring(mailType,
										htmlendIndex);
								bodyData = "<html><body>" + temp2 + "</body></html>";
							}
						}
					}
					
					// Decodes the same way as above. This branch also runs after the <body>
					// branch, which has already decoded once.
					if (h>0) {
						try {
							InputStream  getbody = MimeUtility.decode(new ByteArrayInputStream(bodyData.getBytes("UTF-8")), "quoted-printable");  
				        	ByteArrayOutputStream mailBuffer1 = null;  
				        	int c = 0;  
				           	mailBuffer1 = new ByteArrayOutputStream();  
				           	while ((c = getbody.read()) != -1) 
				           	{  
				           		mailBuffer1.write(c);
				           	}  
								bodyData = mailBuffer1.toString("UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (MessagingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}
				}
				// Every body that reaches the bean has its CRLF pairs removed.
				bodyData = bodyData.replaceAll("\r\n", "");
				String bodyDebug = " body -- >\r\n" + bodyData;
			} else {
				bodyData = "".replaceAll("\r", "");
			}
			bean.setBody(bodyData);
		}
		return bean;
	}
	
	/**
	 * Removes the leading header tokens from the caller's vector, so the vector is changed. It
	 * checks the status tokens and takes the folder id from token 3. It then walks the tokens: add
	 * tags build and store a bean, delete tags remove local rows, and change tags update read and
	 * flag columns. Exceptions inside one token's handling skip only that token. The outer catch
	 * prints the failure, and the DAO is always closed.
	 */
	public synchronized void parseSyncResponse(Context context, AccountSettings asd, Vector data, String folderName, Handler emailListHandler){
		EmailDao emailDao = new EmailDao(context);
		try {
			// Five header tokens are dropped, or three when the protocol version is above the
			// threshold. The header positions checked below assume this count.
			int nodeCount = 5;
			if(Double.parseDouble(asd.getProtocolVersion()) > Double.parseDouble("")){
				nodeCount = 3;
			}
			for(int i = 0; i < nodeCount; i++){
				data.removeElementAt(0);
			}
			String itemEndKey;
			// Both branches set the four markers used by the attachment and body handling, along
			// with the key that ends an added item.
			if(!asd.getProtocolVersion().equals("")){
				bodyEndMarker = "";
				itemEndMarker = "";
				attachEndMarker = "";
				bodyTagMarker = "";
				itemEndKey = "";
			}else{
				bodyEndMarker = "";
				bodyTagMarker = "";
				itemEndMarker = "";
				attachEndMarker = "";
				itemEndKey = "";
			}
			try {
				// Paired with releaseCipher in the inner finally, so the cipher is released even
				// when parsing fails.
				SyncSchedules.initCipher();
				if (((String) data.elementAt(0)).toString().equals("")
						&& ((String) data.elementAt(2)).toString().equals("")) {
					
					// Folder id, copied into every added bean.
					serverId = ((String) data.elementAt(3)).toString();
					if (((String) data.elementAt(4)).toString().equals("")) {
						// Where the first item starts depends on token 6, so the scan begins at 6,
						// 7 or 8.
						int i = 6;
						if (((String) data.elementAt(6)).toString().equals("")) {
							i = 8;
						} else if (((String) data.elementAt(6)).toString().equals("")) {
							i = 7;
						}

						int bound = data.size();
						for (; i < bound; i++) {
							try {
								currentTag = "";
								currentTag = ((String) data.elementAt(i)).toString();
								if (currentTag.equals("")) {

									currentEmail = new TaskData();
									currentEmail.setFolderId(serverId);
									subjectText = "";
									mailId = "";
									this.folderName = "";
									sender = "";
									recipients = "";
									ccList = "";
									bccList = "";
									readStatus = "";
									importance = "";
									meetingId = "";
									timeZone = "";
									responseStatus = "";
									
									// Scans one added item until the item-end key. If the key
									// never appears, the index runs past the end and the
									// ArrayIndexOutOfBoundsException handler resets the fields, so
									// that item is not stored.
									for (; !((String) data.elementAt(i)).toString().equals(itemEndKey); i++) {
										if (((String) data.elementAt(i))
												.toString().equals("")){
											i++;
											
											mailId = ((String) data
													.elementAt(i)).toString();
											currentEmail.setServerId(mailId);
										}else if (!((String) data.elementAt(i))
												.toString().equals("")){
											
										if (((String) data.elementAt(i))
												.toString().equals("")) {
											i++;
											
											currentEmail
													.setTo(((String) data
															.elementAt(i)).toString());
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											i++;
											
											currentEmail.setCc(((String) data
													.elementAt(i)).toString());
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											i++;
											
											currentEmail.setBcc(((String) data
													.elementAt(i)).toString());
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											i++;
											currentEmail.setReadStatus(((String) data
													.elementAt(i)).toString());
											
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											// Reads fixed positions: year 0-4, month 5-7 (minus
											// one because Calendar months start at 0), day 8-10,
											// hour 11-13, minute 14-16, second 17-19, and
											// milliseconds from 20 up to the last character, which
											// is left out.
											i++;
											String stamp = ((String) data
													.elementAt(i)).toString();
											Calendar cal = Calendar.getInstance();
											cal.setTimeZone(TimeZone
													.getTimeZone(""));
											cal.set(
													Calendar.YEAR,
													Integer.parseInt(stamp
															.substring(0, 4)));
											cal.set(
													Calendar.MONTH,
													Integer.parseInt(stamp
															.substring(5, 7)) - 1);
											cal.set(
													Calendar.DATE,
													Integer.parseInt(stamp
															.substring(8, 10)));
											cal.set(
													Calendar.HOUR_OF_DAY,
													Integer.parseInt(stamp
															.substring(11, 13)));
											cal.set(
													Calendar.MINUTE,
													Integer.parseInt(stamp
															.substring(14, 16)));
											cal.set(
													Calendar.SECOND,
													Integer.parseInt(stamp
															.substring(17, 19)));
											cal.set(
													Calendar.MILLISECOND,
													Integer.parseInt(stamp
															.substring(20, stamp
																	.length() - 1)));
											long timeStamp = cal.getTimeInMillis();
											currentEmail.setModifiedTime(timeStamp);
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											// A non-numeric value throws out to the general catch,
											// which drops this item. Scanning then resumes at the
											// next token as if it were an outer tag.
											i++;
											responseStatus = ((String) data
													.elementAt(i)).toString();
											currentEmail.setImportance(Integer
													.parseInt(((String) data
															.elementAt(i))
															.toString().trim()));
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											i++;
											readStatus = ((String) data.elementAt(i))
													.toString();
											currentEmail
													.setFlag(Integer
															.parseInt(((String) data
															.elementAt(i))
															.toString().trim()));
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											i++;
											try {
												// An unparsable size is stored as 0 instead of
												// dropping the item.
												currentEmail.setDataSize(Integer
														.parseInt(((String) data
																.elementAt(i))
																.toString()));
											} catch (NumberFormatException nfe) {
												currentEmail.setDataSize(0);
											}
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											i++;
											try {
												currentEmail.setDataSize(Integer
														.parseInt(((String) data
																.elementAt(i))
																.toString()));
											} catch (NumberFormatException nfe) {
												currentEmail.setDataSize(0);
											}
										} else if (!((String) data.elementAt(i))
												.toString().equals("")
												&& !((String) data.elementAt(i))
														.toString().equals("")){
											// Gathers name, path and reference, in that pairing
											// (the search parser records reference before path).
											// The loop stops at the end of the vector or at any of
											// seven end tokens, and each complete triple is
											// appended as one record.
											if (((String) data.elementAt(i)).toString().equals("")) {
											
											if(attachmentBuffer != null){
												attachmentBuffer = null;
											}
											attachmentBuffer = new StringBuffer();
											int attachmentIndex = 0;
											String displayName = "";
											String path = "";
											String fileReference = "";
											do{
												i++;
												
												if(((String) data.elementAt(i)).toString().equals("")){
													i++;
													attachmentIndex++;
													displayName = ((String) data.elementAt(i)).toString();
												}
												else if(((String) data.elementAt(i)).toString().equals("")){
													i++;
													fileReference = ((String) data.elementAt(i)).toString();
												
												}
												else if(((String) data.elementAt(i)).toString().equals("")){
													i++;
													path = ((String) data.elementAt(i)).toString();
												}
												else if(((String) data.elementAt(i)).toString().equals("")){
													i++;
													path = ((String) data.elementAt(i)).toString();
												}
												else if(((String) data.elementAt(i)).toString().equals("")){
													i++;
													fileReference = ((String) data.elementAt(i)).toString();
												}
												if(displayName.length() > 0 &&
												   path.length() > 0 &&
												   fileReference.length() > 0){
													attachmentBuffer.append(attachmentIndex);
													attachmentBuffer.append("");
													attachmentBuffer.append(displayName);
													attachmentBuffer.append('\u001d');
													attachmentBuffer.append(path);
													attachmentBuffer.append('\u001d');
													attachmentBuffer.append(fileReference);
													attachmentBuffer.append('\u001e');
													displayName = "";
													path = "";
													fileReference = "";
												}

											} while(i + 1 < bound &&
													  !((String) data.elementAt(i)).toString().equals(bodyEndMarker) &&
													  !((String) data.elementAt(i)).toString().equals(attachEndMarker) &&
													 !((String) data.elementAt(i)).toString().equals(itemEndMarker) &&
													 !((String) data.elementAt(i)).toString().equals("") &&
													 !((String) data.elementAt(i)).toString().equals("") &&
													 !((String) data.elementAt(i)).toString().equals("") &&
													 !((String) data.elementAt(i)).toString().equals(""));
											currentEmail.setAttachmentDetails(attachmentBuffer.toString());

											// step back so the marker that ended the list is read again
											if(((String) data.elementAt(i)).toString().equals(bodyEndMarker) ||
											   ((String) data.elementAt(i)).toString().equals(attachEndMarker) ||
											   ((String) data.elementAt(i)).toString().equals(itemEndMarker)
											){
												i--;
											}
											// Other tokens resume the item scan. The four listed
											// tokens step back and break, which leaves the item
											// loop, so the item is stored at once.
											if(!((String) data.elementAt(i)).toString().equals("") &&
											   !((String) data.elementAt(i)).toString().equals("") &&
											   !((String) data.elementAt(i)).toString().equals("") &&
											   !((String) data.elementAt(i)).toString().equals("")){
												if(i + 1 >= bound){
													// At the end of the vector the item loop ends here
													// and the item is stored.
													break;
												}
												continue;
											}
											i--;
											break;
											}

										// The body value follows the body tag. Carriage returns
										// are stripped as in the search parser.
										if (((String) data.elementAt(i)).toString().equals(bodyTagMarker)) {
											
											i++;
											String EMAIL_BODY = ((String) data.elementAt(i)).toString();
											EMAIL_BODY = EMAIL_BODY.replaceAll("\r", "");
											currentEmail.setBody(EMAIL_BODY);
										} else if (((String) data.elementAt(i)).toString().equals(itemEndMarker)) {
											currentEmail.setBody("");
										} else if (((String) data.elementAt(i))
												.toString().equals("")) {
											i++;
											
											currentEmail
											.setDateString(((String) data
													.elementAt(i)).toString());
											
											// After the date string, reaching the end or one of
											// four following tokens ends the item loop, and the
											// bean is stored.
											if (i + 1 >= bound
													|| ((String) data.elementAt(i + 1)).toString().equals("")
													|| ((String) data.elementAt(i + 1)).toString().equals("")
													|| ((String) data.elementAt(i + 1)).toString().equals("")) {
												break;
											}
											if (((String) data.elementAt(i + 1)).toString().equals("")) {
												break;
											}
										} else if (!((String) data.elementAt(i)).toString().equals("")
												&&!((String) data.elementAt(i)).toString().equals("")) {
											// This tag's value is consumed and ignored.
											if(((String) data.elementAt(i)).toString().equals("")){
												i++;
											}
											else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setLocation(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setOrganizer(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setRecurrence(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setCategory(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setDuration(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setStartTime(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setEndTime(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setReminderTime(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setAllDayEvent(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;

												currentEmail
														.setRecurrenceRaw(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												
												currentEmail
														.setTzName(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail.setUid(((String) data
														.elementAt(i)).toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												
												currentEmail
														.setGlobalObjectId(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setMeetingStatus(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
											
												currentEmail
														.setAttendees(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												
												currentEmail
														.setResponse(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i)).toString().equals("")) {
												i++;
												currentEmail
														.setTo(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i))
													.toString().equals("")) {
												i++;
												currentEmail
														.setCc(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i))
													.toString().equals("")) {
												i++;
												
												currentEmail
														.setBcc(((String) data
																.elementAt(i))
																.toString());
											} else if (((String) data.elementAt(i))
													.toString().equals("")) {
												i++;
												currentEmail
												.setDescription(((String) data
														.elementAt(i)).toString());	
											} else if (((String) data.elementAt(i))
													.toString().equals("")) {
												i++;
												currentEmail
												.setResponseRequested(((String) data
														.elementAt(i)).toString());
											} else if (((String) data.elementAt(i))
													.toString().equals("")) {
												i++;
												currentEmail
												.setDataSize(Integer.parseInt(((String) data
														.elementAt(i)).toString()));
											}
										}
										} else {
											// Tokens that fail the test at the top of this chain
											// take the next value as raw attachment details.
											i++;
											currentEmail
													.setAttachmentDetails(((String) data
															.elementAt(i))
															.toString());
										}
										}								
									}
									// One count and one handler message (what 6) per stored item,
									// sent before the database insert.
									processedCount++;
									if (emailListHandler != null) {
										emailListHandler.sendEmptyMessage(6);
									}
									// Only a folder name of exactly "Inbox" (after trim) is kept.
									// Every other folder is stored as "SFolders".
									if (folderName.trim().equals("Inbox")) {
										currentEmail.setFolderName("Inbox");
									} else {
										currentEmail.setFolderName("SFolders");
									}
									String DIRECT_PUSH = "PingHandler.DIRECT_PUSH: "
											+ PingHandler.pingDone;
									// The bean is queued for push handling when a ping has
									// completed or direct push is set, provided the queue exists.
									if ((PingHandler.pingDone || PingService.directPush == 1)
											&& PingHandler.getInstance().syncQueue != null) {
										PingHandler.getInstance().syncQueue
												.add(currentEmail);
									}
									// Inbox mails are stored only once, other folders always
									int mail_count = emailDao.countRows("", "MAILID", currentEmail.getServerId());
									if (mail_count==0 || !folderName.trim().equals("Inbox")) {
										emailDao.insertEmail("", currentEmail);
									}
									
									if(currentEmail != null){
										currentEmail = null;
									}
									continue;
								}
								// Only the change tag reaches the read/flag update below. Of the
								// other tokens, two tags are handled as deletions and every other
								// token is skipped.
								if (!currentTag.equals("")) {
									if (!currentTag.equals("") && !currentTag.equals("")) {
										continue;
									}
									
									// The message id sits two tokens after the delete tag.
									i = i+2;
									mailId = ((String) data.elementAt(i)).toString();
									emailDao.updateRow("","MAILID",mailId);							
									// The local row is kept but moved to the deleted folder name,
									// and its attachments are removed through the provider.
									emailDao.replaceRow("DB_EAS_LOCAL_EMAIL","MAILID",mailId, "FOLDER_NAME", "tab_personal_deleted");
									int count = emailDao.countRows("DB_EAS_DELETEDITEMS","MAILID",mailId);
									if(count>0){
										emailDao.updateRow("DB_EAS_DELETEDITEMS","MAILID",mailId);
									}
									GappAttachmentProvider.deleteByMail(context,mailId);			
									subjectText = "";
									mailId = "";
									continue;
								}

								// Read and flag are cleared so a change that omits one of them
								// does not reuse the previous change's value.
								i++;
								this.flagStatus = "";
								this.readStatus = "";
								try {
									// Collects id, read status and flag until one of four markers
									// or the end. Running off the end is caught just below, and
									// the update then uses what was read.
									for (; !((String) data.elementAt(i)).toString().equals("")
										  &&!((String) data.elementAt(i)).toString().equals("")
										  &&!((String) data.elementAt(i)).toString().equals("")
										  &&!((String) data.elementAt(i)).toString().equals("") && i< bound; i++){
										 if(((String) data.elementAt(i)).toString().equals("")) {
											i++;
											mailId = ((String) data.elementAt(i)).toString();

										}else if(((String) data.elementAt(i)).toString().equals("")){
											i++;
											readStatus = ((String) data.elementAt(i)).toString();
										
										}else if(((String) data.elementAt(i)).toString().equals("")){
											i++;
											flagStatus = ((String) data.elementAt(i)).toString();
										
										}else if(((String) data.elementAt(i)).toString().equals("")){
											flagStatus = "";
										}
									}
								} catch (ArrayIndexOutOfBoundsException e) {
								}
								
								// Steps back so the outer loop's increment lands on the marker
								// that ended the change.
								i--;
								
								// If the local row already holds a non-blank read status or flag,
								// the matching incoming value is overwritten before the update
								// decision. No row leaves both values as sent.
								Cursor c = emailDao.queryRowsByColumn("DB_EAS_READSTATUS", "MAILID",mailId);
								
								if(c.getCount()>0){
									c.moveToFirst();
									if(c.getString(c
											.getColumnIndexOrThrow("READ_STATUS")) != null
											&& c.getString(
													c.getColumnIndexOrThrow("READ_STATUS"))
													.trim().length() > 0){
										readStatus = "";
									}
									if(c.getString(c
											.getColumnIndexOrThrow("FLAG")) != null
											&& c.getString(
													c.getColumnIndexOrThrow("FLAG"))
													.trim().length() > 0){
										flagStatus = "";
									}
								}
								c.close();
								
								// Writes only the columns whose values are non-blank, in one
								// transaction call. Read and flag both go in the same call when
								// both are present.
								if(flagStatus.trim().length() > 0 && readStatus.trim().length() > 0){
									columnNames = new String[2];
									columnValues = new String[2];
									columnNames[0] = "READ_STATUS";
									columnNames[1] = "FLAG";
									columnValues[0] = readStatus;
									columnValues[1] = flagStatus;
									emailDao.updateInTransaction("MAILID", mailId, "", columnNames, columnValues);
								}
								else if(readStatus.trim().length() > 0){
									columnNames = new String[1];
									columnValues = new String[1];
									columnNames[0] = "READ_STATUS";
									columnValues[0] = readStatus;
									emailDao.updateInTransaction("MAILID", mailId, "", columnNames, columnValues);
								}
								else if(flagStatus.trim().length() > 0){
									columnNames = new String[1];
									columnValues = new String[1];
									columnNames[0] = "FLAG";
									columnValues[0] = flagStatus;
									emailDao.updateInTransaction("MAILID", mailId, "", columnNames, columnValues);
								}
							} catch (ArrayIndexOutOfBoundsException e) {
								subjectText = "";
								mailId = "";
								this.folderName = "";
								sender = "";
								recipients = "";
								ccList = "";
								bccList = "";
								readStatus = "";
								importance = "";
								flagStatus = "";
								readStatus = "";
							} catch (Exception e) {
							}
						}
					}
				}
			} catch (NullPointerException e) {
			} finally {
				// clearing the objects for the garbage collection
				htmlBuffer = null;
				mailId = null;
				this.folderName = null;
				sender = null;
				recipients = null;
				ccList = null;
				bccList = null;
				readStatus = null;
				importance = null;
				subjectText = null;
				uid = null;
				meetingId = null;
				attachmentBuffer = null;
				bodyText = null;
				timeStamp = null;
				location = null;
				organizer = null;
				category = null;
				duration = null;
				startTime = null;
				endTime = null;
				reminderTime = null;
				allDay = null;
				recurrence = null;
				timeZone = null;
				responseStatus = null;
				currentTag = null;
				serverId = null;
				columnNames = null;
				columnValues = null;
				if(currentEmail != null){
					currentEmail = null;
				}
				bodyEndMarker = null;
				attachEndMarker = null;
				bodyTagMarker = null;
				itemEndMarker = null;
				SyncSchedules.releaseCipher();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			// Runs on every path, including when the header check fails and nothing is parsed.
			emailDao.close();
		}

	}	
	
	/**
	 * Method to handle the FolderSync Status And Response
	 * @param data vector
	 **/
	public static void notifyFolderSync(Context context, Vector data,String objectWindowName, AccountSettings ass){
		// Stores the new sync key only when the status token matches and the key tag is present,
		// and either an "Email" token exists past position 0 or the protocol version is above the
		// threshold. Keys starting with the excluded prefix are not stored. Inbox windows use the
		// "Inbox" key and all others share "SFolders".
		if(((String) data.elementAt(data.indexOf("") + 1)).toString().equals("")){
			if(data.indexOf("") > 0 && 
					 (data.indexOf("Email") > 0 || Double.parseDouble(ass.getProtocolVersion()) > Double.parseDouble(""))){
				String syncKey = ((String) data.elementAt(data.indexOf("") + 1)).toString();
				if(!syncKey.startsWith("")){
					if(objectWindowName.equals("Inbox")){
						FolderSync.getInstance().updateKey(context, "Inbox", syncKey);
					}
					else{
						FolderSync.getInstance().updateKey(context, "SFolders", syncKey);
					}
				}
			}
		}
	}

	/**
	 * Returns null for an empty vector. The data tag depends on protocol version. For one version
	 * the body is split into parts of 2048 characters, and contentPart selects where the text
	 * starts. The bean also gets the body type from the token after its tag.
	 */
	public static TaskData parseBodyPart(AccountSettings data, Vector bodyVector, int contentPart){
		TaskData aux_emailbean =null;
		String AIRSYNCBASE_DATA;		
		if(!data.getProtocolVersion().equals("")){			
			AIRSYNCBASE_DATA="";
		}else{			
			AIRSYNCBASE_DATA="";
		}
		if(bodyVector.size()==0){
			
		}else{
			aux_emailbean= new TaskData();
			bodyVector.elementAt(bodyVector.indexOf("") + 1).toString();
			String bodyData = "";
			if((bodyVector.indexOf(AIRSYNCBASE_DATA)) > 0){
				bodyData = bodyVector.elementAt(bodyVector.indexOf(AIRSYNCBASE_DATA) + 1).toString();
				try{
					if(data.getProtocolVersion().equals("")){
						// the body is delivered in parts of 2048 characters
						if(bodyData.length() > (contentPart - 1) * 2048){
							bodyData = bodyData.substring((contentPart - 1) * 2048);
						}else{
							bodyData = bodyData.substring((contentPart - 2) * 2048);
						}
						bodyData = bodyData.replaceAll("\r", "");
					}
				}catch(StringIndexOutOfBoundsException e){
					bodyData = bodyVector.elementAt(bodyVector.indexOf(AIRSYNCBASE_DATA) + 1).toString();
					bodyData = bodyData.replaceAll("\r", "");
				}
			}
			else{
				bodyData = "".replaceAll("\r", "");
			}
			aux_emailbean.setBody(bodyData);
			aux_emailbean.setBodyType(bodyVector.elementAt(bodyVector.indexOf("") + 1).toString());
		}
		return aux_emailbean;
	}

	public static CalendarEvent processMeetingResponse(Context context, Vector responseData, TaskData email, int mode) throws IOException {
		// Needs more than five tokens and the status tag. Status 1 stores a calendar event and
		// returns it. Any other number calls the failure handler and returns null. A non-numeric
		// status throws NumberFormatException to the caller.
		if(responseData.size() > 5 && responseData.contains("")){
			int statusIndex = responseData.indexOf("");
			String status = "";
			if(statusIndex > 0){
				status = responseData.elementAt(statusIndex + 1).toString().trim();
			}
			if(!status.equals("")){
				switch(Integer.parseInt(status)){
					case 1:
						{
							// When the id tag is missing, the event is still created without a
							// server id.
							int idIndex = responseData.indexOf("");
							String calendarServerId;
							if(idIndex > 0){
								idIndex++;
								calendarServerId = responseData.elementAt(idIndex).toString().trim();
							}else{
								calendarServerId = "";
							}
							return createCalendarEvent(context, email, mode, calendarServerId);
						}
					default:
						EmailUtil.handleMeetingResponseFailure(context, email);
						break;
				}
			}
		}
		return null;
	}

	/**
	 * Builds an event from the meeting fields of the email. Attendees come from the To, Cc and Bcc
	 * lists: each entry adds its address part and any quoted display name. The event replaces any
	 * stored event with the same user id, and its reminder is then scheduled. Any exception is
	 * printed and the event built so far is returned. Both DAOs are closed in every case.
	 */
	private static CalendarEvent createCalendarEvent(Context context, TaskData email, int mode, String calendarServerId){
		int defaultReminder = 0;
		CalendarEvent event = new CalendarEvent();
		SyncKeyDao syncKeyDao = new SyncKeyDao(context);
		CalendarDb calendarDb = new CalendarDb(context);
		try {
			String attendees = "";
			event.setTitle(email.getSubject());
			String toAddresses = email.getTo();
			if(toAddresses != null && !toAddresses.equals("")){
				String[] parts = toAddresses.split("");
				for(int idx = 0; idx < parts.length; idx++){
					String debug = idx + "invArr[i] " + parts[idx];
					if(parts[idx].indexOf("") == -1){
						attendees = attendees + parts[idx].substring(parts[idx].indexOf("") + 1);
					}else{
						attendees = attendees + parts[idx].substring(parts[idx].indexOf("") + 1, parts[idx].indexOf(""));
					}
					// The display name lies between the first and last double quote, so a "Name"
					// entry adds Name. An entry without quotes adds no name text.
					attendees = attendees + "" + (parts[idx].indexOf('"') == -1 ? "" : parts[idx].substring(parts[idx].indexOf('"') + 1, parts[idx].lastIndexOf('"')));
					attendees = attendees + "";
				}
			}
			String ccAddresses = email.getCc();
			if(ccAddresses != null && !ccAddresses.equals("")){
				String[] parts = ccAddresses.split("");
				for(int idx = 0; idx < parts.length; idx++){
					String debug = idx + "invArr[i] " + parts[idx];
					if(parts[idx].indexOf("") == -1){
						attendees = attendees + parts[idx].substring(parts[idx].indexOf("") + 1);
					}else{
						attendees = attendees + parts[idx].substring(parts[idx].indexOf("") + 1, parts[idx].indexOf(""));
					}
					attendees = attendees + "" + (parts[idx].indexOf('"') == -1 ? "" : parts[idx].substring(parts[idx].indexOf('"') + 1, parts[idx].lastIndexOf('"')));
					attendees = attendees + "";
				}
			}
			String bccAddresses = email.getBcc();
			if(bccAddresses != null && !bccAddresses.equals("")){
				String[] parts = bccAddresses.split("");
				for(int idx = 0; idx < parts.length; idx++){
					if(parts[idx].indexOf("") == -1){
						attendees = attendees + parts[idx].substring(parts[idx].indexOf("") + 1);
					}else{
						attendees = attendees + parts[idx].substring(parts[idx].indexOf("") + 1, parts[idx].indexOf(""));
					}
					attendees = attendees + "" + (parts[idx].indexOf('"') == -1 ? "" : parts[idx].substring(parts[idx].indexOf('"') + 1, parts[idx].lastIndexOf('"')));
					attendees = attendees + "";
				}
			}
			event.setAttendees(attendees);
			event.setCategories("");
			event.setExceptions("");
			EasTimeZoneHelper.getInstance(context);
			event.setStartTime(EasTimeZoneHelper.toCompactDateTime(email.getStartTime().trim()));
			event.setBusyStatus("");
			event.setLocation(email.getLocation());
			event.setNotes("");
			event.setTimeZone(email.getTzName());
			String organizer = email.getOrganizer();
			if(!organizer.equals("")){
				int addressStart = organizer.indexOf("");
				// The address is taken between two marker characters. A name that starts with a
				// quote at position 0 is read up to the next quote. Otherwise the name is
				// everything before the address.
				event.setOrganizerEmail(organizer.substring(addressStart + 1, organizer.indexOf("")));
				// a quoted display name precedes the address
				if(organizer.indexOf('"') >= 0){
					event.setOrganizerName(organizer.substring(1, organizer.indexOf('"', 1)));
				}else{
					event.setOrganizerName(organizer.substring(0, addressStart));
				}
			}else{
				event.setOrganizerEmail("");
				event.setOrganizerName("");
			}
			event.setRecurType(email.getRecurType());
			event.setRecurInterval(email.getRecurInterval());
			event.setRecurUntil(email.getRecurUntil());
			event.setRecurOccurrence(email.getRecurOccurrence());
			event.setRecurInstance(email.getRecurInstance());
			event.setRecurDayInMonth(email.getRecurDayInMonth());
			event.setRecurDayOfWeek(email.getRecurDayOfWeek());
			event.setRecurMonth(email.getRecurMonth());
			// the reminder arrives in seconds and is stored in minutes
			event.setReminder("" + (!email.getReminderTime().equals("") ? Integer.parseInt(email.getReminderTime()) / 60 : defaultReminder));
			event.setAllDay(email.getAllDayEvent());
			event.setServerId(calendarServerId);
			EasTimeZoneHelper.getInstance(context);
			event.setEndTime(EasTimeZoneHelper.toCompactDateTime(email.getEndTime().trim()));
			event.setTimestamp(EasTimeZoneHelper.getInstance(context).formatWithZone(System.currentTimeMillis(), true));
			event.setSensitivity("");
			// The second setUserId call replaces this value with the upper-case hex form of the
			// global object id. That hex id is used to find and replace stored events.
			event.setUserId(email.getUid());
			event.setUserId(EasTimeZoneHelper.getInstance(context).toHexUpper(email.getGlobalObjectId()).trim());
			event.setMeetingStatus(email.getMeetingStatus());
			syncKeyDao.loadSyncKey("Calendar");
			// The event is stored only when the loaded calendar sync key passes this check and
			// mode is not 3. Otherwise it is only returned.
			if(!SyncState.getInstance().getSyncKey().equals("") && mode != 3){
				Cursor cursor = calendarDb.queryCalendarRecords("DB_EAS_CALENDAR_MAIN", "USERID", event.getUserId());
				if(cursor.moveToFirst()){
					calendarDb.deleteByField("DB_EAS_CALENDAR_MAIN", "USERID", event.getUserId());
				}
				cursor.close();
				// The insert is wrapped in initCipher and releaseCipher.
				// CalendarCache.cachedEvents is cleared so the next read reloads from the
				// database.
				SyncSchedules.initCipher();
				calendarDb.insertCalendarEvent(event);
				SyncSchedules.releaseCipher();
				CalendarCache.cachedEvents = null;
				if(!event.getReminder().equals("")){
					// Depending on recurrence type, one reminder is saved or the event is
					// scheduled.
					if(event.getRecurType().equals("")){
						AccountCache.getInstance(context).saveReminder(event, true);
					}else{
						AccountCache.getInstance(context).scheduleEvent(event);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return event;
		} finally {
			syncKeyDao.close();
			calendarDb.close();
		}
		return event;
	}

}
