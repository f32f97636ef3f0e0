/*
 * Holds the token tables for a WBXML encoding of a sync protocol: one list mapping each code page
 * name to its two-digit hex page number, and per-page lists mapping tag names to hex tag tokens. A
 * caller takes a page number from getCodePageNames, passes it as an int to getTagTable on the
 * shared instance, and looks up a tag name or token in the returned name and hex pairs. Page
 * numbers and tokens are uppercase hex strings, so callers convert them; for example "0D" is 13.
 * Tables are rebuilt on every call rather than kept.
 */
package com.galmeren.eas.wbxml;

public final class WbxmlCodePages  
{
	/**
	 * Created lazily by getInstance; being package-private, code in this package can also read or
	 * replace it directly.
	 */
	static WbxmlCodePages instance = null;
	/**
	 * Scratch slot for the table being returned; the finally block in getTagTable resets it to
	 * null after each call, so it holds no table between calls.
	 */
	private String[][] tagTable = null;

	/**
	 * The first call creates the instance and later calls return that same object while the field
	 * is unchanged. Only getTagTable needs it, since getCodePageNames is static.
	 */
	public static WbxmlCodePages getInstance() 
	{
		if(instance == null)
			instance = new WbxmlCodePages();
		return instance;
	}
	/**
	 * Each call builds and returns a new array of 21 name and hex pairs for pages 0 to 20. Row i
	 * holds page i, so the hex in row i parses to i; for example row 10 is {"ResolveRecipients",
	 * "0A"} and "0A" is 10. Because the array is new each time, a caller changing it does not
	 * affect later calls.
	 */
	public static String[][] getCodePageNames() 
	{

	    String codePageNames[][] = {
	    		{"AirSync", "00"},
	    		{"Contacts", "01"},
	    		{"Email", "02"},
	    		{"AirNotify", "03"},
	    		{"Cal", "04"},
	    		{"Move", "05"},
	    		{"ItemEstimate", "06"},
	    		{"FolderHierarchy", "07"},
	    		{"MeetingResponse", "08"},
	    		{"Tasks", "09"},
	    		{"ResolveRecipients", "0A"},
	    		{"ValidateCert", "0B"},
	    		{"Contacts2", "0C"},
	    		{"Ping", "0D"},
	    		{"Provision", "0E"},
	    		{"Search", "0F"},
	    		{"GAL", "10"},
	    		{"AirSyncBase", "11"},
	    		{"Settings", "12"},
	    		{"DocumentLibrary", "13"},
                {"ItemOperations", "14"},
	    		}; //End of code page names table
	    
	    // The names here line up with the cases of getTagTable: "Ping" at "0D" is case 13, whose
	    // first tag is also Ping.
	    return codePageNames;
	}

