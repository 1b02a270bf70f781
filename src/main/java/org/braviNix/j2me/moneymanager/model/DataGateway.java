/*
 * Passes every DataSource call unchanged to a wrapped DataSource and returns its result. It offers
 * two shared instances, one over ExpenseDao and one over CategoryDao. The constructor is private,
 * so callers outside this class can only use these static fields.
 */
package org.braviNix.j2me.moneymanager.model;

import java.util.Vector;

import org.braviNix.j2me.moneymanager.dao.CategoryDao;
import org.braviNix.j2me.moneymanager.dao.ExpenseDao;

public final class DataGateway implements DataSource
{
	// declarations
	public static DataGateway expenseGateway = new DataGateway(new ExpenseDao());
	public static DataGateway categoryGateway = new DataGateway(new CategoryDao());
	private DataSource delegate;

	// construction

	private DataGateway(final DataSource delegate)
	{
		this.delegate = delegate;
	}

	// DataSource implementation

	public final boolean save(final Object item)
	{
		return delegate.save(item);
	}

	public final boolean update(final Object item)
	{
		return delegate.update(item);
	}

	public final boolean remove(final Object item)
	{
		return delegate.remove(item);
	}

	public final Vector query(final Object item, boolean flag)
	{
		return delegate.query(item, flag);
	}
}
