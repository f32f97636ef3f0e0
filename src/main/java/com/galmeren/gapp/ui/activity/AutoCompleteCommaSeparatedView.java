package com.galmeren.gapp.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * Recipient field of the compose screen: completes each comma-separated entry on its own from
 * the adapter's suggestions.
 */
public class AutoCompleteCommaSeparatedView extends MultiAutoCompleteTextView {

	public AutoCompleteCommaSeparatedView(Context context) {
		super(context);
		// Each constructor sets the tokenizer, since inflation or code may use any of them.
		setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
	}

	public AutoCompleteCommaSeparatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
	}

	public AutoCompleteCommaSeparatedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
	}

	/** A suggestion reads "name address"; picking it enters the address. */
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		String suggestion = selectedItem.toString();
		// Example: "First Last box@host" enters "box@host"; text with no space is entered whole,
		// as lastIndexOf gives -1 and the substring starts at 0.
		return suggestion.substring(suggestion.lastIndexOf(' ') + 1);
	}
}
