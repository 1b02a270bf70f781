/*
 * Holds a category's id and name with read-only accessors; the name-only constructor leaves the id
 * at 0.
 */
package org.braviNix.j2me.moneymanager.model;

public final class Category
{
	private int id;
	private String name;

	public Category(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public Category(String name)
	{
		this.name = name;
	}

	public final int getId()
	{
		return id;
	}

	public final String getName()
	{
		return name;
	}
}
