package com.dalvavel.app.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Autocomplete Textview which disables filtration of text
 */
public class NonFilterAutoCompleteTextView extends AutoCompleteTextView
{

	/**
	 * @param context
	 *            Context
	 */
	public NonFilterAutoCompleteTextView(final Context context)
	{
		// The only change from the base view is the empty performFiltering below. Typed text never
		// runs the adapter's filter, so the dropdown shows the adapter's items as supplied.
		super(context);
	}

	/**
	 * @param context
	 *            Context
	 * @param attrs
	 *            Attribute Set
	 */
	public NonFilterAutoCompleteTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * @param context
	 *            Context
	 * @param attrs
	 *            Attribute Set
	 * @param defStyle
	 *            Style
	 */
	public NonFilterAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Disables Filter
	 */
	@Override
	protected void performFiltering(final CharSequence text, final int keyCode)
	{
	}
}
