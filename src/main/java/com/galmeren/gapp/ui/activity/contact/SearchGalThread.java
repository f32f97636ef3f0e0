/*
 * Runs SearchGAL.performSearch for its owner on a separate thread.
 */
package com.galmeren.gapp.ui.activity.contact;

final class SearchGalThread extends Thread
{
	final SearchGAL owner;	
	
	SearchGalThread(SearchGAL owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
		SearchGAL.performSearch(this.owner);
	}
}