	/**
	 * Returns a new array of tag name and hex token pairs for the given page number, or null for
	 * any number outside 0 to 20. Names repeat across pages with different tokens, for example
	 * "Status" is "0E" on page 0 but "0B" on page 5, so a lookup needs both the page and the name.
	 * The method is synchronized, so concurrent calls cannot see each other's table in the shared
	 * field.
	 */
	public final synchronized String[][] getTagTable(int codePage) 
	{  
		// The try is there for its finally: the return value is taken before the finally runs, so
		// clearing the field afterwards does not change the array handed to the caller.
		try
	    {
	    // Each case lists its tags in token order starting at "05" with no gaps; in WBXML the
	    // tokens 0x00 to 0x04 are global tokens such as SWITCH_PAGE and END, so page-specific tags
	    // begin at 0x05.
	    switch (codePage) 
	    {
	        // Page 0 has 31 tags, "05" to "23"; "23" is 35 in decimal, and 35 - 5 + 1 = 31.
	        case 0: 
            tagTable = new String[][] {
                {"Sync", "05"},
                {"Responses", "06"},
                {"Add", "07"},
                {"Change", "08"},
                {"Delete", "09"},
                {"Fetch", "0A"},
                {"SyncKey", "0B"},
                {"ClientId", "0C"},
                {"ServerId", "0D"},
                {"Status", "0E"},
                {"Collection", "0F"},
                {"Class", "10"},
                {"Version", "11"},
                {"CollectionId", "12"},
                {"GetChanges", "13"},
                {"MoreAvailable", "14"},
                {"WindowSize", "15"},
                {"Commands", "16"},
                {"Options", "17"},
                {"FilterType", "18"},
                {"Truncation", "19"},
                {"RTFTruncation", "1A"},
                {"Conflict", "1B"},
                {"Collections", "1C"},
                {"ApplicationData", "1D"},
                {"DeletesAsMoves", "1E"},
                {"NotifyGUID", "1F"},
                {"Supported", "20"},
                {"SoftDelete", "21"},
                {"MIMESupport", "22"},
                {"MIMETruncation", "23"}
            };
        	break;
        // Page 1 has 56 tags, "05" to "3C". "Body" here is "09" while on page 2 it is "0C", so the
        // same name encodes differently per page.
        case 1:
        	tagTable = new String[][] {
        			{"Anniversary", "05"},
        			{"AssistantName", "06"},
        			{"AssistantTelephoneNumber", "07"},
        			{"Birthday", "08"},
        			{"Body", "09"},
        			{"BodySize", "0A"},
        			{"BodyTruncated", "0B"},
        			{"Business2TelephoneNumber", "0C"},
        			{"BusinessAddressCity", "0D"},
        			{"BusinessAddressCountry", "0E"},
        			{"BusinessAddressPostalCode", "0F"},
        			{"BusinessAddressState", "10"},
        			{"BusinessAddressStreet", "11"},
        			{"BusinessFaxNumber", "12"},
        			{"BusinessTelephoneNumber", "13"},
        			{"CarTelephoneNumber", "14"},
        			{"Categories", "15"},
        			{"Category", "16"},
        			{"Children", "17"},
        			{"Child", "18"},
        			{"CompanyName", "19"},
        			{"Department", "1A"},
        			{"Email1Address", "1B"},
        			{"Email2Address", "1C"},
        			{"Email3Address", "1D"},
        			{"FileAs", "1E"},
        			{"FirstName", "1F"},
        			{"Home2TelephoneNumber", "20"},
        			{"HomeAddressCity", "21"},
        			{"HomeAddressCountry", "22"},
        			{"HomeAddressPostalCode", "23"},
        			{"HomeAddressState", "24"},
        			{"HomeAddressStreet", "25"},
        			{"HomeFaxNumber", "26"},
        			{"HomeTelephoneNumber", "27"},
        			{"JobTitle", "28"},
        			{"LastName", "29"},
        			{"MiddleName", "2A"},
        			{"MobileTelephoneNumber", "2B"},
        			{"OfficeLocation", "2C"},
        			{"OtherAddressCity", "2D"},
        			{"OtherAddressCountry", "2E"},
        			{"OtherAddressPostalCode", "2F"},
        			{"OtherAddressState", "30"},
        			{"OtherAddressStreet", "31"},
        			{"PagerNumber", "32"},
        			{"RadioTelephoneNumber", "33"},
        			{"Spouse", "34"},
        			{"Suffix", "35"},
        			{"Title", "36"},
        			{"Webpage", "37"},
        			{"YomiCompanyName", "38"},
        			{"YomiFirstName", "39"},
        			{"YomiLastName", "3A"},
        			{"CompressedRTF", "3B"},
        			{"Picture", "3C"}
        		};
            break;
	        // Page 2 has 58 tags, "05" to "3E", the largest table; its recurrence fields use
	        // underscores, for example "Recurrence_Type" at "29".
	        case 2:
            tagTable = new String[][] {
                {"Attachment", "05"},
                {"Attachments", "06"},
                {"AttName", "07"},
                {"AttSize", "08"},
                {"AttOId", "09"},
                {"AttMethod", "0A"},
                {"AttRemoved", "0B"},
                {"Body", "0C"},
                {"BodySize", "0D"},
                {"BodyTruncated", "0E"},
                {"DateReceived", "0F"},
                {"DisplayName", "10"},
                {"DisplayTo", "11"},
                {"Importance", "12"},
                {"MessageClass", "13"},
                {"Subject", "14"},
                {"Read", "15"},
                {"To", "16"},
                {"CC", "17"},
                {"From", "18"},
                {"ReplyTo", "19"},
                {"AllDayEvent", "1A"},
                {"Categories", "1B"},
                {"Category", "1C"},
                {"DTStamp", "1D"},
                {"EndTime", "1E"},
                {"InstanceType", "1F"},
                {"IntDBusyStatus", "20"},
                {"Location", "21"},
                {"MeetingRequest", "22"},
                {"Organizer", "23"},
                {"RecurrenceId", "24"},
                {"Reminder", "25"},
                {"ResponseRequested", "26"},
                {"Recurrences", "27"},
                {"Recurrence", "28"},
                {"Recurrence_Type", "29"},
                {"Recurrence_Until", "2A"},
                {"Recurrence_Occurrences", "2B"},
                {"Recurrence_Interval", "2C"},
                {"Recurrence_DayOfWeek", "2D"},
                {"Recurrence_DayOfMonth", "2E"},
                {"Recurrence_WeekOfMonth", "2F"},
                {"Recurrence_MonthOfYear", "30"},
                {"StartTime", "31"},
                {"Sensitivity", "32"},
                {"TimeZone", "33"},
                {"GlobalObjId", "34"},
                {"ThreadTopic", "35"},
                {"MIMEData", "36"},
                {"MIMETruncated", "37"},
                {"MIMESize", "38"},
                {"InternetCPID", "39"},
                {"Flag", "3A"},
                {"FlagStatus", "3B"},
                {"ContentClass", "3C"},
                {"FlagType", "3D"},
                {"CompleteTime", "3E"}
            };
            break;
	        // Page 3 has 19 tags, "05" to "17".
	        case 3:
		 tagTable = new String[][] {
		        {"Notify", "05"},
		        {"Notification", "06"},
		        {"Version", "07"},
		        {"LifeTime", "08"},
		        {"DeviceInfo", "09"},
		        {"Enable", "0A"},
		        {"Folder", "0B"},
		        {"ServerId", "0C"},
		        {"DeviceAddress", "0D"},
		        {"ValidCarrierProfiles", "0E"},
		        {"CarrierProfile", "0F"},
		        {"Status", "10"},
		        {"Responses", "11"},
		        {"Devices", "12"},
		        {"Device", "13"},
		        {"Id", "14"},
		        {"Expiry", "15"},
		        {"NotifyGUID", "16"},
		        {"DeviceFriendlyName", "17"}
		        };
	     break;
	        // Page 4 has 46 tags, "05" to "32"; "Recurrence_Type" here is "1C", not page 2's "29".
	        case 4:
			 tagTable = new String[][] {
	        {"TimeZone", "05"},
	        {"AllDayEvent", "06"},
	        {"Attendees", "07"},
	        {"Attendee", "08"},
	        {"Attendee_Email", "09"},
	        {"Attendee_Name", "0A"},
	        {"Body", "0B"},
	        {"BodyTruncated", "0C"},
	        {"BusyStatus", "0D"},
	        {"Categories", "0E"},
	        {"Category", "0F"},
	        {"Compressed_RTF", "10"},
	        {"DTStamp", "11"},
	        {"EndTime", "12"},
	        {"Exception", "13"},
	        {"Exceptions", "14"},
	        {"Exception_IsDeleted", "15"},
	        {"Exception_StartTime", "16"},
	        {"Location", "17"},
	        {"MeetingStatus", "18"},
	        {"Organizer_Email", "19"},
	        {"Organizer_Name", "1A"},
	        {"Recurrence", "1B"},
	        {"Recurrence_Type", "1C"},
	        {"Recurrence_Until", "1D"},
	        {"Recurrence_Occurrences", "1E"},
	        {"Recurrence_Interval", "1F"},
	        {"Recurrence_DayOfWeek", "20"},
	        {"Recurrence_DayOfMonth", "21"},
	        {"Recurrence_WeekOfMonth", "22"},
	        {"Recurrence_MonthOfYear", "23"},
	        {"Reminder", "24"},
	        {"Sensitivity", "25"},
	        {"Subject", "26"},
	        {"StartTime", "27"},
	        {"UID", "28"},
	        {"Attendee_Status", "29"},
	        {"Attendee_Type", "2A"},
	        {"Attachment", "2B"},
	        {"Attachments", "2C"},
	        {"AttName", "2D"},
	        {"AttSize", "2E"},
	        {"AttOid", "2F"},
	        {"AttMethod", "30"},
	        {"AttRemoved", "31"},
	        {"DisplayName", "32"}
	        };
	     break;
	        // Page 5 has 8 tags, "05" to "0C".
	        case 5:
			 tagTable = new String[][] {
			 {"MoveItems", "05"},
			 {"Move", "06"},
			 {"SrcMsgId", "07"},
			 {"SrcFldId", "08"},
			 {"DstFldId", "09"},
			 {"Response", "0A"},
			 {"Status", "0B"},
			 {"DstMsgId", "0C"}
			 };
	     break;
	        // Page 6 has 10 tags, "05" to "0E".
	        case 6:
			 tagTable = new String[][] {
	        {"GetItemEstimate", "05"},
	        {"Version", "06"},
	        {"Collections", "07"},
	        {"Collection", "08"},
	        {"Class", "09"},
	        {"CollectionId", "0A"},
	        {"DateTime", "0B"},
	        {"Estimate", "0C"},
	        {"Response", "0D"},
	        {"Status", "0E"}
	        };
	     break;
	        // Page 7 has 20 tags, "05" to "18"; "SyncKey" here is "12", not page 0's "0B".
	        case 7:
			 tagTable = new String[][] {
	        {"Folders", "05"},
	        {"Folder", "06"},
	        {"DisplayName", "07"},
	        {"ServerId", "08"},
	        {"ParentId", "09"},
	        {"Type", "0A"},
	        {"Response", "0B"},
	        {"Status", "0C"},
	        {"ContentClass", "0D"},
	        {"Changes", "0E"},
	        {"Add", "0F"},
	        {"Delete", "10"},
	        {"Update", "11"},
	        {"SyncKey", "12"},
	        {"CreateCmd", "13"},
	        {"DeleteCmd", "14"},
	        {"UpdateCmd", "15"},
	        {"FolderSync", "16"},
	        {"Count", "17"},
	        {"Version", "18"}
	        };
	     break;
	        // Page 8 has 9 tags, "05" to "0D".
	        case 8:
			 tagTable = new String[][] {
	        {"CalendarId", "05"},
	        {"CollectionId", "06"},
	        {"MeetingResponse", "07"},
	        {"RequestId", "08"},
	        {"Request", "09"},
	        {"Result", "0A"},
	        {"Status", "0B"},
	        {"UserResponse", "0C"},
	        {"Version", "0D"}
	        };
	     break;
	        // Page 9 has 31 tags, "05" to "23"; it spells "RecurrenceType" without an underscore
	        // at "10", so name lookups must use the exact spelling of the page in question.
	        case 9:
			 tagTable = new String[][] {
	        {"Body", "05"},
	        {"BodySize", "06"},
	        {"BodyTruncated", "07"},
	        {"Categories", "08"},
	        {"Category", "09"},
	        {"Complete", "0A"},
	        {"DateCompleted", "0B"},
	        {"DueDate", "0C"},
	        {"UTCDueDate", "0D"},
	        {"Importance", "0E"},
	        {"Recurrence", "0F"},
	        {"RecurrenceType", "10"},
	        {"Start", "11"},
	        {"Recurrence_Until", "12"},
	        {"Recurrence_Occurrences", "13"},
	        {"Recurrence_Interval", "14"},
	        {"Recurrence_DayOfMonth", "15"},
	        {"Recurrence_DayOfWeek", "16"},
	        {"Recurrence_WeekOfMonth", "17"},
	        {"Recurrence_MonthOfYear", "18"},
	        {"Regenerate", "19"},
	        {"DeadOccur", "1A"},
	        {"ReminderSet", "1B"},
	        {"ReminderTime", "1C"},
	        {"Sensitivity", "1D"},
	        {"StartDate", "1E"},
	        {"UTCStartDate", "1F"},
	        {"Subject", "20"},
	        {"CompressedRTF", "21"},
	        {"OrdinalDate", "22"},
	        {"SubOrdinalDate", "23"}
	        };
	     break;
	        // Page 10 has 17 tags, "05" to "15".
	        case 10:
			 tagTable = new String[][] {
			 {"ResolveRecipients", "05"},
			 {"Response", "06"},
			 {"Status", "07"},
			 {"Type", "08"},
			 {"Recipient", "09"},
			 {"DisplayName", "0A"},
			 {"EmailAddress", "0B"},
			 {"Certificates", "0C"},
			 {"Certificate", "0D"},
			 {"MiniCert", "0E"},
			 {"Options", "0F"},
			 {"To", "10"},
			 {"CertRertrieval", "11"},
			 {"RecipientCount", "12"},
			 {"MaxCertificates", "13"},
			 {"MaxAmbigRecips", "14"},
			 {"CertCount", "15"}
	        };
	     break;
	        // Page 11 has 6 tags, "05" to "0A".
	        case 11:
			 tagTable = new String[][] {
			 {"ValidateCert", "05"},
			 {"Certificates", "06"},
			 {"Certificate", "07"},
			 {"CertificateChain", "08"},
			 {"CheckCRL", "09"},
			 {"Status", "0A"}
	        };
	     break;
	        // Page 12 has 10 tags, "05" to "0E", and shares no names with page 1.
	        case 12:
			 tagTable = new String[][] {
	        {"CustomerId", "05"},
	        {"GovernmentId", "06"},
	        {"IMAddress", "07"},
	        {"IMAddress2", "08"},
	        {"IMAddress3", "09"},
	        {"ManagerName", "0A"},
	        {"CompanyMainPhone", "0B"},
	        {"AccountName", "0C"},
	        {"NickName", "0D"},
	        {"MMS", "0E"}
	        };
	     break;
	        // Page 13 has 9 tags, "05" to "0D"; "HeartbeatInterval" is "08".
	        case 13:
			 tagTable = new String[][] {
			 {"Ping", "05"},
			 {"AutdState", "06"},
			 {"Status", "07"},
			 {"HeartbeatInterval", "08"},
			 {"Folders", "09"},
			 {"Folder", "0A"},
			 {"Id", "0B"},
			 {"Class", "0C"},
			 {"MaxFolders", "0D"}
			 };
	     break;
	        // Page 14 has 22 tags, "05" to "1A"; the values are plain two-character strings like
	        // every other page.
	        case 14:
	        	tagTable = new String[][] {
	    		{"Provision", "05"  },
	    		{"Policies", "06"  },
	    		{"Policy", "07"  },
	    		{"PolicyType", "08"  },
	    		{"PolicyKey", "09"  },
	    		{"Data", "0A"  },
	    		{"Status", "0B"  },
	    		{"RemoteWipe", "0C"  },
	    		{"EASProvisionDoc", "0D"  },
	    		{"DevicePasswordEnabled", "0E"  },
	    		{"AlphanumericDevicePasswordRequired", "0F"  },
	    		{"DeviceEncryptionEnabled", "10"  },
	    		{"PasswordRecoveryEnabled", "11"  },
	    		{"DocumentBrowseEnabled", "12"  },
	    		{"AttachmentsEnabled", "13"  },
	    		{"MinDevicePasswordLength", "14"  },
	    		{"MaxInactivityTimeDeviceLock", "15"  },
	    		{"MaxDevicePasswordFailedAttempts", "16"  },
	    		{"MaxAttachmentSize", "17"  },
	    		{"AllowSimpleDevicePassword", "18"  },
	    		{"DevicePasswordExpiration", "19"  },
	    		{"DevicePasswordHistory", "1A"  }	        };
	     break;
	        // Page 15 has 25 tags, "05" to "1D".
	        case 15:
			 tagTable = new String[][] {
	        {"Search", "05"},
	        {"Stores", "06"},
	        {"Store", "07"},
	        {"Name", "08"},
	        {"Query", "09"},
	        {"Options", "0A"},
	        {"Range", "0B"},
	        {"Status", "0C"},
	        {"Response", "0D"},
	        {"Result", "0E"},
	        {"Properties", "0F"},
	        {"Total", "10"},
	        {"EqualTo", "11"},
	        {"Value", "12"},
	        {"And", "13"},
	        {"Or", "14"},
	        {"FreeText", "15"},
	        {"Substring", "16"},
	        {"DeepTraversal", "17"},
	        {"LongId", "18"},
	        {"RebuildResults", "19"},
	        {"LessThan", "1A"},
	        {"GreaterThan", "1B"},
	        {"Schema", "1C"},
	        {"Supported", "1D"}
			 };
	     break;
	        // Page 16 has 11 tags, "05" to "0F".
	        case 16:
			 tagTable = new String[][] {
			 {"DisplayName", "05"},
			 {"Phone", "06"},
			 {"Office", "07"},
			 {"Title", "08"},
			 {"Company", "09"},
			 {"Alias", "0A"},
			 {"FirstName", "0B"},
			 {"LastName", "0C"},
			 {"HomePhone", "0D"},
			 {"MobilePhone", "0E"},
			 {"EmailAddress", "0F"}
			 };
	     break;
	        // Page 17 has 19 tags, "05" to "17".
	        case 17:
			 tagTable = new String[][] {
			 {"BodyPreference", "05"},
			 {"Type", "06"},
			 {"TruncationSize", "07"},
			 {"AllOrNone", "08"},
			 {"Restriction", "09"},
			 {"Body", "0A"},
			 {"Data", "0B"},
			 {"EstimatedDataSize", "0C"},
			 {"Truncated", "0D"},
			 {"Attachments", "0E"},
			 {"Attachment", "0F"},
			 {"DisplayName", "10"},
			 {"FileReference", "11"},
			 {"Method", "12"},
			 {"ContentId", "13"},
			 {"ContentLocation", "14"},
			 {"IsInline", "15"},
			 {"NativeBodyType", "16"},
			 {"ContentType", "17"}
			 };
	     break;
	        // Page 18 has 27 tags, "05" to "1F".
	        case 18:
			 tagTable = new String[][] {
			 {"Settings", "05"},
			 {"Status", "06"},
			 {"Get", "07"},
			 {"Set", "08"},
			 {"Oof", "09"},
			 {"OofState", "0A"},
			 {"StartTime", "0B"},
			 {"EndTime", "0C"},
			 {"OofMessage", "0D"},
			 {"AppliesToInternal", "0E"},
			 {"AppliesToExternalKnown", "0F"},
			 {"AppliesToExternalUnknown", "10"},
			 {"Enabled", "11"},
			 {"ReplyMessage", "12"},
			 {"BodyType", "13"},
			 {"DevicePassword", "14"},
			 {"Password", "15"},
			 {"DeviceInformaton", "16"},
			 {"Model", "17"},
			 {"IMEI", "18"},
			 {"FriendlyName", "19"},
			 {"OS", "1A"},
			 {"OSLanguage", "1B"},
			 {"PhoneNumber", "1C"},
			 {"UserInformation", "1D"},
			 {"EmailAddresses", "1E"},
			 {"SmtpAddress", "1F"}
			 };
	     break;
	        // Page 19 has 8 tags, "05" to "0C".
	        case 19:
			 tagTable = new String[][] {
	            { "LinkId", "05"},
	            { "DisplayName", "06"},
	            { "IsFolder", "07"},
	            { "CreationDate", "08"},
	            { "LastModifiedDate", "09"},
	            { "IsHidden", "0A"},
	            { "ContentLength", "0B"},
	            { "ContentType", "0C"}
	            };
	        break;
	        // Page 20 has 15 tags, "05" to "13"; it is the highest page handled, so 21 or above
	        // falls through the switch.
	        case 20:
			 tagTable = new String[][] {
	            {"ItemOperations", "05"},
	            {"Fetch", "06"},
	            {"Store", "07"},
	            {"Options", "08"},
	            {"Range", "09"},
	            {"Total", "0A"},
	            {"Properties", "0B"},
	            {"Data", "0C"},
	            {"Status", "0D"},
	            {"Response", "0E"},
	            {"Version", "0F"},
	            {"Schema", "10"},
	            {"Part", "11"},
	            {"EmptyFolderContents", "12"},
	            {"DeleteSubFolders", "13"}
	            };
	        break;
	        	
	    } //end of switch
	    
	    // For an unmatched page number nothing above assigned the field, which is null on entry,
	    // so this returns null and callers must check for it.
	    return tagTable;
	    }
	    finally
	    {
	    	// Clearing the field means the object keeps no table between calls, and an unmatched
	    	// page number cannot return the previous call's table.
	    	tagTable = null;
	    }
	}
}
