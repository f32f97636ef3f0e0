/*
 * Carries the values of one synced item in private fields, read and written almost entirely
 * through plain getters and setters, with no behaviour beyond assignment. Field initialisers and
 * the constructor together give every String field "" and every number a fixed start value. A
 * fresh object therefore reads back as empty text, 0, or one of the start values 1 and -1. Only
 * getSensitivity and getTrimmedDueDate change what they return, by trimming whitespace. The rest
 * hand back exactly what was stored, including null if a caller sets null.
 */
package com.galmeren.eas.sync;

/**
 * Holds the fields of one mail (many of its accessors carry task names). Most string fields start
 * as "" rather than null, so getters return empty text until a value is set.
 */
public final class TaskData {

    /**
     * offType, complete and dataSize start at 0, so their getters report 0 for an item nothing has
     * filled in.
     */
    private int offType=0;
    private int complete=0;
    private int dataSize=0;
    /**
     * status starts at 1, not 0, so getStatus returns 1 on a fresh object.
     */
    private int status=1;
    /**
     * retryCount and syncState have no initialiser here; the constructor sets them to 0 and -1.
     */
    private int retryCount;
    private int syncState;

    /**
     * -1 is what getFlagLevel reports until setFlagLevel stores another short.
     */
    private short flagLevel = -1;

    /**
     * Starts at -1, so a fresh object reports -1 rather than 0 from getModifiedTime.
     */
    private long modifiedTime=-1;

    /**
     * Starting these at "" lets getSensitivity and getTrimmedDueDate call trim on a fresh object
     * without a null check.
     */
    private String serverId="";
    private String location="";
    private String startDate="";
    private String subject="";
    private String notes="";
    private String dueDate="";
    private String sortKey="";
    private String utcStartDate="";
    private String dateCompleted="";
    private String reminderTime="";
    private String category="";
    /**
     * The raw start and due texts are kept apart from startDate and dueDate; only the due one is
     * trimmed when read back.
     */
    private String startDateRaw="";
    private String dueDateRaw="";
    private String sensitivity="";
    private String priority="";
    private String recurType="";
    private String recurInterval="";
    private String recurOccurrence="";
    private String recurDayOfWeek="";
    private String recurDayInMonth="";
    private String recurInstance="";
    private String recurMonth="";
    private String recurUntil="";
    private String recurStart="";
    private String taskTone="";
    private String taskVib="";
    private String regenerate="";
    private String deadOccur="";
    private String taskStatus="";
    /**
     * Read and written by getChannel and setChannel; the char field channel below is separate.
     */
    private String channelName="";
    private String ownerName="";
    private String clientId = "";
    /**
     * These fields get "" in the constructor instead of an initialiser, so they hold null until
     * construction finishes.
     */
    private String tzName;
    private String folderId;
    private String fileName;
    private String mimeType;
    private String bodyType;
    private String sourceUri;
    private String hash;
    private String label;
    /**
     * Package-visible and final; the constructor fixes it at ' ', and no method of this class
     * changes or returns it.
     */
    final char channel;
    private String dueTime;
    private String startTime;
    private String endTime;
    /** Status of the meeting request a mail carries (MeetingStatus). */
    private String meetingStatus="";

    /*
     * The mail's own values. The task-named fields above serve mail too: serverId is MAILID,
     * modifiedTime DATE, subject sSUBJECT, folderId COLLECTIONID, dataSize MAIL_SIZE, channelName
     * the local ID of drafts and outbox rows, sourceUri the attachment picked in compose,
     * reminderTime REMINDER, tzName TIMEZONE and the recur fields the RECURSIVE_ columns.
     */
    private String from="";
    private String to="";
    private String cc="";
    private String bcc="";
    private String body="";
    private String plainText="";
    private String quotedText="";
    private String readStatus="";
    private String messageClass="";
    private String attachmentDetails="";
    private String truncated="";
    private String allDayEvent="";
    private String instanceType="";
    private String organizer="";
    private String responseRequested="";
    private String intendedBusyStatus="";
    private String globalObjectId="";
    private String dsKey="";
    private String signature="";
    private String folderName="";
    private String command="";
    private String threadTopic="";
    private String replyTo="";
    private String meetingRequest="";
    /** Date of a search result as the server wrote it. */
    private String dateString="";
    private String uid="";
    /** Parsed from a Sync response but stored in no column. */
    private String duration="";
    private String attendees="";
    private String response="";
    private String description="";
    private String recurrence="";
    private String recurrenceRaw="";
    /** Importance (PRIORITY): 0 low, 1 normal, 2 high; compose keeps its 1/3/5 choice here. */
    private int importance=1;
    private int fromSearch=0;
    private int plainCheck=0;
    /** Flag status: 0 none, 1 complete, 2 flagged. */
    private int flag=0;
    /** Send command of a draft or outbox mail: 0, 1 reply, 2 forward, -1 (a new mail) SendMail. */
    private short typeOfSend=-1;

