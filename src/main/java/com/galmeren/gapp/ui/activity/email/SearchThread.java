/*
 * Background thread whose run method passes the given SearchMail to SearchMail.runSearch, off the
 * calling thread.
 */
package com.galmeren.gapp.ui.activity.email;

final class SearchThread extends Thread {

final SearchMail searchMail;

SearchThread(SearchMail searchmail) {
	super();
	searchMail = searchmail;
}

public void run() {
	SearchMail.runSearch(searchMail);
}
}
