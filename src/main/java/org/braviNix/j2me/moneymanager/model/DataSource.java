/*
 * Storage contract: save, update and remove report success as booleans, and query returns a
 * Vector.
 */
package org.braviNix.j2me.moneymanager.model;

import java.util.Vector;

public interface DataSource
{
	boolean save(Object item);
	boolean update(Object item);
	boolean remove(Object item);
	Vector query(Object item, boolean flag);
}
