package org.braviNix.j2me.moneymanager.model;

import org.braviNix.j2me.util.FixedPoint;

public final class Transaction
{
	// declarations
	private int id;
	private long date;
	private long amount; // in cents
	private String title;
	private String notes;

	/**
	 * Creates a new, draft transaction.
	 */
	public Transaction()
	{
		// A value of -1 in id, date and amount marks a draft. Notes start empty rather than null,
		// so editors can show them directly.
		this.id     = -1;
		this.date   = -1;
		this.amount = -1;
		this.title  = null;
		this.notes  = "";
	}

	/**
	 * Creates a new transaction.
	 * @param id
	 * @param date
	 * @param amount
	 * @param title
	 * @param notes
	 */
	public Transaction(int id, long date, long amount, String title, String notes)
	{
		this.id     = id;
		this.date   = date;
		this.amount = amount;
		this.title  = title;
		this.notes  = notes;
	}

	/**
	 * Creates a new transaction.
	 * @param date
	 * @param amount
	 * @param title
	 * @param notes
	 */
	public Transaction(long date, long amount, String title, String notes)
	{
		// The id is left at 0 here, not the draft value of -1.
		this.date   = date;
		this.amount = amount;
		this.title  = title;
		this.notes  = notes;
	}

	/**
	 * @return the expense's hidden ID
	 */
	public final int getId()
	{
		return id;
  }

	/**
	 * @return the expense's date
	 */
	public final long getDate()
	{
		return date;
	}

	/**
	 * @param date the expense date to set
	 */
	public final void setDate( final long date )
	{
		this.date = date;
	}

	/**
	 * @return the expense's amount
	 */
	public final long getAmount()
	{
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public final void setAmount( final long amount )
	{
		this.amount = amount;
	}

	/**
	 * @return the expense's title
	 */
	public final String getTitle()
	{
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public final void setTitle( final String title )
	{
		this.title = title;
	}

	/**
	 * @return the expense's notes
	 */
	public final String getNotes()
	{
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public final void setNotes( final String notes )
	{
		this.notes = notes;
	}

	public final String toString()
	{
		// Two fractional digits because amount is stored in cents. A null title prints as "null".
		return title + ": " + FixedPoint.formatFixed(this.amount, 2);
	}
}
