/*
 * Converts calendar times between the device time zone, UTC and a zone held in the 172-byte
 * little-endian EAS time zone structure, and steps recurring events forward by days, weeks, months
 * or years. Zone rules arrive as '|'-separated numbers from a resource array chosen by
 * loadTimeZoneIndex and kept in SyncSchedules.timeZoneFields. loadZoneForDate and formatLocalTime
 * turn those rules into one year's daylight start and end instants and leave the offsets in
 * SyncSchedules.standardOffset and scheduleFlags. decodeTimeZoneData reads a received structure
 * into bias fields and date vectors, which computeBlobDstBounds and the recurrence methods use to
 * correct steps that cross its daylight period, and applyTimeZoneForDate writes the configured
 * rules back out Base64 encoded. All callers share one instance from getInstance, whose many
 * scratch fields, including the Calendar, are overwritten by later calls, so a result must be read
 * before the next call.
 */
package com.galmeren.eas.calendar;

import android.content.Context;

import com.galmeren.eas.database.SelectionDatabase;
import com.galmeren.eas.prefs.Base64Codec;
import com.galmeren.eas.prefs.SyncSchedules;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public final class EasTimeZoneHelper
{
    /**
     * Single shared instance, created on the first getInstance call. Every field below is
     * per-instance state seen by all callers.
     */
    public static EasTimeZoneHelper instance;
    /**
     * Bias, standard bias and daylight bias in minutes. parseTimeZoneBlob reads them from bytes
     * 0-3, bytes 84-87 and the last four bytes of a decoded structure.
     */
    int               bias;
    int               standardBias;
    int               daylightBias;
    /**
     * Return buffer of intToBytes and shortToBytes, replaced on every call, and also the Base64
     * output of decodeTimeZoneData. A caller must copy the bytes out before the next conversion.
     */
    byte[]            byteBuffer;
    /**
     * Device-side biases. Whenever either differs from bias or daylightBias, the recurrence
     * methods apply the decoded structure's daylight corrections. When daylightBias is 0 but
     * deviceDaylightBias is not, they apply one-hour corrections from the device zone instead.
     */
    int               deviceBias;
    int               deviceDaylightBias;
    /**
     * Working instant and step length of addDaysToDate; both are zeroed before it returns.
     */
    long              shiftedTime;
    long              shiftMillis;
    String            pickerText;
    /**
     * Scratch Calendar. Each method that reads it first creates a new one, and many set it back to
     * null afterwards.
     */
    private Calendar  calendar;
    /**
     * Working values of the month grid in computeRecurringDate and buildMonthGrid: the column of
     * day 1, the days in the month, the running cell and day counters, and the row and column
     * being scanned.
     */
    int               firstDayOffset;
    int               monthLength;
    int               cellIndex;
    int               dayCounter;
    int               weekRow;
    int               dayColumn;
    int               hour;
    int               minute;
    /**
     * Text scratch slots. The parse methods keep substrings here, and scratch also carries
     * nextdayname's result, the Base64 text in encodeTimeZone and the return value of
     * advanceByInterval.
     */
    String            firstField;
    String            secondField;
    String            scratch;
    /**
     * The 172-byte zone structure that encodeTimeZone writes or parseTimeZoneBlob reads.
     */
    byte[]            tzBlob;
    /**
     * Parallel resource arrays. timeZoneNames is searched for the device zone ID, and the same
     * index selects the '|'-separated rule text in timeZoneValues.
     */
    String[]          timeZoneValues;
    String[]          timeZoneNames;
    String            dateText;
    /**
     * Daylight period of the configured zone for one year, kept both as 'yyyyMMddTHH0000Z' text
     * and as instants. dstStart comes from rule fields 6-9 and dstEnd from fields 1-4. Both are 0
     * when field 10 is '0'.
     */
    String            dstStartText;
    String            dstEndText;
    long              dstStart;
    long              dstEnd;
    /**
     * Six-by-seven grid of day numbers, with 0 in empty cells and column 0 matching
     * Calendar.SUNDAY. It is rebuilt for each use, and the zone loaders clear it.
     */
    int[][]           monthGrid;
    int               scratchYear;
    int               scratchMonth;
    int               scratchValue;
    long              parsedMillis;
    String            formatted;
    /**
     * Decoded names and date vectors. Each date vector holds eight decimal strings, one per 16-bit
     * word: entry 1 is the month, entry 2 must be 0 for a day to be picked, entry 3 is the
     * occurrence and entry 4 the hour.
     */
    String            standardName;
    Vector            standardDate;
    String            daylightName;
    Vector            daylightDate;
    /**
     * Date-word vectors that encodeZoneRules builds and clears after encoding.
     */
    Vector            daylightDateOut;
    Vector            standardDateOut;
    /**
     * Numeric rule fields parsed by encodeZoneRules, in the order of SyncSchedules.timeZoneFields.
     */
    int[]             zoneValues;
    /**
     * Seven day names from resources. dayNameOf and formatHttpDate index them as Calendar
     * DAY_OF_WEEK minus 1, and the mask converters map bit n to entry n.
     */
    public String[]   weekNames;
    /**
     * Month names from resources, indexed by Calendar.MONTH (0 to 11).
     */
    String[]          monthNames;
    /**
     * Daylight period of the decoded structure for one year, filled by computeBlobDstBounds.
     */
    String            blobDstStartText;
    String            blobDstEndText;
    long              blobDstStart;
    long              blobDstEnd;
    /**
     * One-shot flags for the decoded structure's daylight corrections. checkDstStart stays true
     * until a step has entered daylight time and had its bias added, and checkDstEnd stays true
     * until a step has left it and had the bias removed. They persist between calls, so a series
     * corrects each crossing once. A change of year or resetDstFlags sets both again.
     */
    boolean           checkDstStart;
    boolean           checkDstEnd;
    /**
     * Last result of computeFixedDate or computeRecurringDate.
     */
    String            computedDate;
    /**
     * True when a series start lies outside the device's daylight period. It decides whether a
     * step into that period gains an hour or a step out of it loses one.
     */
    boolean           startOutsideDst;
    /**
     * Used only to open SelectionDatabase in loadTimeZoneIndex.
     */
    Context           context;

    /**
     * Loads the four resource string arrays. getInstance is the only caller, so they are read once
     * per instance.
     */
    private EasTimeZoneHelper(Context context)
    {
        timeZoneValues   = null;
        timeZoneNames    = null;
        dateText         = "";
        dstStartText     = "";
        dstEndText       = "";
        dstStart         = 0L;
        dstEnd           = 0L;
        monthGrid        = null;
        scratchYear      = 0;
        scratchMonth     = 0;
        scratchValue     = 0;
        parsedMillis     = 0L;
        formatted        = "";
        standardName     = "";
        standardDate     = null;
        daylightName     = "";
        daylightDate     = null;
        daylightDateOut  = null;
        standardDateOut  = null;
        zoneValues       = null;
        weekNames        = null;
        monthNames       = null;
        blobDstStartText = "";
        blobDstEndText   = "";
        blobDstStart     = 0L;
        blobDstEnd       = 0L;
        checkDstStart    = true;
        checkDstEnd      = true;
        computedDate     = "";
        startOutsideDst  = true;
        timeZoneValues = context.getResources().getStringArray(com.galmeren.gapp.ui.activity.R.array.TimeZone_Value);
        timeZoneNames  = context.getResources().getStringArray(com.galmeren.gapp.ui.activity.R.array.TIMEZONE_NAME);
        weekNames      = context.getResources().getStringArray(com.galmeren.gapp.ui.activity.R.array.WEEK_NAME);
        monthNames     = context.getResources().getStringArray(com.galmeren.gapp.ui.activity.R.array.MONTH_NAME);
        this.context   = context;
    }

    // Days of a zero-based month in a non-leap year
    public static int daysInMonth(int month)
    {
        // A month outside 0-11 yields 0. February is always 28 here; buildMonthGrid and
        // computeRecurringDate add the leap day themselves.
        int n = 0;
        switch (month)
        {
            case 1:  n = 28; break;
            case 3:  case 5: case 8: case 10: n = 30; break;
            case 0: case 2: case 4: case 6: case 7: case 9: case 11: n = 31; break;
        }
        return n;
    }

    // Builds the weekday bit mask (first day name = 1 ... last = 64) from day names
    private int namesToWeekMask(Vector vector)
    {
        // Example: a vector holding weekNames[1] and weekNames[3] gives 2 + 8 = 10. Names not in
        // weekNames add nothing, and a name listed twice is added twice, so two copies of
        // weekNames[0] give 2.
        int mask = 0;
        for (int i = 0; i < vector.size(); i++)
        {
            if (vector.elementAt(i).toString().equals(weekNames[0])) { mask += 1; }
            else if (vector.elementAt(i).toString().equals(weekNames[1])) { mask += 2; }
            else if (vector.elementAt(i).toString().equals(weekNames[2])) { mask += 4; }
            else if (vector.elementAt(i).toString().equals(weekNames[3])) { mask += 8; }
            else if (vector.elementAt(i).toString().equals(weekNames[4])) { mask += 16; }
            else if (vector.elementAt(i).toString().equals(weekNames[5])) { mask += 32; }
            else if (vector.elementAt(i).toString().equals(weekNames[6])) { mask += 64; }
        }
        return mask;
    }

    // Little-endian bytes to int
    private static int bytesToInt(byte[] bytes)
    {
        // Each byte is taken as unsigned 0-255 and shifted 8 bits per position, first byte lowest.
        // The four bytes 0x88 0xFF 0xFF 0xFF give -120. The two-byte words read by
        // parseTimeZoneBlob come out in 0 to 65535, so a word is never negative.
        int value = 0;
        for (int index = 0, length = bytes.length; index < length; index++)
        {
            value += (bytes[index] < 0 ? 256 + (int) bytes[index] : (int) bytes[index]) << (8 * index);
        }
        return value;
    }

    public static EasTimeZoneHelper getInstance(Context context)
    {
        // Created lazily without locking. The Context of the first call is kept, and contexts
        // passed later are ignored while the instance lives.
        if (instance == null)
        {
            instance = new EasTimeZoneHelper(context);
        }
        return instance;
    }

    /**
     * Returns the neighbour of a day name in weekNames order. With followEas true it returns the
     * next entry, wrapping weekNames[6] to weekNames[0]; with false it returns the previous entry,
     * wrapping weekNames[0] to weekNames[6]. A name not in weekNames gives the empty string, and
     * the result is also left in scratch.
     */
    private String nextdayname(String day, boolean followEas)
    {
        this.scratch = "";
        if (day.equals(weekNames[0]) && followEas) { this.scratch = weekNames[1]; }
        else if (day.equals(weekNames[0])) { this.scratch = weekNames[6]; }
        if (day.equals(weekNames[1]) && followEas) { this.scratch = weekNames[2]; }
        else if (day.equals(weekNames[1])) { this.scratch = weekNames[0]; }
        if (day.equals(weekNames[2]) && followEas) { this.scratch = weekNames[3]; }
        else if (day.equals(weekNames[2])) { this.scratch = weekNames[1]; }
        if (day.equals(weekNames[3]) && followEas) { this.scratch = weekNames[4]; }
        else if (day.equals(weekNames[3])) { this.scratch = weekNames[2]; }
        if (day.equals(weekNames[4]) && followEas) { this.scratch = weekNames[5]; }
        else if (day.equals(weekNames[4])) { this.scratch = weekNames[3]; }
        if (day.equals(weekNames[5]) && followEas) { this.scratch = weekNames[6]; }
        else if (day.equals(weekNames[5])) { this.scratch = weekNames[4]; }
        if (day.equals(weekNames[6]) && followEas) { this.scratch = weekNames[0]; }
        else if (day.equals(weekNames[6])) { this.scratch = weekNames[5]; }
        return this.scratch;
    }

    // Packs the zone rules into the 172-byte EAS time zone structure and stores it Base64 encoded
    private synchronized void encodeTimeZone(int i, String string, Vector vector, String string2, Vector vector2, int i2)
    {
        try
        {
            // Layout written, all little-endian: bytes 0-3 hold bias i, 4-67 the standard name,
            // 68-83 eight 16-bit standard date words, 84-87 the standard bias, 88-151 the daylight
            // name, 152-167 the daylight date words, and 168-171 the daylight bias i2. Each call
            // uses a new zeroed array, so bytes left untouched stay 0.
            this.tzBlob = new byte[172];
            byte[] intBytes = intToBytes(i);
            for (int i3 = 0; i3 < 4; i3++) { this.tzBlob[i3] = intBytes[i3]; }
            // Each name byte goes to every second position and the byte after it stays 0, which
            // gives one 16-bit little-endian character per single-byte character. After the first
            // pass, length is 0 and later passes only advance h to 68.
            byte[] nameBytes = string.trim().getBytes();
            int length = nameBytes.length;
            int h = 4;
            while (h < 68) { for (int i3 = 0; i3 < length; i3++) { this.tzBlob[h] = nameBytes[i3]; ++h; ++h; } ++h; length = 0; }
            h = 68;
            // One pass over the vector writes two bytes per entry, so the eight entries that
            // encodeZoneRules supplies fill bytes 68-83 exactly and end the while loop.
            while (h < 84)
            {
                int size = vector.size();
                for (int q = 0; q < size; q++)
                {
                    byte[] shortBytes = shortToBytes(Integer.parseInt(vector.elementAt(q).toString().trim()));
                    for (int i3 = 0; i3 < shortBytes.length; i3++) { this.tzBlob[h] = shortBytes[i3]; ++h; }
                }
            }
            // The standard bias is written as 0 whatever the rule text holds.
            intBytes = intToBytes(0);
            for (int wq = 84, hh = 0; wq < 88; wq++, hh++) { this.tzBlob[wq] = intBytes[hh]; }
            nameBytes = string2.trim().getBytes(); length = nameBytes.length;
            h = 88;
            // Copies the daylight name into bytes 88-151 the same every-second-byte way. Once i3
            // reaches length, length is set to 0, and each later pass only steps h until it
            // reaches 152.
            mainLoop: while (h < 152)
            {
                int i3 = 0;
                while (true)
                {
                    if (i3 >= length) { ++h; length = 0; continue mainLoop; }
                    try
                    {
                        this.tzBlob[h] = nameBytes[i3]; h++; ++h; i3++;
                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace(); break;
                    }
                }
                break;
            }
            h = 152;
            while (h < 168)
            {
                int size = vector2.size();
                for (int ws = 0; ws < size; ws++)
                {
                    String string3 = vector2.elementAt(ws).toString().trim();
                    if (string3 != null)
                    {
                        byte[] shortBytes = shortToBytes(Integer.parseInt(string3));
                        for (int i3 = 0; i3 < shortBytes.length; i3++) { this.tzBlob[h] = shortBytes[i3]; ++h; }
                    }
                }
            }
            intBytes = intToBytes(i2);
            for (int wq = 168, hh = 0; wq < 172; wq++, hh++) { this.tzBlob[wq] = intBytes[hh]; }
            if (this.scratch != null) { this.scratch = ""; }
            // Line breaks from Base64Codec are removed so the stored text is a single line.
            this.scratch = Base64Codec.encode(this.tzBlob, this.tzBlob.length);
            this.scratch = this.scratch.replaceAll("\r\n", "");
        }
        finally
        {
            this.standardName = null;
        }
        // The result is published through the static SyncSchedules.encodedTimeZone, where callers
        // read it. scratch and tzBlob are then dropped.
        SyncSchedules.encodedTimeZone = "";
        SyncSchedules.encodedTimeZone = this.scratch.trim();
        this.scratch = null;
        this.tzBlob = null;
    }

    /**
     * Splits i into four little-endian bytes: 300 gives 0x2C 0x01 0x00 0x00, and -480 gives 0x20
     * 0xFE 0xFF 0xFF. The returned array is the shared byteBuffer, which the next call to this
     * method or shortToBytes replaces.
     */
    private byte[] intToBytes(int i)
    {
        if (this.byteBuffer != null) { this.byteBuffer = null; }
        this.byteBuffer = new byte[4];
        for (int i2 = 0; i2 < 4; i2++) { this.byteBuffer[i2] = (byte) (i >>> 8 * i2); }
        return this.byteBuffer;
    }

    // Reads bias, names and transition dates back out of the 172-byte EAS time zone structure
    private void parseTimeZoneBlob()
    {
        // Needs tzBlob to hold at least 168 bytes and needs standardDate and daylightDate to exist
        // already; decodeTimeZoneData arranges both. daylightBias is read from the last four
        // bytes, which are 168-171 in a 172-byte structure.
        int i = 4;
        this.bias = bytesToInt(new byte[] { this.tzBlob[0], this.tzBlob[1], this.tzBlob[2], this.tzBlob[3] }); this.scratchValue = this.tzBlob.length;
        this.daylightBias = bytesToInt(new byte[] { this.tzBlob[this.scratchValue-4], this.tzBlob[this.scratchValue-3], this.tzBlob[this.scratchValue-2], this.tzBlob[this.scratchValue-1] });
        this.standardBias = bytesToInt(new byte[] { this.tzBlob[84], this.tzBlob[85], this.tzBlob[86], this.tzBlob[87] });
        byte[] tempb = new byte[32]; this.scratchValue = 0;
        // Only bytes above 0 are kept. This drops the zero high byte of each character and any
        // byte of 0x80 or more. Unused slots of the 32-byte buffer stay 0 inside the resulting
        // String.
        for (; i < 68; i++) { if (this.tzBlob[i] > 0) { tempb[this.scratchValue] = this.tzBlob[i]; this.scratchValue++; } }
        this.standardName = new String(tempb); tempb = new byte[2]; this.scratchValue = 0;
        // Each byte pair becomes one decimal string, so the word 0x0A 0x00 is stored as "10".
        // Eight entries result for each date.
        for (i = 68; i < 84; i += 2) { this.scratchValue = 0; tempb[this.scratchValue] = this.tzBlob[i]; this.scratchValue++; tempb[this.scratchValue] = this.tzBlob[i+1];
            this.standardDate.addElement(""+bytesToInt(tempb)); tempb = new byte[2]; }
        this.scratchValue = 0; tempb = new byte[64]; for (i = 88; i < 152; i++) { if (this.tzBlob[i] > 0) { tempb[this.scratchValue] = this.tzBlob[i]; this.scratchValue++; } }
        this.daylightName = new String(tempb); tempb = new byte[2]; this.scratchValue = 0;
        for (i = 152; i < 168; i += 2) { this.scratchValue = 0; tempb[this.scratchValue] = this.tzBlob[i]; this.scratchValue++; tempb[this.scratchValue] = this.tzBlob[i+1];
            this.daylightDate.addElement(""+bytesToInt(tempb)); tempb = new byte[2]; }
    }

    /**
     * Keeps the low 16 bits of i, low byte first: 2 gives 0x02 0x00. Shares byteBuffer with
     * intToBytes.
     */
    private synchronized byte[] shortToBytes(int i)
    {
        if (this.byteBuffer != null) { this.byteBuffer = null; }
        this.byteBuffer = new byte[2];
        for (int i2 = 0; i2 < 2; i2++) { this.byteBuffer[i2] = (byte) (i >>> 8 * i2); }
        return this.byteBuffer;
    }

    /**
     * Turns SyncSchedules.timeZoneFields into encodeTimeZone arguments. The last two entries are
     * the standard and daylight names and the rest are integers. Field 0 is the bias, fields 1-4
     * and 6-9 become words 1-4 of the standard and daylight dates, and field 10 is the daylight
     * bias. Field 5 is parsed but not written.
     */
    private void encodeZoneRules()
    {
        if (this.daylightDateOut != null) { this.daylightDateOut = null; }
        this.daylightDateOut = new Vector<String>(); if (this.standardDateOut != null) { this.standardDateOut = null; }
        if (this.zoneValues != null) { this.zoneValues = null; } if (SyncSchedules.timeZoneFields == null) { loadTimeZoneIndex(); }
        // Every field before the two names must parse as an integer. Otherwise the
        // NumberFormatException leaves this method, and applyTimeZoneForDate catches it.
        int count = SyncSchedules.timeZoneFields.size() - 2; this.zoneValues = new int[count]; for (int fi = 0; fi < count; fi++) {
            String field = SyncSchedules.timeZoneFields.elementAt(fi).toString().trim(); this.zoneValues[fi] = Integer.parseInt(field);
        }
        String stdName = SyncSchedules.timeZoneFields.elementAt(count).toString();
        Vector fields = SyncSchedules.timeZoneFields;
        count++;
        String dstName = fields.elementAt(count).toString();
        // Word layout is [0, month, f2, f3, hour, 0, 0, 0]. Fields 1-4 of 11, 0, 1, 2 give the
        // standard date 0, 11, 0, 1, 2, 0, 0, 0.
        this.standardDateOut = new Vector<String>(); this.standardDateOut.addElement("0");
        this.standardDateOut.addElement(""+this.zoneValues[1]);
        this.standardDateOut.addElement(""+this.zoneValues[2]);
        this.standardDateOut.addElement(""+this.zoneValues[3]);
        this.standardDateOut.addElement(""+this.zoneValues[4]);
        this.standardDateOut.addElement("0");
        this.standardDateOut.addElement("0");
        this.standardDateOut.addElement("0");
        this.daylightDateOut.addElement("0");
        this.daylightDateOut.addElement(""+this.zoneValues[6]);
        this.daylightDateOut.addElement(""+this.zoneValues[7]);
        this.daylightDateOut.addElement(""+this.zoneValues[8]);
        this.daylightDateOut.addElement(""+this.zoneValues[9]);
        this.daylightDateOut.addElement("0");
        this.daylightDateOut.addElement("0");
        this.daylightDateOut.addElement("0");
        encodeTimeZone(this.zoneValues[0], stdName, this.standardDateOut, dstName, this.daylightDateOut, this.zoneValues[10]);
        this.daylightDateOut = null; this.standardDateOut = null;
    }

    // "yyyy-MM-ddTHH:mm:ss..." to "yyyyMMddTHHmmssZ"
    public static String toCompactDateTime(String inString)
    {
        // Reads fixed positions, so the input needs at least 19 characters in
        // 'yyyy-MM-ddTHH:mm:ss' layout. '2024-03-15T14:30:00.000Z' gives '20240315T143000Z'; the
        // fraction and zone suffix are dropped.
        String compact = inString.substring(0, 4);
        compact += inString.substring(5, 7);
        compact += inString.substring(8, 10);
        compact += "T" + inString.substring(11, 13);
        compact += inString.substring(14, 16);
        compact += inString.substring(17, 19);
        compact += "Z";
        return compact;
    }

    // Lays the month of the given date out as 6 weeks x 7 days, 0 where there is no day
    private int[][] buildMonthGrid(String string)
    {
        // Reads 'yyyyMMdd' from the start of the text and uses that day's weekday as the start
        // column, so callers pass day 01. In March 2024, day 1 is a Friday (DAY_OF_WEEK 6), so
        // firstDayOffset is 5. Row 0 is 0,0,0,0,0,1,2, row 1 starts with 3, and row 5 holds only
        // 31, in column 0.
        this.calendar = Calendar.getInstance();
        this.scratchYear = Integer.parseInt(string.substring(0, 4));
        this.scratchMonth = Integer.parseInt(string.substring(4, 6)); this.scratchMonth--;
        this.scratchValue = Integer.parseInt(string.substring(6, 8));
        this.calendar.set(Calendar.YEAR, this.scratchYear); this.calendar.set(Calendar.MONTH, this.scratchMonth); this.calendar.set(Calendar.DAY_OF_MONTH, this.scratchValue);
        this.firstDayOffset = this.calendar.get(Calendar.DAY_OF_WEEK); this.firstDayOffset--; this.monthLength = daysInMonth(this.scratchMonth);
        // Gregorian leap-year rule for February: 2024 and 2000 count as leap years, 1900 does not.
        if (this.scratchMonth == 1 && (this.scratchYear % 4 == 0 && this.scratchYear % 100 != 0 || this.scratchYear % 400 == 0)) { this.monthLength++; }
        if (this.monthGrid != null) { this.monthGrid = null; }
        this.monthGrid = new int[6][7];
        int day = 1; int cell = 0;
        // A cell gets a day once the running cell index reaches the start column and until the
        // month length is passed. The cell index counts across rows from 0 to 41.
        for (int w = 0; w < 6; w++) { for (int d = 0; d < 7; d++) {
            if (cell < this.firstDayOffset || day > this.monthLength) { this.monthGrid[w][d] = 0; }
            else { this.monthGrid[w][d] = day; day++; }
            cell++; }
        }
        return this.monthGrid;
    }

    // Computes the daylight period of the decoded zone structure for the year of the given date
    private void computeBlobDstBounds(String string)
    {
        // Builds 'yyyyMMddTHH0000Z' texts from standardDate for the end and from daylightDate for
        // the start, using the year of the given text, and parses them in the device zone.
        // decodeTimeZoneData must run first. A day is appended only when entry 2 is 0 and entry 3
        // is 1-5. Otherwise the text no longer parses, and parseLocalDateTime returns 0 for that
        // bound.
        this.blobDstStartText = string.substring(0, 4);
        this.blobDstEndText = this.blobDstStartText;
        int i = Integer.parseInt(this.standardDate.elementAt(1).toString().trim());
        if (i < 10) { this.blobDstEndText += "0"; }
        this.blobDstEndText += i;
        this.monthGrid = buildMonthGrid(this.blobDstEndText + "01");
        // Entry 3 picks a row of column 0, the Calendar.SUNDAY column: 1 takes the first filled
        // row of 0-2, 2 of rows 1-3, 3 of rows 2-4, 4 of rows 3-5, and 5 tries rows 4, 5, then 3.
        // Rows 1, 2 and 3 are never empty in column 0, so 2, 3 and 4 always use their first row.
        // In November 2024 (day 1 a Friday), occurrence 1 yields 3 and occurrence 3 yields 10.
        int wom = Integer.parseInt(this.standardDate.elementAt(2).toString().trim());
        switch (wom)
        {
            case 0:
            {
                int dow = Integer.parseInt(this.standardDate.elementAt(3).toString().trim());
                switch (dow)
                {
                    case 1:
                    {
                        if (this.monthGrid[0][0] != 0)
                        {
                            if (this.monthGrid[0][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[0][0];
                        }
                        else if (this.monthGrid[1][0] != 0)
                        {
                            if (this.monthGrid[1][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[1][0];
                        }
                        else if (this.monthGrid[2][0] != 0)
                        {
                            if (this.monthGrid[2][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[2][0];
                        }
                        break;
                    }
                    case 2:
                    {
                        if (this.monthGrid[1][0] != 0)
                        {
                            if (this.monthGrid[1][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[1][0];
                        }
                        else if (this.monthGrid[2][0] != 0)
                        {
                            if (this.monthGrid[2][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[2][0];
                        }
                        else if (this.monthGrid[3][0] != 0)
                        {
                            if (this.monthGrid[3][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[3][0];
                        }
                        break;
                    }
                    case 3:
                    {
                        if (this.monthGrid[2][0] != 0)
                        {
                            if (this.monthGrid[2][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[2][0];
                        }
                        else if (this.monthGrid[3][0] != 0)
                        {
                            if (this.monthGrid[3][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[3][0];
                        }
                        else if (this.monthGrid[4][0] != 0)
                        {
                            if (this.monthGrid[4][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[4][0];
                        }
                        break;
                    }
                    case 4:
                    {
                        if (this.monthGrid[3][0] != 0)
                        {
                            if (this.monthGrid[3][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[3][0];
                        }
                        else if (this.monthGrid[4][0] != 0)
                        {
                            if (this.monthGrid[4][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[4][0];
                        }
                        else if (this.monthGrid[5][0] != 0)
                        {
                            if (this.monthGrid[5][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[5][0];
                        }
                        break;
                    }
                    case 5:
                    {
                        if (this.monthGrid[4][0] != 0)
                        {
                            if (this.monthGrid[4][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[4][0];
                        }
                        else if (this.monthGrid[5][0] != 0)
                        {
                            if (this.monthGrid[5][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[5][0];
                        }
                        else if (this.monthGrid[3][0] != 0)
                        {
                            if (this.monthGrid[3][0] < 10) { this.blobDstEndText += "0"; }
                            this.blobDstEndText += this.monthGrid[3][0];
                        }
                        break;
                    }
                }
                break;
            }
        }
        // The hour comes from entry 4, and minutes and seconds are fixed at 0000, as in
        // '20241103T020000Z'.
        this.blobDstEndText += "T";
        int hourValue = Integer.parseInt(this.standardDate.elementAt(4).toString().trim());
        if (hourValue < 10) { this.blobDstEndText += "0"; } this.blobDstEndText += hourValue;
        this.blobDstEndText += "0000Z";
        this.blobDstEnd = parseLocalDateTime(this.blobDstEndText);
        i = Integer.parseInt(this.daylightDate.elementAt(1).toString().trim());
        if (i < 10) { this.blobDstStartText += "0"; }
        this.blobDstStartText += i;
        this.monthGrid = buildMonthGrid(this.blobDstStartText + "01");
        wom = Integer.parseInt(this.daylightDate.elementAt(2).toString().trim());
        switch (wom)
        {
            case 0:
            {
                int dow = Integer.parseInt(this.daylightDate.elementAt(3).toString().trim());
                // For the daylight start only, occurrence 2 moves down one row when the month does
                // not begin in column 0. March 2024 begins on a Friday; row 1 holds 3 and row 2
                // holds 10, so 10 is chosen.
                if (dow == 2 && this.monthGrid[0][0] == 0) { dow++; }
                switch (dow)
                {
                    case 1:
                    {
                        if (this.monthGrid[0][0] != 0)
                        {
                            if (this.monthGrid[0][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[0][0];
                        }
                        else if (this.monthGrid[1][0] != 0)
                        {
                            if (this.monthGrid[1][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[1][0];
                        }
                        else if (this.monthGrid[2][0] != 0)
                        {
                            if (this.monthGrid[2][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[2][0];
                        }
                        break;
                    }
                    case 2:
                    {
                        if (this.monthGrid[1][0] != 0)
                        {
                            if (this.monthGrid[1][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[1][0];
                        }
                        else if (this.monthGrid[2][0] != 0)
                        {
                            if (this.monthGrid[2][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[2][0];
                        }
                        else if (this.monthGrid[3][0] != 0)
                        {
                            if (this.monthGrid[3][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[3][0];
                        }
                        break;
                    }
                    case 3:
                    {
                        if (this.monthGrid[2][0] != 0)
                        {
                            if (this.monthGrid[2][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[2][0];
                        }
                        else if (this.monthGrid[3][0] != 0)
                        {
                            if (this.monthGrid[3][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[3][0];
                        }
                        else if (this.monthGrid[4][0] != 0)
                        {
                            if (this.monthGrid[4][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[4][0];
                        }
                        break;
                    }
                    case 4:
                    {
                        if (this.monthGrid[3][0] != 0)
                        {
                            if (this.monthGrid[3][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[3][0];
                        }
                        else if (this.monthGrid[4][0] != 0)
                        {
                            if (this.monthGrid[4][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[4][0];
                        }
                        else if (this.monthGrid[5][0] != 0)
                        {
                            if (this.monthGrid[5][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[5][0];
                        }
                        break;
                    }
                    case 5:
                    {
                        if (this.monthGrid[4][0] != 0)
                        {
                            if (this.monthGrid[4][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[4][0];
                        }
                        else if (this.monthGrid[5][0] != 0)
                        {
                            if (this.monthGrid[5][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[5][0];
                        }
                        else if (this.monthGrid[3][0] != 0)
                        {
                            if (this.monthGrid[3][0] < 10) { this.blobDstStartText += "0"; }
                            this.blobDstStartText += this.monthGrid[3][0];
                        }
                        break;
                    }
                }
                break;
            }
        }
        this.blobDstStartText += "T";
        hourValue = Integer.parseInt(this.daylightDate.elementAt(4).toString().trim());
        if (hourValue < 10) { this.blobDstStartText += "0"; } this.blobDstStartText += hourValue;
        this.blobDstStartText += "0000Z";
        this.blobDstStart = parseLocalDateTime(this.blobDstStartText);
    }

    public final int findTimeZoneIndex()
    {
        // Looks for the device's default zone ID as a substring of each timeZoneNames entry and
        // returns the first matching index, or -1 if none matches. Asia/Shanghai is searched under
        // Asia/Kuala_Lumpur instead.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        String itz = tz.getID();
        if (itz.equals("Asia/Shanghai")) { itz = "Asia/Kuala_Lumpur"; }
        for (int i = 0; i < this.timeZoneNames.length; i++)
        {
            if (this.timeZoneNames[i].contains(itz))
            {
                return i;
            }
        }
        return -1;
    }

    public final int monthsBetween(String firstDate, String secondDate)
    {
        // Compares only the year and month of two 'yyyyMM...' texts; the days are ignored, and a
        // later first year gives -1. Same year: February to November 2024 gives 11 - 2 = 9.
        // Different years: November 2023 to February 2024 gives (1 - 1) * 12 + (12 - 11) + 2 - 1 =
        // 2.
        this.scratchValue = -1;
        int firstYear = Integer.parseInt(firstDate.substring(0, 4));
        int firstMonth = Integer.parseInt(firstDate.substring(4, 6));
        int secondYear = Integer.parseInt(secondDate.substring(0, 4));
        if (firstYear == secondYear)
        {
            this.scratchValue = Integer.parseInt(secondDate.substring(4, 6)) - firstMonth;
        }
        else if (firstYear > secondYear) { this.scratchValue = -1; }
        else
        {
            int i = 12 - Integer.parseInt(firstDate.substring(4, 6));
            this.scratchValue = secondYear - firstYear;
            this.scratchValue = (this.scratchValue - 1) * 12;
            this.scratchValue += i;
            this.scratchValue = this.scratchValue + Integer.parseInt(secondDate.substring(4, 6)) - 1;
        }
        return this.scratchValue;
    }

    // Shifts the weekday mask by one day when the zone offset moves the start date to another day
    public final int adjustWeekMask(String origin, String boundaries, int recurrences)
    {
        // Moves the start time from local time by the decoded structure's bias, and separately by
        // the configured zone rules. If the two land on different dates, every day in the weekday
        // mask moves by one. origin is 'yyyyMMddTHHmmss', boundaries is the Base64 structure and
        // recurrences a mask as weekMaskToNames reads it. Any exception, such as malformed text,
        // returns the mask unchanged.
        try
        {
            long startTime = parseLocalDateTime(origin);
            decodeTimeZoneData(boundaries);
            // im copies the decoded structure in the layout of the rule fields: 0 bias, 1-4
            // standard date words 1-4, 5 standard bias, 6-9 daylight date words 1-4, and 10
            // daylight bias.
            int[] im = { this.bias, Integer.parseInt(this.standardDate.elementAt(1).toString()), Integer.parseInt(this.standardDate.elementAt(2).toString()),
                    Integer.parseInt(this.standardDate.elementAt(3).toString()), Integer.parseInt(this.standardDate.elementAt(4).toString()), this.standardBias,
                    Integer.parseInt(this.daylightDate.elementAt(1).toString()), Integer.parseInt(this.daylightDate.elementAt(2).toString()),
                    Integer.parseInt(this.daylightDate.elementAt(3).toString()), Integer.parseInt(this.daylightDate.elementAt(4).toString()), this.daylightBias };
            int origin_month = Integer.parseInt(origin.substring(4, 6));
            int origin_days = Integer.parseInt(origin.substring(6, 8));
            if (im[10] != 0)
            {
                StringBuffer date1 = new StringBuffer();
                date1.append(origin.substring(0, 4));
                if (origin_month < 10) { date1.append("0"); }
                date1.append(origin_month);
                date1.append("01");
                String date1String = date1.toString();
                // Finds the first day of the month in column 0; day_offset is the column of day 1.
                // In March 2024, day 1 has weekdayIndex 6, so the offset is 5, w = 7 - 5 + 1 = 3,
                // and date1String becomes '20240303'. A month that starts in column 0 keeps day
                // 01.
                int day_offset = weekdayIndex(dayNameOf(date1String));
                day_offset--; if (day_offset != 0)
                {
                    int w = 7 - day_offset;
                    date1.delete(0, date1.length());
                    date1.append(origin.substring(0, 4));
                    if (origin_month < 10) { date1.append("0"); }
                    date1.append(origin_month); w++;
                    if (w < 10) { date1.append("0"); }
                    date1.append(w);
                    date1String = date1.toString();
                }
                // Months strictly between the daylight month im[6] and the standard month im[1]
                // count as wholly in daylight time, so both biases are removed.
                if (im[6] < origin_month && origin_month < im[1])
                {
                    startTime = startTime - im[0]*60000 - im[10]*60000;
                }
                else if (im[6] == origin_month)
                {
                    // In the daylight month, the change day is the first column-0 date plus (im[8]
                    // - 1) weeks, pulled back a week if that leaves the month; that day and later
                    // days count as daylight. With im[8] = 2 and '20240303' the change day is
                    // '20240310'. addDaysToDate also runs its own corrections and can rearm the
                    // checkDst flags.
                    day_offset = (im[8] - 1)*7;
                    int w = 0;
                    if (day_offset != 0) { date1String = addDaysToDate(date1String, day_offset, true); }
                    w = Integer.parseInt(date1String.substring(4, 6));
                    if (origin_month != w) { date1String = addDaysToDate(date1String, 7, false); }
                    w = Integer.parseInt(date1String.substring(6, 8));
                    if (origin_days >= w) { startTime = startTime - im[0]*60000 - im[10]*60000; }
                }
                else if (im[1] == origin_month)
                {
                    // In the standard month, the change day is found the same way from im[3], and
                    // only days before it count as daylight.
                    day_offset = (im[3] - 1)*7;
                    int w = 0;
                    if (day_offset != 0) { date1String = addDaysToDate(date1String, day_offset, true); }
                    w = Integer.parseInt(date1String.substring(4, 6));
                    if (origin_month != w) { date1String = addDaysToDate(date1String, 7, false); }
                    w = Integer.parseInt(date1String.substring(6, 8));
                    if (origin_days < w) { startTime = startTime - im[0]*60000 - im[10]*60000; }
                }
                else { startTime -= (long) (im[0]*60000); }
            }
            else
            {
                // A structure with daylight bias 0 is treated as having no daylight period.
                startTime -= (long) (im[0]*60000);
            }
            // offsetAdjustedDate follows the structure's rules and shiftedDate the configured
            // zone's rules via formatWithZone. Only their yyyyMMdd parts are compared.
            String offsetAdjustedDate = formatLocalDateTime(startTime);
            String shiftedDate = formatWithZone(parseLocalDateTime(origin), false);
            if (!shiftedDate.substring(0, 8).equals(offsetAdjustedDate.substring(0, 8)))
            {
                long adjustedTime = parseLocalDateTime(shiftedDate) / 1000L;
                long givenTime = parseLocalDateTime(offsetAdjustedDate) / 1000L;
                Vector recurrenceDayNames = weekMaskToNames(recurrences);
                int selectedDaySize = recurrenceDayNames.size();
                String day_name = "";
                Vector adjustedSelectedDays = new Vector();
                // If the configured zone puts the start on a later date, each selected day becomes
                // the next day name; otherwise it becomes the previous one. Braces around a name
                // are stripped first. Example: mask 10 (weekNames[1] and weekNames[3]) moved
                // forward becomes weekNames[2] and weekNames[4], which is mask 20.
                if (adjustedTime > givenTime)
                {
                    for (int g = 0; g < selectedDaySize; g++)
                    {
                        day_name = recurrenceDayNames.elementAt(g).toString().trim();
                        int idx1 = day_name.indexOf("{");
                        if (idx1 >= 0)
                        {
                            day_name = day_name.substring(idx1 + 1, day_name.length());
                        }
                        int idx2 = day_name.indexOf("}");
                        if (idx2 >= 0)
                        {
                            day_name = day_name.substring(0, idx2);
                        }
                        adjustedSelectedDays.addElement(nextdayname(day_name, true));
                    }
                }
                else
                {
                    for (int g = 0; g < selectedDaySize; g++)
                    {
                        day_name = recurrenceDayNames.elementAt(g).toString().trim();
                        int idx1 = day_name.indexOf("{");
                        if (idx1 >= 0)
                        {
                            day_name = day_name.substring(idx1 + 1, day_name.length());
                        }
                        int idx2 = day_name.indexOf("}");
                        if (idx2 >= 0)
                        {
                            day_name = day_name.substring(0, idx2);
                        }
                        adjustedSelectedDays.addElement(nextdayname(day_name, false));
                    }
                }
                // Moving forward wraps weekNames[6] to weekNames[0], so mask 64 becomes 1.
                recurrences = namesToWeekMask(adjustedSelectedDays);
            }
        }
        catch (Exception ex)
        {
        }
        return recurrences;
    }

    // Converts a local time to UTC using the stored zone rules, formatted as yyyyMMddTHHmmssZ
    public final String formatLocalTime(long localTime)
    {
        // Sets SyncSchedules.standardOffset and scheduleFlags to field 0 in milliseconds and adds
        // field 10 to scheduleFlags when it is not '0'. It then computes the daylight bounds for
        // the UTC year of localTime. The instant loses scheduleFlags inside [dstStart, dstEnd] and
        // standardOffset outside, and the result is formatted in UTC. With fields 0 and 10 both
        // 60, an instant inside the range moves back 7200000 ms and one outside moves back 3600000
        // ms.
        this.dateText = "";
        this.dateText = formatUtcDateTime(localTime);
        String utcText = this.dateText;
        try
        {
            // Rules load lazily. If timeZoneFields is still null, the exception is swallowed and
            // the bounds and offsets of an earlier call stay in force.
            if (SyncSchedules.timeZoneFields == null) { loadTimeZoneIndex(); }
            this.dstEndText = utcText.substring(0, 4);
            this.dstStartText = this.dstEndText;
            SyncSchedules.standardOffset = SyncSchedules.scheduleFlags = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(0).toString().trim()) * 60000;
            if (!SyncSchedules.timeZoneFields.elementAt(10).toString().trim().equals("0"))
            {
                String endPrefix = this.dstEndText;
                int endMonth = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(1).toString().trim());
                if (endMonth < 10) { endPrefix += "0"; this.dstEndText += "0"; }
                String endMonthText = endPrefix + endMonth;
                this.dstEndText += endMonth;
                // The end and start days come from buildMonthGrid by the row rules of
                // computeBlobDstBounds, including the row shift for daylight occurrence 2. The one
                // difference is that daylight occurrence 5 falls back only from row 4 to row 5.
                this.monthGrid = buildMonthGrid(endMonthText + "01");
                int num1 = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(2).toString().trim());
                switch (num1)
                {
                    case 0:
                        int num2 = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(3).toString().trim());
                        switch (num2)
                        {
                            case 1:
                                if (this.monthGrid[0][0] != 0)
                                {
                                    if (this.monthGrid[0][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[0][0];
                                }
                                else if (this.monthGrid[1][0] != 0)
                                {
                                    if (this.monthGrid[1][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[1][0];
                                }
                                else if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[2][0];
                                }
                                break;
                            case 2:
                                if (this.monthGrid[1][0] != 0)
                                {
                                    if (this.monthGrid[1][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[1][0];
                                }
                                else if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[2][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[3][0];
                                }
                                break;
                            case 3:
                                if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[2][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[3][0];
                                }
                                else if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[4][0];
                                }
                                break;
                            case 4:
                                if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[3][0];
                                }
                                else if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[4][0];
                                }
                                else if (this.monthGrid[5][0] != 0)
                                {
                                    if (this.monthGrid[5][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[5][0];
                                }
                                break;
                            case 5:
                                if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[4][0];
                                }
                                else if (this.monthGrid[5][0] != 0)
                                {
                                    if (this.monthGrid[5][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[5][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[3][0];
                                }
                                break;
                        }
                        break;
                }
                this.dstEndText += "T";
                int endHour = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(4).toString().trim());
                if (endHour < 10) { this.dstEndText += "0"; } this.dstEndText += endHour;
                this.dstEndText += "0000Z";
                // Bounds are read as UTC instants here, while loadZoneForDate reads the same texts
                // in the device zone.
                this.dstEnd = parseUtcDateTime(this.dstEndText);
                String startPrefix = this.dstStartText;
                int startMonth = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(6).toString().trim());
                if (startMonth < 10) { startPrefix += "0"; this.dstStartText += "0"; }
                this.dstStartText += startMonth;
                String startMonthText = startPrefix + startMonth;
                this.monthGrid = buildMonthGrid(startMonthText + "01");
                num1 = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(7).toString().trim());
                switch (num1)
                {
                    case 0:
                        int num2 = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(8).toString().trim());
                        if (num2 == 2 && this.monthGrid[0][0] == 0) { num2++; }
                        switch (num2)
                        {
                            case 1:
                                if (this.monthGrid[0][0] != 0)
                                {
                                    if (this.monthGrid[0][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[0][0];
                                }
                                else if (this.monthGrid[1][0] != 0)
                                {
                                    if (this.monthGrid[1][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[1][0];
                                }
                                else if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[2][0];
                                }
                                break;
                            case 2:
                                if (this.monthGrid[1][0] != 0)
                                {
                                    if (this.monthGrid[1][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[1][0];
                                }
                                else if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[2][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[3][0];
                                }
                                break;
                            case 3:
                                if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[2][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[3][0];
                                }
                                else if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[4][0];
                                }
                                break;
                            case 4:
                                if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[3][0];
                                }
                                else if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[4][0];
                                }
                                else if (this.monthGrid[5][0] != 0)
                                {
                                    if (this.monthGrid[5][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[5][0];
                                }
                                break;
                            case 5:
                                if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[4][0];
                                }
                                else if (this.monthGrid[5][0] != 0)
                                {
                                    if (this.monthGrid[5][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[5][0];
                                }
                                break;
                        }
                        break;
                }
                this.dstStartText += "T";
                int startHour = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(9).toString().trim());
                if (startHour < 10) { this.dstStartText += "0"; } this.dstStartText += startHour;
                this.dstStartText += "0000Z";
                this.dstStart = parseUtcDateTime(this.dstStartText);
                SyncSchedules.scheduleFlags = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(10).toString().trim()) * 60000 + SyncSchedules.scheduleFlags;
            }
            else
            {
                this.dstEndText = "";
                this.dstStartText = "";
                this.dstStart = 0L;
                this.dstEnd = 0L;
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            this.monthGrid = null;
        }
        // The range test needs dstStart before dstEnd. If daylight time starts later in the year
        // than it ends, no instant falls in the range, and standardOffset is always used.
        if (this.dstStart != 0L && this.dstEnd != 0L)
        {
            if (localTime >= this.dstStart && localTime <= this.dstEnd) { localTime -= SyncSchedules.scheduleFlags; }
            else { localTime -= SyncSchedules.standardOffset; }
        }
        else
        {
            localTime -= SyncSchedules.standardOffset;
        }
        this.dateText = formatUtcDateTime(localTime);
        return this.dateText;
    }

    /**
     * Derives the configured zone's bounds for the local year of millis. It then adds the offset
     * when utc is true and subtracts it when false: scheduleFlags inside [dstStart, dstEnd],
     * standardOffset outside. The result is formatted in the device zone. The SyncSchedules
     * offsets and dst fields are left as loadZoneForDate set them.
     */
    public final String formatWithZone(long millis, boolean utc)
    {
        this.dateText = "";
        this.dateText = formatLocalDateTime(millis);
        loadZoneForDate(this.dateText);
        if (this.dstStart != 0L && this.dstEnd != 0L)
        {
            if (millis >= this.dstStart && millis <= this.dstEnd)
            {
                if (utc) { millis += SyncSchedules.scheduleFlags; } else { millis -= SyncSchedules.scheduleFlags; }
            }
            else
            {
                if (utc) { millis += SyncSchedules.standardOffset; } else { millis -= SyncSchedules.standardOffset; }
            }
        }
        else
        {
            if (utc) { millis += SyncSchedules.standardOffset; } else { millis -= SyncSchedules.standardOffset; }
        }
        this.dateText = formatLocalDateTime(millis);
        return this.dateText;
    }

    /**
     * Shifts millis as formatWithZone does, but takes the year of the daylight bounds from
     * zoneDate rather than from millis, so the caller fixes the year. zoneDate needs at least four
     * characters.
     */
    public final String formatFromZoneData(long millis, boolean utc, String zoneDate)
    {
        this.dateText = "";
        this.dateText = zoneDate;
        loadZoneForDate(this.dateText);
        if (this.dstStart != 0L && this.dstEnd != 0L)
        {
            if (millis >= this.dstStart && millis <= this.dstEnd)
            {
                if (utc) { millis += SyncSchedules.scheduleFlags; }
                else { millis -= SyncSchedules.scheduleFlags; }
            }
            else
            {
                if (utc) { millis += SyncSchedules.standardOffset; }
                else { millis -= SyncSchedules.standardOffset; }
            }
        }
        else
        {
            if (utc) { millis += SyncSchedules.standardOffset; }
            else { millis -= SyncSchedules.standardOffset; }
        }
        this.dateText = formatLocalDateTime(millis);
        return this.dateText;
    }

    // Next occurrence on a fixed day of the month, advanced by the interval in months or years
    public final String computeFixedDate(String dtstart, int dayOfMonth, int interval, int mode, String month, boolean byMonth)
    {
        // Builds 'yyyyMMdd' plus dtstart's text from position 8. With mode 0 the month comes from
        // month and the year from dtstart. With mode above 0 the Calendar first moves from day 1
        // of that month by interval months (byMonth) or years, so a day-31 start cannot roll over.
        // Example: '20240131T090000Z', day 31, interval 1, mode 1, month '01', byMonth gives leap
        // February 2024 and '20240229T090000Z'.
        int monthInt = Integer.parseInt(month);
        int year0 = Integer.parseInt(dtstart.substring(0, 4));
        StringBuffer computedDay = new StringBuffer();
        this.scratchValue = Integer.parseInt(dtstart.substring(6, 8));
        if (mode > 0)
        {
            this.calendar = Calendar.getInstance();
            monthInt--; this.calendar.set(year0, monthInt, 1);
            if (byMonth) this.calendar.add(Calendar.MONTH, interval);
            else this.calendar.add(Calendar.YEAR, interval);
            monthInt = this.calendar.get(Calendar.MONTH) + 1;
            year0 = this.calendar.get(Calendar.YEAR);
        }
        computedDay.append(year0);
        if (monthInt < 10)
        {
            computedDay.append("0");
        }
        computedDay.append(monthInt);
        // Clamps the day: February takes 29 or 28 for any dayOfMonth above 28, and April, June,
        // September and November take 30 for 31. Every other case keeps dayOfMonth, with a leading
        // zero below 10.
        switch (monthInt)
        {
            case 2:
                if (dayOfMonth > 28)
                {
                    if ((year0 % 4) == 0 && (year0 % 100) != 0 || (year0 % 400) == 0)
                    {
                        computedDay.append("29");
                    } else {
                        computedDay.append("28");
                    }
                } else {
                    if (dayOfMonth < 10) computedDay.append("0");
                    computedDay.append(dayOfMonth);
                }
                break;
            case 4: case 6: case 9: case 11:
                switch (dayOfMonth) {
                    case 31:
                        computedDay.append("30");
                        break;
                default:
                    if (dayOfMonth < 10) computedDay.append("0");
                    computedDay.append(dayOfMonth);
                }
                break;
            default:
                if (dayOfMonth < 10) computedDay.append("0");
                computedDay.append(dayOfMonth);
        }
        computedDay.append(dtstart.substring(8, dtstart.length()));
        if (this.computedDate != null) this.computedDate = null;
        this.computedDate = computedDay.toString();
        long time0 = parseLocalDateTime(dtstart);
        // Applies when the device zone and the decoded structure differ and the structure has
        // daylight time. If the start already lies in the structure's daylight period,
        // checkDstStart is cleared, so this series adds no entry correction later.
        if ((this.deviceBias != this.bias || this.deviceBias == this.bias && this.deviceDaylightBias != this.daylightBias)
            && this.daylightBias != 0 && this.checkDstStart)
        {
            computeBlobDstBounds(dtstart);
            if (time0 >= this.blobDstStart && time0 <= this.blobDstEnd)
            {
                this.checkDstStart = false;
            }
        }
        long computedTime = parseLocalDateTime(this.computedDate);
        // A change of year between dtstart and the result rearms both one-shot corrections,
        // because the bounds belong to one year.
        if (!dtstart.substring(0, 4).equals(this.computedDate.substring(0, 4)))
        {
            this.checkDstStart = true;
            this.checkDstEnd = true;
        }
        if (this.deviceBias != this.bias || this.deviceBias == this.bias && this.deviceDaylightBias != this.daylightBias)
        {
            // The first result inside the structure's daylight period gets daylightBias minutes
            // added, but only when mode is above 0, and checkDstStart is cleared. After that, the
            // first result past blobDstEnd loses daylightBias minutes; that test uses whichever
            // bounds computeBlobDstBounds last set. A daylightBias of -60 adds -3600000 ms.
            if (this.daylightBias != 0 && this.checkDstStart)
            {
                computeBlobDstBounds(this.computedDate);
                if (computedTime >= this.blobDstStart && computedTime <= this.blobDstEnd)
                {
                    if (mode > 0)
                    {
                        computedTime += (long) (this.daylightBias * 60000);
                    }
                    this.checkDstStart = false;
                    this.computedDate = formatLocalDateTime(computedTime);
                }
            }
            else if (!this.checkDstStart && computedTime > this.blobDstEnd && this.checkDstEnd)
            {
                computedTime -= (long) (this.daylightBias * 60000);
                this.checkDstEnd = false;
                this.computedDate = formatLocalDateTime(computedTime);
            }
        }
        // When only the device zone has daylight time, the device bounds decide. A start outside
        // the period with a result inside gains one hour, and a start inside with a result outside
        // loses one. loadZoneForDate also rewrites the SyncSchedules offsets.
        if (this.daylightBias == 0 && this.deviceDaylightBias != 0)
        {
            this.startOutsideDst = true;
            loadZoneForDate(dtstart);
            long startTime = parseLocalDateTime(dtstart);
            if (startTime >= this.dstStart && startTime <= this.dstEnd)
            {
                this.startOutsideDst = false;
            }
            loadZoneForDate(this.computedDate);
            if (computedTime >= this.dstStart && computedTime <= this.dstEnd)
            {
                if (this.startOutsideDst)
                {
                    computedTime += 3600000L;
                }
            }
            else if (!this.startOutsideDst)
            {
                computedTime -= 3600000L;
            }
            this.computedDate = formatLocalDateTime(computedTime);
        }
        return this.computedDate;
    }

    // Next occurrence on the n-th given weekday(s) of the month, advanced by the interval in months or years
    public final String computeRecurringDate(String dtstart, int whichWeek, int interval,
                                                int mode, String month, Vector weekDays, boolean byMonth)
    {
        // whichWeek runs 1 to 5 on entry, with 5 taking the last matching row, and is made 0-based
        // below. The number of names in weekDays selects the rule: 1 a single weekday, 5 the
        // Monday-Friday columns, 7 any day, and any other count the Sunday and Saturday columns.
        // The month advance and the daylight handling after the day is found work as in
        // computeFixedDate.
        int listedDays = 0;
        int monthInt = Integer.parseInt(month);
        int year0 = Integer.parseInt(dtstart.substring(0, 4));
        StringBuffer computedDay = new StringBuffer();
        this.scratchValue = Integer.parseInt(dtstart.substring(6, 8));
        if (mode > 0)
        {
            this.calendar = Calendar.getInstance();
            monthInt--; this.calendar.set(year0, monthInt, 1);
            if (byMonth) this.calendar.add(Calendar.MONTH, interval);
            else this.calendar.add(Calendar.YEAR, interval);
            monthInt = this.calendar.get(Calendar.MONTH) + 1;
            year0 = this.calendar.get(Calendar.YEAR);
        }
        computedDay.append(year0);
        if (monthInt < 10) { computedDay.append("0"); }
        computedDay.append(monthInt);
        whichWeek -= 1;
        // Rebuilds the grid inline for the target month, with the same column rule and leap-day
        // handling as buildMonthGrid.
        this.calendar = null; this.calendar = Calendar.getInstance();
        monthInt--; this.calendar.set(year0, monthInt, 1);
        this.firstDayOffset = this.calendar.get(Calendar.DAY_OF_WEEK);
        this.firstDayOffset -= 1;
        this.monthLength = daysInMonth(this.calendar.get(Calendar.MONTH));
        if ((year0 % 4 == 0 && year0 % 100 != 0 || year0 % 400 == 0) && this.calendar.get(Calendar.MONTH) == 1)
        {
            this.monthLength++;
        }
        this.monthGrid = new int[6][7];
        this.cellIndex = 0;
        this.dayCounter = 1;
        this.weekRow = 0;
        while (this.weekRow < 6)
        {
            for (int d = 0; d < 7; d++)
            {
                if (this.cellIndex < this.firstDayOffset || this.dayCounter > this.monthLength) { this.monthGrid[this.weekRow][d] = 0; }
                else { this.monthGrid[this.weekRow][d] = this.dayCounter; this.dayCounter++; }
                this.cellIndex++;
            }
            this.weekRow++;
        }
        // -1 marks "not found yet"; the row-scan loops stop once it turns positive.
        this.scratchValue = -1;
        if (weekDays.size() == 1)
        {
            // For a single weekday, dow = weekdayIndex - 1. Occurrence 1 uses row 0, or row 1 if
            // row 0 is empty. Occurrence 5 takes row 5 when filled, else row 4 or row 3.
            // Occurrences 2-4 move down a row when row 0 lacks the day, and back up if that cell
            // is empty. Second Tuesday of March 2024: dow is 2, row 0 column 2 is empty, so row 2
            // gives 12.
            int dow = weekdayIndex(weekDays.elementAt(0).toString());
            dow--;
            if (whichWeek == 0)
            {
                if (this.monthGrid[whichWeek][dow] == 0)
                {
                    whichWeek++;
                    this.scratchValue = this.monthGrid[whichWeek][dow];
                }
                else
                {
                    this.scratchValue = this.monthGrid[whichWeek][dow];
                }
            }
            else if ( (whichWeek == 4) && (this.monthGrid[whichWeek+1][dow] != 0))
            {
                whichWeek++;
                this.scratchValue = this.monthGrid[whichWeek][dow];
            }
            else
            {
                if (whichWeek < 4 && this.monthGrid[0][dow] == 0)
                {
                    whichWeek++;
                }
                if (this.monthGrid[whichWeek][dow] == 0)
                {
                    whichWeek--;
                    this.scratchValue = this.monthGrid[whichWeek][dow];
                }
                else
                {
                    this.scratchValue = this.monthGrid[whichWeek][dow];
                }
            }
        }
        else if (weekDays.size() == 5)
        {
            // weekdays only: columns Monday to Friday
            if (whichWeek < 4)
            {
                // Counts filled cells row by row and stops at count whichWeek. In March 2024,
                // whichWeek 0 finds 1 (Friday, row 0 column 5), and whichWeek 1 finds 4, the
                // Monday of row 1.
                int listed_day = 0;
                for (this.weekRow = 0; this.weekRow < 4; this.weekRow++)
                {
                    for (this.dayColumn = 1; this.dayColumn < 6; this.dayColumn++)
                    {
                        if (this.monthGrid[this.weekRow][this.dayColumn] == 0)
                        {
                            continue;
                        }
                        if (listed_day == whichWeek)
                        {
                            this.scratchValue = this.monthGrid[this.weekRow][this.dayColumn];
                            break;
                        }
                        listed_day++;
                    }
                    if (this.scratchValue > 0) { break; }
                }
            }
            else
            {
                // For the last weekday, starts at row whichWeek, moves down if the next row's
                // Monday is filled and up if this row's Monday is empty, then takes the rightmost
                // filled cell of columns 5 down to 1. In March 2024 with whichWeek 4, row 5's
                // Monday is empty, row 4's Monday holds 25, and its Friday gives 29.
                if ( (this.monthGrid[whichWeek+1][1] != 0))
                {
                    whichWeek += 1;
                }
                if ( (this.monthGrid[whichWeek][1] == 0))
                {
                    whichWeek -= 1;
                }
                for (this.dayColumn = 5; this.dayColumn > 0; this.dayColumn--)
                {
                    if (this.monthGrid[whichWeek][this.dayColumn] != 0)
                    {
                        this.scratchValue = this.monthGrid[whichWeek][this.dayColumn]; break;
                    }
                }
            }
        }
        else if (weekDays.size() == 7)
        {
            // Counting every cell makes occurrence n day n of the month. The last case takes the
            // rightmost filled cell of the chosen row, so March 2024 gives 31 from row 5.
            if (whichWeek < 4)
            {
                for (this.weekRow = 0; this.weekRow < 4; this.weekRow++)
                {
                    for (this.dayColumn = 0; this.dayColumn < 7; this.dayColumn++)
                    {
                        if (this.monthGrid[this.weekRow][this.dayColumn] == 0)
                        {
                            continue;
                        }
                        if (listedDays == whichWeek)
                        {
                            this.scratchValue = this.monthGrid[this.weekRow][this.dayColumn];
                            break;
                        }
                        listedDays++;
                    }
                    if (this.scratchValue > 0) { break; }
                }
            }
            else
            {
                if ( (this.monthGrid[whichWeek+1][0] != 0))
                {
                    whichWeek += 1;
                }
                if ( (this.monthGrid[whichWeek][0] == 0))
                {
                    whichWeek -= 1;
                }
                for (this.dayColumn = 6; this.dayColumn >= 0; this.dayColumn--)
                {
                    if (this.monthGrid[whichWeek][this.dayColumn] != 0)
                    {
                        this.scratchValue = this.monthGrid[whichWeek][this.dayColumn]; break;
                    }
                }
            }
        }
        else
        {
            // weekend days only: Sunday and Saturday columns
            if (whichWeek < 4)
            {
                // A column step of 6 visits only columns 0 and 6, so within each row the count
                // goes Sunday, then Saturday, in date order. March 2024 with whichWeek 0 gives 2.
                for (this.weekRow = 0; this.weekRow < 4; this.weekRow++)
                {
                    for (this.dayColumn = 0; this.dayColumn < 7; this.dayColumn += 6)
                    {
                        if (this.monthGrid[this.weekRow][this.dayColumn] == 0)
                        {
                            continue;
                        }
                        if (listedDays == whichWeek)
                        {
                            this.scratchValue = this.monthGrid[this.weekRow][this.dayColumn];
                            break;
                        }
                        listedDays++;
                    }
                    if (this.scratchValue > 0) { break; }
                }
            }
            else
            {
                if ( (this.monthGrid[whichWeek+1][0] != 0))
                {
                    whichWeek += 1;
                }
                if ( (this.monthGrid[whichWeek][0] == 0))
                {
                    whichWeek -= 1;
                }
                // Starting from column 6, a step of -6 checks Saturday and then Sunday of the
                // chosen row.
                for (this.dayColumn = 6; this.dayColumn >= 0; this.dayColumn -= 6)
                {
                    if (this.monthGrid[whichWeek][this.dayColumn] != 0)
                    {
                        this.scratchValue = this.monthGrid[whichWeek][this.dayColumn]; break;
                    }
                }
            }
        }
        // The day gets a leading zero below 10, followed by dtstart's time part.
        if (this.scratchValue < 10) { computedDay.append("0"); }
        computedDay.append(this.scratchValue);
        computedDay.append(dtstart.substring(8, dtstart.length()));
        if (this.computedDate != null) this.computedDate = null;
        this.computedDate = computedDay.toString();
        long time0 = parseLocalDateTime(dtstart);
        if ((this.deviceBias != this.bias || this.deviceBias == this.bias && this.deviceDaylightBias != this.daylightBias)
            && this.daylightBias != 0 && this.checkDstStart)
        {
            computeBlobDstBounds(dtstart);
            if (time0 >= this.blobDstStart && time0 <= this.blobDstEnd)
            {
                this.checkDstStart = false;
            }
        }
        long computedTime = parseLocalDateTime(this.computedDate);
        if (!dtstart.substring(0, 4).equals(this.computedDate.substring(0, 4)))
        {
            this.checkDstStart = true;
            this.checkDstEnd = true;
        }
        if (this.deviceBias != this.bias || this.deviceBias == this.bias && this.deviceDaylightBias != this.daylightBias)
        {
            if (this.daylightBias != 0 && this.checkDstStart)
            {
                computeBlobDstBounds(this.computedDate);
                if (computedTime >= this.blobDstStart && computedTime <= this.blobDstEnd)
                {
                    if (mode > 0)
                    {
                        computedTime += (long) (this.daylightBias * 60000);
                    }
                    this.checkDstStart = false;
                    this.computedDate = formatLocalDateTime(computedTime);
                }
            }
            else if (!this.checkDstStart && computedTime > this.blobDstEnd && this.checkDstEnd)
            {
                computedTime -= (long) (this.daylightBias * 60000);
                this.checkDstEnd = false;
                this.computedDate = formatLocalDateTime(computedTime);
            }
        }
        if (this.daylightBias == 0 && this.deviceDaylightBias != 0)
        {
            this.startOutsideDst = true;
            loadZoneForDate(dtstart);
            long startTime = parseLocalDateTime(dtstart);
            if (startTime >= this.dstStart && startTime <= this.dstEnd)
            {
                this.startOutsideDst = false;
            }
            loadZoneForDate(this.computedDate);
            if (computedTime >= this.dstStart && computedTime <= this.dstEnd)
            {
                if (this.startOutsideDst)
                {
                    computedTime += 3600000L;
                }
            }
            else if (!this.startOutsideDst)
            {
                computedTime -= 3600000L;
            }
            this.computedDate = formatLocalDateTime(computedTime);
        }
        this.monthGrid = null;
        return this.computedDate;
    }

    // dayOfMonth == -1 selects the weekday based rule
    public final String rollToDate(String day0, int interval, int dayOfMonth,
                                         int whichWeek, Vector weekDays, boolean byMonth, String day1)
    {
        // Dates are compared as 'yyyyMMdd' text, which sorts like the dates because every field
        // has a fixed width. When day0 is before day1, the rule runs with mode 1 until the result
        // is no longer before day1; interval must be at least 1 for the loop to make progress.
        // Otherwise mode 0 gives the occurrence in day0's own month. The checkDst flags carry from
        // step to step.
        String nextday = "";
        String targetDay = day1.substring(0, 8);
        if (day0.substring(0, 8).compareTo(targetDay) < 0)
        {
            nextday = day0;
            while (nextday.substring(0, 8).compareTo(targetDay) < 0)
            {
                if (dayOfMonth == -1)
                {
                    nextday = computeRecurringDate(nextday, whichWeek, interval, 1, nextday.substring(4, 6), weekDays, byMonth);
                }
                else
                {
                    nextday = computeFixedDate(nextday, dayOfMonth, interval, 1, nextday.substring(4, 6), byMonth);
                }
            }
        }
        else
        {
            if (dayOfMonth == -1)
            {
                nextday = computeRecurringDate(day0, whichWeek, interval, 0, day0.substring(4, 6), weekDays, byMonth);
            }
            else
            {
                nextday = computeFixedDate(day0, dayOfMonth, interval, 0, day0.substring(4, 6), byMonth);
            }
        }
        return nextday;
    }

    // Steps the date forward by the interval in days (or weeks when weekly == 1) until it reaches day1
    protected final String advanceByInterval(String date, int interval, int weekly, String day1) {
        // newday is day1's date with date's time, so the target keeps the series' clock time.
        // Steps are fixed 86400000 ms days: weekly adds interval weeks and daily adds interval
        // days until reaching or passing the target, and an interval of 1 or less jumps straight
        // there. Example: '20240101T090000Z', interval 3, daily, target 8 January steps through 1,
        // 4, 7 and 10, giving '20240110T090000Z'.
        String newday = day1.substring(0, 8);
        newday += date.substring(8);
        long day0 = parseLocalDateTime(date);
        long dayTarget = parseLocalDateTime(newday);
        // A start already inside the decoded structure's daylight period clears checkDstStart, as
        // in computeFixedDate.
        if ((this.deviceBias != this.bias || this.deviceBias == this.bias && this.deviceDaylightBias != this.daylightBias)
            && this.daylightBias != 0 && this.checkDstStart)
        {
            computeBlobDstBounds(date);
            if (day0 >= this.blobDstStart && day0 <= this.blobDstEnd)
            {
                this.checkDstStart = false;
            }
        }
        if (day0 < dayTarget)
        {
            if (weekly == 1)
            {
                long week = interval * 7 * 86400000L;
                while (day0 < dayTarget)
                {
                    day0 += week;
                }
            }
            else
            {
                if (interval > 1)
                {
                    long step = interval * 86400000L;
                    while (day0 < dayTarget)
                    {
                        day0 += step;
                    }
                }
                else
                {
                    day0 = dayTarget;
                }
            }
            // Corrections for the decoded structure, with bounds recomputed for the stepped date.
            // The first step inside its daylight period adds daylightBias minutes. After that, the
            // first step outside the period, before blobDstStart or after blobDstEnd, subtracts
            // them.
            if (this.deviceBias != this.bias || this.deviceBias == this.bias && this.deviceDaylightBias != this.daylightBias)
            {
                String stepped = formatLocalDateTime(day0);
                if ( (this.daylightBias != 0) && this.checkDstStart )
                {
                    computeBlobDstBounds(stepped);
                    if (day0 >= this.blobDstStart && day0 <= this.blobDstEnd)
                    {
                        day0 += (long) (this.daylightBias * 60000);
                        this.checkDstStart = false;
                    }
                }
                else if (!this.checkDstStart)
                {
                    computeBlobDstBounds(stepped);
                    if ( (day0 > this.blobDstEnd || day0 < this.blobDstStart) && this.checkDstEnd )
                    {
                        day0 -= (long) (this.daylightBias * 60000);
                        this.checkDstEnd = false;
                    }
                }
                // When the step crosses into another year, a result inside that year's daylight
                // period rearms only the exit correction, and a result outside rearms both.
                if ( (this.daylightBias != 0) &&
                     !date.substring(0, 4).equals(stepped.substring(0, 4)))
                {
                    computeBlobDstBounds(stepped);
                    if (day0 >= this.blobDstStart && day0 <= this.blobDstEnd)
                    {
                        this.checkDstEnd = true;
                    }
                    else
                    {
                        this.checkDstStart = true;
                        this.checkDstEnd = true;
                    }
                }
            }
            // When only the device zone has daylight time, applies the same one-hour adjustment as
            // computeFixedDate, using the device bounds of the start year and of the stepped date.
            if ( (this.daylightBias == 0) && (this.deviceDaylightBias != 0) )
            {
                this.startOutsideDst = true;
                loadZoneForDate(date);
                long startTime = parseLocalDateTime(date);
                if (startTime >= this.dstStart && startTime <= this.dstEnd)
                {
                    this.startOutsideDst = false;
                }
                loadZoneForDate(formatLocalDateTime(day0));
                if (day0 >= this.dstStart && day0 <= this.dstEnd)
                {
                    if (this.startOutsideDst) { day0 += 3600000L; }
                }
                else if (!this.startOutsideDst) { day0 -= 3600000L; }
            }
            date = formatLocalDateTime(day0);
        }
        // A date not before the target comes back unchanged. The result is also left in scratch.
        this.scratch = date;
        return this.scratch;
    }

    public final String addDaysToDate(String dateStamp, int addon, boolean days_fwd)
    {
        // A bare 'yyyyMMdd' gets 'T000000Z' appended so it parses and has an hour at positions
        // 9-10. Days are fixed 86400000 ms steps, forward when days_fwd is true and backward
        // otherwise.
        if( dateStamp.length() < 9 )
        {
            dateStamp = dateStamp + "T000000Z";
        }
        this.shiftedTime = parseLocalDateTime(dateStamp); this.shiftMillis = addon * 86400000L;
        if (days_fwd)
        {
            this.shiftedTime = this.shiftedTime + this.shiftMillis;
        }
        else
        {
            this.shiftedTime = this.shiftedTime - this.shiftMillis;
        }
        // A change of year rearms both one-shot flags before the corrections below, which follow
        // computeFixedDate's entry and exit rules.
        if (!dateStamp.substring(0, 4).equals(formatLocalDateTime(this.shiftedTime).substring(0, 4)))
        {
            this.checkDstStart = true;
            this.checkDstEnd = true;
        }
        if ( (this.deviceBias != this.bias) || (this.deviceBias == this.bias) &&
            (this.deviceDaylightBias != this.daylightBias))
        {
            if ( (this.daylightBias != 0) && this.checkDstStart)
            {
                computeBlobDstBounds(formatLocalDateTime(this.shiftedTime));
                if (this.shiftedTime >= this.blobDstStart && this.shiftedTime <= this.blobDstEnd)
                {
                    this.shiftedTime += (long) (this.daylightBias * 60000);
                    this.checkDstStart = false;
                }
            }
            else if ( !this.checkDstStart &&
                         (this.shiftedTime > this.blobDstEnd) && this.checkDstEnd)
            {
                this.shiftedTime -= (long) (this.daylightBias * 60000);
                this.checkDstEnd = false;
            }
        }
        int int0 = Integer.parseInt(dateStamp.substring(9, 11));
        String shifted = formatLocalDateTime(this.shiftedTime);
        int int1 = Integer.parseInt(shifted.substring(9, 11));
        // When the device and the decoded structure agree, a step across the device's own clock
        // change is put back on the original hour. '20240309T230000Z' plus one day through a
        // 23-hour 10 March reads '20240311T000000Z', and taking off an hour gives
        // '20240310T230000Z'. A shift from 00 to 23 gains an hour instead. Any other hour change
        // keeps the new date with the original time text.
        if (int0 != int1 && this.deviceBias == this.bias && this.deviceDaylightBias == this.daylightBias)
        {
            // keep the hour across a daylight transition
            if (int0 == 23 && int1 == 0)
            {
                this.shiftedTime -= 3600000L;
                shifted = formatLocalDateTime(this.shiftedTime);
            }
            else if (int0 == 0 && int1 == 23)
            {
                this.shiftedTime += 3600000L;
                shifted = formatLocalDateTime(this.shiftedTime);
            }
            else
            {
                shifted = shifted.substring(0, 8) + dateStamp.substring(8, dateStamp.length());
            }
        }
        this.shiftedTime = 0L; this.shiftMillis = 0L;
        return shifted;
    }

    // Loads the daylight period of the configured zone, in local time, for the year of the given date
    public final void loadZoneForDate(String day0)
    {
        // Computes the bounds as formatLocalTime does, but takes the year from day0 and parses the
        // texts in the device zone, so dstStart and dstEnd are instants of local clock times.
        // Leaves SyncSchedules.standardOffset as field 0 in ms and scheduleFlags as field 0 plus
        // field 10. If field 10 is '0' the bounds become 0, and callers use the standard offset.
        // An error ends the method, and some earlier values may remain.
        try
        {
            if (SyncSchedules.timeZoneFields == null) { loadTimeZoneIndex(); }
            this.dstEndText = day0.substring(0, 4);
            this.dstStartText = this.dstEndText;
            SyncSchedules.standardOffset = SyncSchedules.scheduleFlags = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(0).toString().trim()) * 60000;
            if (!SyncSchedules.timeZoneFields.elementAt(10).toString().trim().equals("0"))
            {
                String endPrefix = this.dstEndText;
                int endMonth = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(1).toString().trim());
                if (endMonth < 10) { endPrefix += "0"; this.dstEndText += "0"; }
                String endMonthText = endPrefix + endMonth;
                this.dstEndText += endMonth;
                this.monthGrid = buildMonthGrid(endMonthText + "01");
                int num1 = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(2).toString().trim());
                switch (num1)
                {
                    case 0:
                        int num2 = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(3).toString().trim());
                        switch (num2)
                        {
                            case 1:
                                if (this.monthGrid[0][0] != 0)
                                {
                                    if (this.monthGrid[0][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[0][0];
                                }
                                else if (this.monthGrid[1][0] != 0)
                                {
                                    if (this.monthGrid[1][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[1][0];
                                }
                                else if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[2][0];
                                }
                                break;
                            case 2:
                                if (this.monthGrid[1][0] != 0)
                                {
                                    if (this.monthGrid[1][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[1][0];
                                }
                                else if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[2][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[3][0];
                                }
                                break;
                            case 3:
                                if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[2][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[3][0];
                                }
                                else if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[4][0];
                                }
                                break;
                            case 4:
                                if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[3][0];
                                }
                                else if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[4][0];
                                }
                                else if (this.monthGrid[5][0] != 0)
                                {
                                    if (this.monthGrid[5][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[5][0];
                                }
                                break;
                            case 5:
                                if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[4][0];
                                }
                                else if (this.monthGrid[5][0] != 0)
                                {
                                    if (this.monthGrid[5][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[5][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstEndText += "0"; }
                                    this.dstEndText += this.monthGrid[3][0];
                                }
                                break;
                        }
                        break;
                }
                this.dstEndText += "T";
                int endHour = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(4).toString().trim());
                if (endHour < 10) { this.dstEndText += "0"; } this.dstEndText += endHour;
                this.dstEndText += "0000Z";
                this.dstEnd = parseLocalDateTime(this.dstEndText);
                String startPrefix = this.dstStartText;
                int startMonth = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(6).toString().trim());
                if (startMonth < 10) { startPrefix += "0"; this.dstStartText += "0"; }
                this.dstStartText += startMonth;
                String startMonthText = startPrefix + startMonth;
                this.monthGrid = buildMonthGrid(startMonthText + "01");
                num1 = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(7).toString().trim());
                switch (num1)
                {
                    case 0:
                        int num2 = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(8).toString().trim());
                        if (num2 == 2 && this.monthGrid[0][0] == 0) { num2++; }
                        switch (num2)
                        {
                            case 1:
                                if (this.monthGrid[0][0] != 0)
                                {
                                    if (this.monthGrid[0][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[0][0];
                                }
                                else if (this.monthGrid[1][0] != 0)
                                {
                                    if (this.monthGrid[1][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[1][0];
                                }
                                else if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[2][0];
                                }
                                break;
                            case 2:
                                if (this.monthGrid[1][0] != 0)
                                {
                                    if (this.monthGrid[1][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[1][0];
                                }
                                else if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[2][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[3][0];
                                }
                                break;
                            case 3:
                                if (this.monthGrid[2][0] != 0)
                                {
                                    if (this.monthGrid[2][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[2][0];
                                }
                                else if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[3][0];
                                }
                                else if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[4][0];
                                }
                                break;
                            case 4:
                                if (this.monthGrid[3][0] != 0)
                                {
                                    if (this.monthGrid[3][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[3][0];
                                }
                                else if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[4][0];
                                }
                                else if (this.monthGrid[5][0] != 0)
                                {
                                    if (this.monthGrid[5][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[5][0];
                                }
                                break;
                            case 5:
                                if (this.monthGrid[4][0] != 0)
                                {
                                    if (this.monthGrid[4][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[4][0];
                                }
                                else if (this.monthGrid[5][0] != 0)
                                {
                                    if (this.monthGrid[5][0] < 10) { this.dstStartText += "0"; }
                                    this.dstStartText += this.monthGrid[5][0];
                                }
                                break;
                        }
                        break;
                }
                this.dstStartText += "T";
                int startHour = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(9).toString().trim());
                if (startHour < 10) { this.dstStartText += "0"; } this.dstStartText += startHour;
                this.dstStartText += "0000Z";
                this.dstStart = parseLocalDateTime(this.dstStartText);
                SyncSchedules.scheduleFlags = Integer.parseInt(SyncSchedules.timeZoneFields.elementAt(10).toString().trim()) * 60000 + SyncSchedules.scheduleFlags;
            }
            else
            {
                this.dstEndText = "";
                this.dstStartText = "";
                this.dstStart = 0L;
                this.dstEnd = 0L;
            }
        }
        catch (Exception ex)
        {
            return;
        }
        finally
        {
            this.monthGrid = null;
        }
    }

    // Parses yyyyMMddTHHmmss in the device time zone
    public final long parseLocalDateTime(String calm)
    {
        // Reads the fixed positions 'yyyyMMdd?HHmmss', ignoring the character at 8 and anything
        // past 15. Any error, such as short or non-numeric text, yields 0. Calendar is lenient by
        // default, so '20240132T000000' becomes 1 February 2024.
        this.parsedMillis = 0L;
        try
        {
            this.firstField  = calm.substring(0, 4);
            this.secondField = calm.substring(4, 6);
            this.scratch     = calm.substring(6, 8);
            this.scratchYear = Integer.parseInt(this.firstField);
            this.scratchMonth = Integer.parseInt(this.secondField);
            this.scratchMonth--;
            this.scratchValue = Integer.parseInt(this.scratch);
            this.firstField  = calm.substring(9, 11);
            this.secondField = calm.substring(11, 13);
            this.scratch     = calm.substring(13, 15);
            this.calendar = Calendar.getInstance();
            this.calendar.set(Calendar.YEAR, this.scratchYear);
            this.calendar.set(Calendar.MONTH, this.scratchMonth);
            this.calendar.set(Calendar.DAY_OF_MONTH, this.scratchValue);
            this.calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(this.firstField));
            this.calendar.set(Calendar.MINUTE, Integer.parseInt(this.secondField));
            this.calendar.set(Calendar.SECOND, Integer.parseInt(this.scratch));
            this.calendar.set(Calendar.MILLISECOND, 0);
            this.parsedMillis = this.calendar.getTimeInMillis();
            this.calendar = null; this.firstField = null;
            this.secondField = null; this.scratch = null;
        }
        catch (Exception ex)
        {
        }
        return this.parsedMillis;
    }

    public final String formatLocalDateTime(long calm)
    {
        // Formats in the device zone as 'yyyyMMddTHHmmssZ'. The Z is literal text, and the fields
        // are local time, so 1 March 2024 at 09:05:03 local gives '20240301T090503Z'. The text is
        // kept in formatted, which the next format call overwrites.
        try
        {
            this.calendar = null;
            this.calendar = Calendar.getInstance();
            this.calendar.setTimeInMillis(calm);
            this.scratchYear = this.calendar.get(Calendar.YEAR);
            this.scratchMonth = this.calendar.get(Calendar.MONTH);
            this.scratchMonth += 1;
            this.scratchValue = this.calendar.get(Calendar.DAY_OF_MONTH);
            this.formatted = "";
            this.formatted = "" + this.scratchYear;
            if (this.scratchMonth < 10) { this.formatted += "0"; }
            this.formatted += this.scratchMonth;
            if (this.scratchValue < 10) { this.formatted += "0"; }
            this.formatted += this.scratchValue;
            this.formatted += "T";
            this.scratchYear = this.calendar.get(Calendar.HOUR_OF_DAY);
            if (this.scratchYear < 10) { this.formatted += "0"; }
            this.formatted += this.scratchYear;
            this.scratchMonth = this.calendar.get(Calendar.MINUTE);
            if (this.scratchMonth < 10) { this.formatted += "0"; }
            this.formatted += this.scratchMonth;
            this.scratchValue = this.calendar.get(Calendar.SECOND);
            if (this.scratchValue < 10) { this.formatted += "0"; }
            this.formatted += this.scratchValue;
            this.formatted += "Z";
            this.calendar = null;
        }
        catch (Exception ex)
        {
        }
        return this.formatted;
    }

    public final String formatHttpDate(long millis, boolean withSeconds)
    {
        // millis is first moved to UTC by formatLocalTime with the configured zone rules, then
        // printed from a Calendar in the zone named "0". TimeZone.getTimeZone resolves an ID it
        // does not recognise to GMT. The pattern is 'WeekName, MonthName dd, yyyy hh:mm[:ss]
        // AM|PM', using the resource names.
        millis = parseUtcDateTime(formatLocalTime(millis));
        if (this.calendar != null) { this.calendar = null; } this.calendar = Calendar.getInstance();
        this.calendar.setTimeZone(TimeZone.getTimeZone("0"));
        this.calendar.setTimeInMillis(millis);
        StringBuffer sbfdate = new StringBuffer(); int dt;
        sbfdate.append(this.weekNames[this.calendar.get(Calendar.DAY_OF_WEEK)-1]);
        sbfdate.append(','); sbfdate.append(' ');
        sbfdate.append(this.monthNames[this.calendar.get(Calendar.MONTH)]);
        sbfdate.append(' '); dt = this.calendar.get(Calendar.DATE);
        if (dt < 10) { sbfdate.append('0'); }
        sbfdate.append(dt); sbfdate.append(','); sbfdate.append(' ');
        sbfdate.append(this.calendar.get(Calendar.YEAR)); sbfdate.append(' ');
        // HOUR runs from 0 to 11 and only a PM 0 becomes 12, so 12:05 prints '12:05 PM' while
        // 00:05 prints '00:05 AM'.
        dt = this.calendar.get(Calendar.HOUR);
        if ( this.calendar.get(Calendar.AM_PM) == Calendar.PM && dt == 0 ) { dt = 12; }
        if (dt < 10) { sbfdate.append('0'); } sbfdate.append(dt);
        sbfdate.append(':'); dt = this.calendar.get(Calendar.MINUTE);
        if (dt < 10) { sbfdate.append('0'); } sbfdate.append(dt);
        if (withSeconds)
        {
            sbfdate.append(':'); dt = this.calendar.get(Calendar.SECOND);
            if (dt < 10) { sbfdate.append('0'); } sbfdate.append(dt);
        }
        sbfdate.append(' ');
        if ((this.calendar.get(Calendar.AM_PM) == Calendar.AM)) { sbfdate.append("AM"); }
        else { sbfdate.append("PM"); }
        return sbfdate.toString();
    }

    // Day names for the set bits of the mask, lowest bit first
    public final Vector weekMaskToNames(int weekMaskInput)
    {
        // Only the low seven bits count, with bit 0 giving weekNames[0]. Mask 10 (binary 0001010)
        // gives weekNames[1] and weekNames[3], the reverse of namesToWeekMask, and higher bits are
        // ignored.
        int i = 0;
        Vector dayNames = new Vector();
        Vector dayNumbers = new Vector();
        byte mask = (byte) weekMaskInput;
        for ( ; i < 7; i++)
        {
            if ((byte) (mask & 1) == 1)
            {
                dayNames.addElement(this.weekNames[i]);
                dayNumbers.addElement(String.valueOf(i+1));
            }
            mask >>= 1;
        }
        return dayNames;
    }

    // Loads the zone rules of the stored (or device) time zone into SyncSchedules
    public final void loadTimeZoneIndex()
    {
        // The stored 'DB_TIMEZONE' selection is tried first. A lookup failure counts as no
        // selection (-1), and the database is closed either way.
        SelectionDatabase database = new SelectionDatabase(this.context);
        int zoneId;
        try
        {
            zoneId = database.getSelectedId("DB_TIMEZONE");
        }
        catch (Exception ex)
        {
            zoneId = -1;
        }
        finally
        {
            database.close();
        }
        String zoneIdText = "ID: " + zoneId;
        try
        {
            // Runs only while SyncSchedules.timeZoneData is empty, so once rules are loaded this
            // method changes nothing. Without a stored choice the device zone's index is used,
            // entry 4 if that search also fails, and entry 0 if indexing throws. timeZoneFields is
            // the '|' split of the chosen text.
            if (SyncSchedules.timeZoneData.equals(""))
            {
                try
                {
                    if (zoneId == -1)
                    {
                        zoneId = findTimeZoneIndex();
                    }
                    int index = zoneId == -1 ? 4 : zoneId;
                    SyncSchedules.timeZoneData = this.timeZoneValues[index];
                }
                catch (Exception ex)
                {
                    SyncSchedules.timeZoneData = this.timeZoneValues[0];
                }
                String dataText = "StringUtil.sTimeZoneData: " + SyncSchedules.timeZoneData;
                SyncSchedules.timeZoneFields = SyncSchedules.splitString("|", SyncSchedules.timeZoneData);
            }
        }
        catch (Exception ex)
        {
        }
    }

    // Parses yyyyMMddTHHmmss as UTC
    public final long parseUtcDateTime(String calm)
    {
        // Reads the same fixed positions as parseLocalDateTime, but in the zone that
        // TimeZone.getTimeZone returns for "0", which is GMT for an unrecognised ID. Any error
        // gives 0.
        this.parsedMillis = 0L;
        try
        {
            this.firstField  = calm.substring(0, 4);
            this.secondField = calm.substring(4, 6);
            this.scratch     = calm.substring(6, 8);
            this.scratchYear = Integer.parseInt(this.firstField);
            this.scratchMonth = Integer.parseInt(this.secondField);
            this.scratchMonth--;
            this.scratchValue = Integer.parseInt(this.scratch);
            this.firstField  = calm.substring(9, 11);
            this.secondField = calm.substring(11, 13);
            this.scratch     = calm.substring(13, 15);
            this.calendar = null;
            this.calendar = Calendar.getInstance();
            this.calendar.setTimeZone(TimeZone.getTimeZone("0"));
            this.calendar.set(Calendar.YEAR, this.scratchYear);
            this.calendar.set(Calendar.MONTH, this.scratchMonth);
            this.calendar.set(Calendar.DAY_OF_MONTH, this.scratchValue);
            this.calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(this.firstField));
            this.calendar.set(Calendar.MINUTE, Integer.parseInt(this.secondField));
            this.calendar.set(Calendar.SECOND, Integer.parseInt(this.scratch));
            this.calendar.set(Calendar.MILLISECOND, 0);
            this.parsedMillis = this.calendar.getTimeInMillis();
            this.calendar = null; this.firstField = null;
            this.secondField = null; this.scratch = null;
        }
        catch (Exception ex) { }
        return this.parsedMillis;
    }

    public final String formatUtcDateTime(long calm)
    {
        // Mirrors formatLocalDateTime in that zone, so formatUtcDateTime(parseUtcDateTime(t))
        // gives back t for valid 'yyyyMMddTHHmmssZ' text.
        try
        {
            this.calendar = null;
            this.calendar = Calendar.getInstance();
            this.calendar.setTimeZone(TimeZone.getTimeZone("0"));
            this.calendar.setTimeInMillis(calm);
            this.scratchYear = this.calendar.get(Calendar.YEAR);
            this.scratchMonth = this.calendar.get(Calendar.MONTH);
            this.scratchMonth += 1;
            this.scratchValue = this.calendar.get(Calendar.DAY_OF_MONTH);
            this.formatted = "";
            this.formatted = "" + this.scratchYear;
            if (this.scratchMonth < 10) { this.formatted += "0"; }
            this.formatted += this.scratchMonth;
            if (this.scratchValue < 10) { this.formatted += "0"; }
            this.formatted += this.scratchValue;
            this.formatted += "T";
            this.scratchYear = this.calendar.get(Calendar.HOUR_OF_DAY);
            if (this.scratchYear < 10) { this.formatted += "0"; }
            this.formatted += this.scratchYear;
            this.scratchMonth = this.calendar.get(Calendar.MINUTE);
            if (this.scratchMonth < 10) { this.formatted += "0"; }
            this.formatted += this.scratchMonth;
            this.scratchValue = this.calendar.get(Calendar.SECOND);
            if (this.scratchValue < 10) { this.formatted += "0"; }
            this.formatted += this.scratchValue;
            this.formatted += "Z";
            this.calendar = null;
        }
        catch (Exception ex)
        {
        }
        return this.formatted;
    }

    public final void resetDstFlags()
    {
        // Rearms both one-shot daylight corrections, so a new series applies corrections that an
        // earlier series had already used up.
        this.checkDstStart = true;
        this.checkDstEnd = true;
    }

    public final long parseDateToMillis(String date)
    {
        // Overwrites the current time's fields down to the millisecond, so '20240315' gives the
        // first instant of 15 March in the device zone.
        this.calendar = Calendar.getInstance();
        this.calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        this.calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) -1);
        this.calendar.set(Calendar.DATE, Integer.parseInt(date.substring(6, 8)));
        // HOUR_OF_DAY is the 24-hour field, so the result is midnight of the date whatever the
        // current AM or PM half.
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        this.calendar.set(Calendar.MILLISECOND, 0);
        return this.calendar.getTime().getTime();
    }

    public final String formatDateOnly(long millis)
    {
        // Gives the device-zone 'yyyyMMdd' of millis, the date part formatLocalDateTime would
        // produce, without touching the formatted field.
        StringBuffer scb = new StringBuffer();
        this.calendar = Calendar.getInstance();
        this.calendar.setTimeInMillis(millis);
        scb.append(this.calendar.get(Calendar.YEAR));
        int dt = this.calendar.get(Calendar.MONTH);
        dt += 1;
        if (dt < 10) { scb.append("0"); }
        scb.append(dt);
        dt = this.calendar.get(Calendar.DATE);
        if (dt < 10) { scb.append("0"); }
        scb.append(dt);
        return scb.toString();
    }

    // Time "HH:mm" when the date is the current date stamp, otherwise "Month dd"
    public final String formatShortDate(long millis)
    {
        // Compares the UTC text from formatLocalTime with SyncSchedules.dateStamp. A match gives
        // 'HH:mm', such as '14:30'. Otherwise the result is 'MonthName dd', or 'MM-dd-yyyy' when
        // monthNames has no entry for the month. Any other error gives the empty string.
        String text = "";
        try
        {
            String utcText = formatLocalTime(millis);
            if (utcText.substring(0, 8).equals(SyncSchedules.dateStamp))
            {
                text = utcText.substring(9, 11);
                text += ":";
                text += utcText.substring(11, 13);
            }
            else
            {
                try
                {
                    text = this.monthNames[ Integer.parseInt(utcText.substring(4, 6)) -1 ];
                    text += " ";
                    text += utcText.substring(6, 8);
                }
                catch (Exception ex)
                {
                    text = "";
                    text = utcText.substring(4, 6);
                    text += "-";
                    text += utcText.substring(6, 8);
                    text += "-";
                    text += utcText.substring(0, 4);
                }
            }
        }
        catch (Exception ex)
        {
        }
        return text;
    }

    public final void decodeTimeZoneData(String encoded) throws IOException
    {
        // Creates new date vectors before parseTimeZoneBlob appends to them, so each call replaces
        // the whole decoded zone that computeBlobDstBounds and the recurrence methods use. A
        // structure shorter than 168 bytes makes the parse throw an index error.
        this.byteBuffer = null;
        this.byteBuffer = Base64Codec.decode(encoded);
        this.tzBlob = this.byteBuffer;
        this.standardDate = new Vector<String>();
        this.daylightDate = new Vector<String>();
        parseTimeZoneBlob();
    }

    public final String dayNameOf(String date)
    {
        // Returns the weekNames entry at the date's DAY_OF_WEEK minus 1, so 15 March 2024, a
        // Friday, gives weekNames[5].
        int dayInt = Integer.parseInt(date.substring(6, 8));
        int d = Integer.parseInt(date.substring(4, 6));
        int y = Integer.parseInt(date.substring(0, 4));
        this.calendar = null;
        this.calendar = Calendar.getInstance();
        this.calendar.set(Calendar.YEAR, y);
        this.calendar.set(Calendar.MONTH, d-1);
        this.calendar.set(Calendar.DAY_OF_MONTH, dayInt);
        dayInt = this.calendar.get(Calendar.DAY_OF_WEEK); dayInt--;
        return this.weekNames[dayInt];
    }

    public final int weekdayIndex(String weekdayName)
    {
        // Gives the 1-based position in weekNames. A name that is not found also gives 1, the same
        // as weekNames[0].
        int index = 1;
        for (int i = 0; i < 7; i++)
        {
            if (this.weekNames[i].equals(weekdayName))
            {
                index = i + 1;
                break;
            }
        }
        return index;
    }

    public final int weekdayNumber(String di)
    {
        // Returns Calendar's DAY_OF_WEEK, 1 to 7, for the 'yyyyMMdd' date. The finally block drops
        // the shared Calendar even when parsing throws.
        try
        {
            int dayInt = Integer.parseInt(di.substring(6, 8));
            int d = Integer.parseInt(di.substring(4, 6));
            int y = Integer.parseInt(di.substring(0, 4));
            if (this.calendar != null) { this.calendar = null; } this.calendar = Calendar.getInstance();
            this.calendar.set(Calendar.YEAR, y); this.calendar.set(Calendar.MONTH, d-1);
            this.calendar.set(Calendar.DAY_OF_MONTH, dayInt);
            dayInt = this.calendar.get(Calendar.DAY_OF_WEEK);
            return dayInt;
        }
        finally
        {
            this.calendar = null;
        }
    }

    public final String formatParsedDateTime(String calm)
    {
        // Reads the ISO text in the device zone, then formats it with formatHttpDate, which
        // converts with the configured zone rules itself.
        return formatHttpDate( parseIsoDateTime(calm), true );
    }

    public final String toLocalDisplay(String date)
    {
        // Three conversions: parseIsoDateTime gives an instant, formatWithZone with utc false
        // subtracts the configured offset, and the resulting text is reparsed in the device zone
        // before formatHttpDate applies its own conversion.
        return formatHttpDate( parseLocalDateTime(formatWithZone( parseIsoDateTime(date), false)), true );
    }

    // Parses "yyyy-MM-ddTHH:mm:ss.SSSZ" in the device time zone
    public final long parseIsoDateTime(String calm)
    {
        // Milliseconds run from position 20 to one before the end, so the text needs a fraction
        // and one trailing character: '2024-03-15T14:30:00.250Z' sets 250 ms. Text without a
        // fraction makes substring throw, and the exception reaches the caller.
        this.calendar = null;
        this.calendar = Calendar.getInstance();
        int yearInt = Integer.parseInt(calm.substring(0, 4));
        this.calendar.set(Calendar.YEAR, yearInt);
        int monthInt = Integer.parseInt(calm.substring(5, 7)) -1;
        this.calendar.set(Calendar.MONTH, monthInt);
        int dayInt = Integer.parseInt(calm.substring(8, 10));
        this.calendar.set(Calendar.DATE, dayInt);
        int hourInt = Integer.parseInt(calm.substring(11, 13));
        this.calendar.set(Calendar.HOUR_OF_DAY, hourInt);
        int minuteInt = Integer.parseInt(calm.substring(14, 16));
        this.calendar.set(Calendar.MINUTE, minuteInt);
        int secondsInt = Integer.parseInt(calm.substring(17, 19));
        this.calendar.set(Calendar.SECOND, secondsInt);
        int millisecondsInt = Integer.parseInt(calm.substring(20, calm.length()-1));
        this.calendar.set(Calendar.MILLISECOND, millisecondsInt);
        return this.calendar.getTimeInMillis();
    }

    // Sets the current zone offset for the given date and re-encodes the zone structure
    public final void applyTimeZoneForDate(String date)
    {
        // Puts the configured zone's offset for the 'yyyyMMdd' date into
        // SyncSchedules.scheduleFlags, using field 0 plus field 10 when the date counts as
        // daylight time, then writes the rules to SyncSchedules.encodedTimeZone through
        // encodeZoneRules. The daylight test is adjustWeekMask's month and nth-Sunday rule,
        // applied to rule fields instead of a decoded structure.
        int w = 0;
        try
        {
            this.scratchYear = Integer.parseInt(date.substring(0, 4));
            this.scratchMonth = Integer.parseInt(date.substring(4, 6));
            this.scratchValue = Integer.parseInt(date.substring(6, 8));
            int year = this.scratchYear;
            int month = this.scratchMonth;
            int day = this.scratchValue;
            if (this.daylightDate != null) { this.daylightDate = null; }
            try
            {
                this.daylightDate = new Vector<String>();
                if (SyncSchedules.timeZoneFields == null) { loadTimeZoneIndex(); }
                // daylightDate briefly points at the shared field list and is then set to null.
                // decodeTimeZoneData must therefore run again before computeBlobDstBounds.
                this.daylightDate = SyncSchedules.timeZoneFields;
                // the last two entries are the zone names
                this.scratchValue = this.daylightDate.size()-2;
                // Holds eleven numbers, one for each numeric field before the two names.
                int[] zone = new int[11];
                for (; w < this.scratchValue; w++)
                {
                    zone[w] = Integer.parseInt(this.daylightDate.elementAt(w).toString());
                }
                this.daylightDate = null;
                if (zone[10] != 0)
                {
                    StringBuffer computedDay = new StringBuffer();
                    computedDay.append(year);
                    if (month < 10) { computedDay.append("0"); }
                    String firstOfMonth = computedDay.append(month).append("0").append("1").toString();
                    this.scratchValue = 0;
                    this.scratchValue = weekdayIndex(dayNameOf(firstOfMonth)) - 1;
                    // When day 1 is not in column 0, the first column-0 day is 7 - offset + 1,
                    // with its year taken from SyncSchedules.dateStamp rather than from date. For
                    // March 2024 that day is 3.
                    if (this.scratchValue != 0)
                    {
                        this.scratchValue = 7 - this.scratchValue;
                        StringBuffer firstSunday = new StringBuffer();
                        firstSunday.append(SyncSchedules.dateStamp.substring(0, 4));
                        if (month < 10) { firstSunday.append("0"); }
                        firstSunday.append(month);
                        this.scratchValue++;
                        if (this.scratchValue < 10) { firstSunday.append("0"); }
                        this.scratch = firstSunday.append(this.scratchValue).toString();
                    }
                    else
                    {
                        this.scratch = firstOfMonth;
                    }
                    // Uses the same three cases as adjustWeekMask. Months strictly between zone[6]
                    // and zone[1] are daylight. In month zone[6], days from the zone[8]-th Sunday
                    // on count as daylight. In month zone[1], days before the zone[3]-th Sunday
                    // count.
                    if (zone[6] < month && month < zone[1])
                    {
                        zone[0] = zone[0] + zone[10];
                    }
                    else if (zone[6] == month)
                    {
                        this.scratchValue = (zone[8] - 1)*7;
                        if (this.scratchValue != 0) { this.scratch = addDaysToDate(this.scratch, this.scratchValue, true); }
                        if (month != Integer.parseInt(this.scratch.substring(4, 6))) { this.scratch = addDaysToDate(this.scratch, 7, false); }
                        if (day >= Integer.parseInt(this.scratch.substring(6, 8)))
                        {
                            zone[0] = zone[0] + zone[10];
                        }
                    }
                    else if (zone[1] == month)
                    {
                        this.scratchValue = (zone[3] - 1)*7;
                        if (this.scratchValue != 0) { this.scratch = addDaysToDate(this.scratch, this.scratchValue, true); }
                        if (month != Integer.parseInt(this.scratch.substring(4, 6))) { this.scratch = addDaysToDate(this.scratch, 7, false); }
                        if (day < Integer.parseInt(this.scratch.substring(6, 8)))
                        {
                            zone[0] = zone[0] + zone[10];
                        }
                    }
                    // With zone[0] 60 and zone[10] 60, a daylight date gives 120 minutes, 7200000
                    // ms.
                    SyncSchedules.scheduleFlags = zone[0] * 60 * 1000;
                }
                else
                {
                    SyncSchedules.scheduleFlags = zone[0] * 60 * 1000;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // Runs even when the offset step failed. It rereads the field list, so the zone[0]
            // adjustment reaches only scheduleFlags, not the encoded structure.
            encodeZoneRules();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final String formatPickerDate(String date)
    {
        // The pattern 'MM-dd-yyyy hh:mm aaa ' ends in a space, which stays in the result.
        // '20240315T143000Z' gives '03-15-2024 02:30 PM ' with the default locale's AM/PM marker.
        // Seconds keep the current time's value but are not printed.
        SimpleDateFormat scb = new SimpleDateFormat("MM-dd-yyyy hh:mm aaa ");
        this.pickerText = null;
        this.scratchYear = Integer.parseInt(date.substring(0, 4));
        this.scratchMonth = Integer.parseInt(date.substring(4, 6)); this.scratchMonth--;
        this.scratchValue = Integer.parseInt(date.substring(6, 8));
        this.hour = Integer.parseInt(date.substring(9, 11));
        this.minute = Integer.parseInt(date.substring(11, 13));
        this.calendar = Calendar.getInstance();
        this.calendar.set(this.scratchYear, this.scratchMonth, this.scratchValue, this.hour, this.minute);
        this.pickerText = scb.format(this.calendar.getTime());
        this.calendar = null;
        return this.pickerText;
    }

    // "HHmm" style text (the last two digits are minutes and may exceed 59) to "hh:mm AM/PM"
    public final String formatTimeOfDay(String calm)
    {
        // The last two characters are the minutes and everything before them the hour. Minutes
        // above 59 carry into the hour, and hours wrap at 24. '0930' gives '09:30 AM', '1290'
        // gives 13:30 and so '01:30 PM', and '2400' gives '12:00 AM'. The input needs at least
        // three characters, or parsing the empty hour throws.
        this.scratchValue = calm.length();
        this.scratchValue -= 2;
        StringBuffer scb = new StringBuffer();
        int totalMinutes = Integer.parseInt( calm.substring(this.scratchValue) );
        int extraHours = totalMinutes / 60;
        int minuteOfHour = totalMinutes % 60;
        int hourOfDay = Integer.parseInt( calm.substring(0, this.scratchValue) ) + extraHours;
        if ( 24 <= hourOfDay ) { hourOfDay = hourOfDay % 24; }
        if ( 0 == hourOfDay )
        {
            scb.append('1'); scb.append('2'); scb.append(':');
            if ( 10 > minuteOfHour ) { scb.append('0'); }
            scb.append(minuteOfHour); scb.append(' ');
            scb.append('A'); scb.append('M');
        }
        else if ( 12 == hourOfDay )
        {
            scb.append(hourOfDay); scb.append(':');
            if ( 10 > minuteOfHour ) { scb.append('0'); }
            scb.append(minuteOfHour); scb.append(' ');
            scb.append('P'); scb.append('M');
        }
        else if ( 12 > hourOfDay )
        {
            if ( 10 > hourOfDay ) { scb.append('0'); }
            scb.append(hourOfDay); scb.append(':');
            if ( 10 > minuteOfHour ) { scb.append('0'); }
            scb.append(minuteOfHour); scb.append(' ');
            scb.append('A'); scb.append('M');
        }
        else
        {
            hourOfDay -= 12;
            if ( 10 > hourOfDay ) { scb.append('0'); }
            scb.append(hourOfDay); scb.append(':');
            if ( 10 > minuteOfHour ) { scb.append('0'); }
            scb.append(minuteOfHour); scb.append(' ');
            scb.append('P'); scb.append('M');
        }
        return scb.toString();
    }

    public final String formatShortDateTime(String calm)
    {
        // Subtracts the configured zone offset via formatWithZone, reparses the text in the device
        // zone, and prints 'MMM dd hh:mm aaa' in the default locale, as in 'Mar 15 02:30 PM'.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
        long millis = parseLocalDateTime(formatWithZone(parseLocalDateTime(calm), false));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

    // Base64 text to upper-case hex
    public final String toHexUpper(String text) throws IOException
    {
        // Writes two upper-case hex digits per decoded byte, zero-padded, so the bytes 0x0A and
        // 0xFF give '0AFF'.
        StringBuffer scb = new StringBuffer();
        byte[] decoded = Base64Codec.decode(text);
        this.scratch = "";
        this.scratchValue = decoded.length;
        for (int w = 0; w < this.scratchValue; w++)
        {
            this.scratch = Integer.toHexString(decoded[w] & 0xff);
            if (this.scratch.trim().length() == 1)
            {
                this.scratch = "" + 0 + this.scratch;
            }
            scb.append(this.scratch.toUpperCase());
            this.scratch = "";
        }
        this.scratch = scb.toString().trim();
        return this.scratch;
    }
}
