package com.galmeren.gapp.ui.activity.email;

import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable, yet it keeps a reference to the compose activity that created it.
 */
public final class EmailAttachment implements Serializable {
	final ComposeEmail email;
	public EmailAttachment (ComposeEmail email) {
		this.email = email;
	}
    public byte[] data;        // Attachment content
    public String name;        // Attachment file name
    public String mimeType;    // Attachment mime type
    /**
     * Units of size are not set anywhere here.
     */
    public long size;          // Attachment size
 
    /**
     * Matched against a view's tag when the attachment is removed.
     */
    public Uri uri;			   //Uri
}