    /**
     * Fills the fields declared without an initialiser: "" for each String, 0 for retryCount, -1
     * for syncState and ' ' for channel. A new field added without an initialiser needs a line
     * here, or its getter returns Java's default of null or 0.
     */
    public TaskData () {
        channel=' ';
        dueTime="";
        startTime="";
        endTime="";
        fileName="";
        mimeType="";
        bodyType="";
        sourceUri="";
        hash="";
        label="";
        retryCount = 0;
        tzName="";
        syncState=-1;
        folderId="";
    }

    public final void setRegenerate(String regenerate) {
        this.regenerate = regenerate;
    }

    /**
     * Returns "" until setRegenerate runs; the text comes back exactly as stored.
     */
    public final String getRegenerate() {
        return regenerate;
    }

    public final void setDeadOccur(String deadOccur) {
        this.deadOccur = deadOccur;
    }

    public final String getDeadOccur() {
        return deadOccur;
    }

    public final void setUtcStartDate(String utcStartDate) {
        this.utcStartDate = utcStartDate;
    }

    /**
     * 0 until setComplete runs; this is an int, unlike the text fields such as taskStatus.
     */
    public final int getComplete() {
        return complete;
    }

    /**
     * Stores text; the int status field has its own setStatus, and nothing here links the two.
     */
    public final void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public final String getLocation() {
        return location;
    }

    /**
     * Stored untrimmed; getTrimmedDueDate is its only reader and trims it, while getDueDate reads
     * the separate dueDate field.
     */
    public final void setDueDateRaw(String dueDateRaw) {
        this.dueDateRaw = dueDateRaw;
    }

    public final String getOwnerName() {
        return ownerName;
    }

    public final void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * -1 on a fresh object.
     */
    public final short getFlagLevel() {
        return flagLevel;
    }

    /**
     * Accepts null, after which getClientId returns null instead of the "" start value.
     */
    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public final String getClientId() {
        return clientId;
    }

