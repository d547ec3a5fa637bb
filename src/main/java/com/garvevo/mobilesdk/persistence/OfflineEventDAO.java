/*
 * Declares offline event storage: save, lookup by id, listing all and delete.
 * OfflineTrackingService replaces its own event with the one save returns.
 */
package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.OfflineEvent;

import java.util.List;

public interface OfflineEventDAO {

	public void delete(OfflineEvent offlineEvent) throws DAOException;
	public OfflineEvent getOfflineEvent(long id) throws DAOException;
	public List<OfflineEvent> getOfflineEvents() throws DAOException;
	public OfflineEvent save(OfflineEvent event) throws DAOException;
}
