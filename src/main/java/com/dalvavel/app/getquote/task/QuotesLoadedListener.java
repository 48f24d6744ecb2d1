package com.dalvavel.app.getquote.task;

import com.dalvavel.app.getquote.model.ServiceGroup;

import java.util.ArrayList;

/**
 * Quotes load completion listener
 */
public interface QuotesLoadedListener
{
	/**
	 * Callback upon loading quotes
	 * 
	 * @param items
	 *            Quotes loaded from the database
	 */
	void onQuotesLoaded(ArrayList<ServiceGroup> items);

}
