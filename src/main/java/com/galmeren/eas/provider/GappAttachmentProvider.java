/*
 * Stores attachment metadata rows through the helper and serves attachment files read-only from a
 * directory beside the database. onCreate deletes .tmp files from the cache and sets the static
 * helper. The static methods queryByMailAndName, clearAll and deleteByMail use that helper, so the
 * provider must be created before any of them is called. Rows come in through insert, and files
 * are opened by openFile only after a check that their paths stay inside the expected directories.
 * delete and update change nothing and return 0.
 */
package com.galmeren.eas.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class GappAttachmentProvider extends ContentProvider {

    // Definition of the content provider

    public static final Uri BASE_URI = Uri.parse("content://com.galmeren.eas." + "GAppAttachmentProvider");

    /**
     * Shared by the instance and the static methods. It stays null until onCreate runs, so an
     * earlier static call throws NullPointerException.
     */
    private static AttachmentDatabaseHelper databaseHelper = null;
    /**
     * Holds the writable handle taken on the last insert.
     */
    private SQLiteDatabase database = null;

    public static Cursor queryByMailAndName(String mailid,String attacName)
    {
    	SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String query = "select * from DB_EAS_ATTACHMENTS where MAILID=? and ATT_NAME=?";
    	// String.valueOf turns a null mailid into the text "null", so that call only matches rows
    	// whose MAILID is literally "null". The caller must close the returned cursor.
    	Cursor c = database.rawQuery(query, new String[]{String.valueOf(mailid), attacName});
    	return c;
    }
    
    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static void clearAll()
    {
    	SQLiteDatabase database = databaseHelper.getReadableDatabase();
    	// Removes every row, but attachment files on disk are left in place.
    	database.delete("DB_EAS_ATTACHMENTS", null, null);
    }
    
    public static Uri getAttachmentUri(String mailid)
    {
    	String filename = "Attachment.db";
    	Uri uri_ft = BASE_URI.buildUpon().appendPath(filename).appendPath(mailid).build();
        return uri_ft;
    }
    
    @Override
    public boolean onCreate() {

    	Context con = getContext();
    	File cache = con.getCacheDir();
    	File[] tempFiles = cache.listFiles();
    	for (File individualFile : tempFiles) {
    		String filename = individualFile.getName();
            // Only files ending in .tmp are removed, and only directly inside the cache directory.
            if (filename.endsWith(".tmp")) {
                    individualFile.delete();
            }
    	}

        databaseHelper = new AttachmentDatabaseHelper(getContext());

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Get the files details from the uri. Uri is:
        // ...content://THIS_PROVIDER_NAME/<filename>/<content-id>
        
    	android.content.Context con = getContext();
    	
    	// A URI with fewer than two path segments throws IndexOutOfBoundsException here.
    	List<String> pathSegments = uri.getPathSegments();
        String dbname = pathSegments.get(0);
        String fileName = pathSegments.get(1);
        
        File databaseDir = con.getDatabasePath("Attachment.db").getParentFile();
        File attachmentDir = con.getDatabasePath(dbname + "_att");
        File file = new File(attachmentDir, fileName);

        // The canonical paths resolve ".." and symbolic links. The attachment directory must lie
        // strictly inside the database directory, and the file strictly inside the attachment
        // directory; otherwise the request is refused as not found.
        if (!isWithin(databaseDir, attachmentDir) || !isWithin(attachmentDir, file)) {
            throw new FileNotFoundException(uri.toString());
        }

        // The requested mode is ignored, so files are always opened read-only.
        ParcelFileDescriptor parcel = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return parcel;
    }

    private static boolean isWithin(File baseDir, File candidate) throws FileNotFoundException {
        try {
            String basePath = baseDir.getCanonicalPath();
            String candidatePath = candidate.getCanonicalPath();
            // Adding the separator stops a sibling from matching. For example, base /d/a does not
            // contain /d/ab, because "/d/ab" does not start with "/d/a/". A candidate equal to the
            // base also fails.
            return candidatePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A failure to resolve a canonical path is reported the same way as a missing file.
            throw new FileNotFoundException(candidate.getPath());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    
    	// using SQLiteQueryBuilder instead of query() method
        if(projection == null)
        	projection =  new String[]{"ID","STORE_DATA" };
        
    	// When projection is null, it has already been replaced by the fixed pair ID and
    	// STORE_DATA.
    	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
    
        // Set the table
        queryBuilder.setTables("DB_EAS_ATTACHMENTS");

        // The selection string and its arguments are passed through unchanged, with no grouping or
        // having clause.
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets observers registered on this uri be told when the data changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        database = databaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, which the check below turns into an
        // SQLException.
        long rowid = database.insert("DB_EAS_ATTACHMENTS", "", values);

        // Fail if the row was not inserted
        if (rowid <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // The new row's uri is BASE_URI followed by the row ID, for example
        // .../GAppAttachmentProvider/17, and observers of that uri are notified.
        uri = ContentUris.appendId(BASE_URI.buildUpon(), rowid).build();
        getContext().getContentResolver().notifyChange(uri, null);
        
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion through the resolver does nothing; deleteByMail and clearAll are the ways rows
        // are removed.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
    

	/**
	 * Deletes each attachment file named by its row ID in the Attachment.db_att directory, for
	 * example row 7 maps to Attachment.db_att/7, and then deletes the rows for that mail.
	 */
	public static void deleteByMail(android.content.Context con,String mailid) {
		
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		String query = "select * from DB_EAS_ATTACHMENTS where MAILID=?";
		Cursor c = database.rawQuery(query, new String[]{String.valueOf(mailid)});

		String dir = "/" + con.getDatabasePath("Attachment.db");
		File att_dir = new File(dir + "_att");
		while(c.moveToNext())
		{
			long id = c.getLong(c.getColumnIndex("ID"));
			// Errors while deleting one file are ignored, so the remaining rows are still
			// processed.
			try{
				File file = new File(att_dir, Long.toString(id));
				if(file.exists())
					file.delete();					
			}
			catch (Exception e) {
			}
		}
		// The cursor is closed before the rows it read are deleted.
		c.close();
		database.delete("DB_EAS_ATTACHMENTS", "MAILID=?", new String[]{String.valueOf(mailid)});
	}
}