    public final void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }

    public final String getUtcStartDate() {
        return utcStartDate;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * 1 on a fresh object, from the field initialiser.
     */
    public final int getStatus() {
        return status;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final String getDueTime() {
        return dueTime;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public final String getFileName() {
        return fileName;
    }

    /**
     * The parameter is named uri; the value lands in sourceUri, which getSourceUri returns
     * unchanged.
     */
    public final void setSourceUri(String uri) {
        this.sourceUri = uri;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public final String getBodyType() {
        return bodyType;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
    public final String getSourceUri() {
        return sourceUri;
    }
    /**
     * The parameter is named setting but fills tzName, which getTzName returns.
     */
    public final void setTzName(String setting) {
        this.tzName = setting;
    }

    public final String getHash() {
        return hash;
    }
    public final void setFolderId(String folderId) {
        this.folderId = folderId;
    }
    /**
     * "" until setLabel runs, from the constructor.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * 0 until setRetryCount runs, from the constructor.
     */
    public final int getRetryCount() {
        return retryCount;
    }

    public final String getTaskStatus() {
        return taskStatus;
    }

    /**
     * 0 on a fresh object.
     */
    public final int getOffType() {
        return offType;
    }

    public final String getTzName() {
        return tzName;
    }

    /**
     * -1 until setSyncState runs, as set in the constructor.
     */
    public final int getSyncState() {
        return syncState;
    }

    public final String getFolderId() {
        return folderId;
    }

    /**
     * Returns channelName, not the char field channel.
     */
    public final String getChannel() {
        return channelName;
    }

    public final void setComplete(int complete) {
        this.complete = complete;
    }

    /**
     * Replaces the -1 start value; any long is stored, negative ones included.
     */
    public final void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public final void setChannel(String channel) {
        this.channelName = channel;
    }

    /**
     * Takes a short, so an int value needs a cast, e.g. (short) 2.
     */
    public final void setFlagLevel(short flagLevel) {
        this.flagLevel = flagLevel;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * "" until setServerId runs.
     */
    public final String getServerId() {
        return serverId;
    }

    public final void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * 0 until setDataSize runs.
     */
    public final int getDataSize() {
        return dataSize;
    }

    public final void setOffType(int offType) {
        this.offType = offType;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * -1 until setModifiedTime runs.
     */
    public final long getModifiedTime() {
        return modifiedTime;
    }

    public final void setRetryCount(int count) {
        this.retryCount = count;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public final void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public final String getDueDate() {
        return dueDate;
    }

    public final void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    public final String getSortKey() {
        return sortKey;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final String getReminderTime() {
        return reminderTime;
    }

    public final void setDateCompleted(String dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    public final String getDateCompleted() {
        return dateCompleted;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getCategory() {
        return category;
    }

    public final void setSensitivity(String sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * Trims before returning, so " 2 " stored by setSensitivity comes back as "2"; a null stored
     * by setSensitivity makes this call throw NullPointerException.
     */
    public final String getSensitivity() {
        return sensitivity.trim();
    }

    public final void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * Reads dueDateRaw, not dueDate, and trims it: "abc " becomes "abc". A null stored by
     * setDueDateRaw makes this throw NullPointerException.
     */
    public final String getTrimmedDueDate() {
        return dueDateRaw.trim();
    }

    public final void setStartDateRaw(String startDateRaw) {
        this.startDateRaw = startDateRaw;
    }

    public final String getPriority() {
        return priority;
    }

    public final void setRecurType(String recurType) {
        this.recurType = recurType;
    }

    /**
     * Unlike its due counterpart, returns the raw start text untrimmed.
     */
    public final String getStartDateRaw() {
        return startDateRaw;
    }

    public final void setRecurInterval(String recurInterval) {
        this.recurInterval = recurInterval;
    }

    public final String getRecurType() {
        return recurType;
    }

    public final void setRecurDayOfWeek(String recurDayOfWeek) {
        this.recurDayOfWeek = recurDayOfWeek;
    }

    public final String getRecurInterval() {
        return recurInterval;
    }

    public final void setRecurOccurrence(String recurOccurrence) {
        this.recurOccurrence = recurOccurrence;
    }

    public final String getRecurOccurrence() {
        return recurOccurrence;
    }

    public final String getRecurDayOfWeek() {
        return recurDayOfWeek;
    }

    public final void setRecurDayInMonth(String recurDayInMonth) {
        this.recurDayInMonth = recurDayInMonth;
    }

    public final String getRecurDayInMonth() {
        return recurDayInMonth;
    }

    public final void setRecurInstance(String recurInstance) {
        this.recurInstance = recurInstance;
    }

    public final String getRecurInstance() {
        return recurInstance;
    }

    public final void setRecurMonth(String recurMonth) {
        this.recurMonth = recurMonth;
    }

    public final String getRecurMonth() {
        return recurMonth;
    }

    public final void setRecurUntil(String recurUntil) {
        this.recurUntil = recurUntil;
    }

    public final String getRecurUntil() {
        return recurUntil;
    }

    public final void setRecurStart(String recurStart) {
        this.recurStart = recurStart;
    }

    /**
     * Any text is stored as given, null included; getMeetingStatus returns "" only until this
     * runs.
     */
    public final void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public final String getMeetingStatus() {
        return meetingStatus;
    }

    public final String getRecurStart() {
        return recurStart;
    }

    public final void setTaskTone(String taskTone) {
        this.taskTone = taskTone;
    }

    public final String getTaskTone() {
        return taskTone;
    }

    public final void setTaskVib(String taskVib) {
        this.taskVib = taskVib;
    }

    public final String getTaskVib() {
        return taskVib;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final String getFrom() {
        return from;
    }

    public final void setTo(String to) {
        this.to = to;
    }

    public final String getTo() {
        return to;
    }

    public final void setCc(String cc) {
        this.cc = cc;
    }

    public final String getCc() {
        return cc;
    }

    public final void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public final String getBcc() {
        return bcc;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getBody() {
        return body;
    }

    public final void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public final String getPlainText() {
        return plainText;
    }

    public final void setQuotedText(String quotedText) {
        this.quotedText = quotedText;
    }

    public final String getQuotedText() {
        return quotedText;
    }

    public final void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public final String getReadStatus() {
        return readStatus;
    }

    public final void setMessageClass(String messageClass) {
        this.messageClass = messageClass;
    }

    public final String getMessageClass() {
        return messageClass;
    }

    public final void setAttachmentDetails(String attachmentDetails) {
        this.attachmentDetails = attachmentDetails;
    }

    public final String getAttachmentDetails() {
        return attachmentDetails;
    }

    public final void setTruncated(String truncated) {
        this.truncated = truncated;
    }

    public final String getTruncated() {
        return truncated;
    }

    public final void setAllDayEvent(String allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

    public final String getAllDayEvent() {
        return allDayEvent;
    }

    public final void setInstanceType(String instanceType) {
        this.instanceType = instanceType;
    }

    public final String getInstanceType() {
        return instanceType;
    }

    public final void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public final String getOrganizer() {
        return organizer;
    }

    public final void setResponseRequested(String responseRequested) {
        this.responseRequested = responseRequested;
    }

    public final String getResponseRequested() {
        return responseRequested;
    }

    public final void setIntendedBusyStatus(String intendedBusyStatus) {
        this.intendedBusyStatus = intendedBusyStatus;
    }

    public final String getIntendedBusyStatus() {
        return intendedBusyStatus;
    }

    public final void setGlobalObjectId(String globalObjectId) {
        this.globalObjectId = globalObjectId;
    }

    public final String getGlobalObjectId() {
        return globalObjectId;
    }

    public final void setDsKey(String dsKey) {
        this.dsKey = dsKey;
    }

    public final String getDsKey() {
        return dsKey;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public final String getFolderName() {
        return folderName;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    public final String getCommand() {
        return command;
    }

    public final void setThreadTopic(String threadTopic) {
        this.threadTopic = threadTopic;
    }

    public final String getThreadTopic() {
        return threadTopic;
    }

    public final void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public final String getReplyTo() {
        return replyTo;
    }

    public final void setMeetingRequest(String meetingRequest) {
        this.meetingRequest = meetingRequest;
    }

    public final String getMeetingRequest() {
        return meetingRequest;
    }

    public final void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * "" until setDateString runs.
     */
    public final String getDateString() {
        return dateString;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUid() {
        return uid;
    }

    /**
     * Stores any int without a range check.
     */
    public final void setImportance(int importance) {
        this.importance = importance;
    }

    /**
     * 1 on a fresh object.
     */
    public final int getImportance() {
        return importance;
    }

    public final void setFromSearch(int fromSearch) {
        this.fromSearch = fromSearch;
    }

    /**
     * 0 on a fresh object.
     */
    public final int getFromSearch() {
        return fromSearch;
    }

    public final void setPlainCheck(int plainCheck) {
        this.plainCheck = plainCheck;
    }

    /**
     * 0 on a fresh object.
     */
    public final int getPlainCheck() {
        return plainCheck;
    }

    /**
     * Stores any int; nothing here limits it to the three flag states.
     */
    public final void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * 0 on a fresh object.
     */
    public final int getFlag() {
        return flag;
    }

    /**
     * Takes a short; passing -1 restores the start value.
     */
    public final void setTypeOfSend(short typeOfSend) {
        this.typeOfSend = typeOfSend;
    }

    /**
     * -1 on a fresh object.
     */
    public final short getTypeOfSend() {
        return typeOfSend;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final void setAttendees(String attendees) {
        this.attendees = attendees;
    }

    public final void setResponse(String response) {
        this.response = response;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    public final void setRecurrenceRaw(String recurrenceRaw) {
        this.recurrenceRaw = recurrenceRaw;
    }
}
