/*
 * Declares generic persistence for AbstractEntity subclasses: insert, update, remove or look up
 * one entity by id and class, list all of a class, search by a query string, and shut down.
 */
package com.obrenor.app.db;

import com.obrenor.app.model.AbstractEntity;

import java.sql.SQLException;
import java.util.List;

public interface DBInterface {
	public boolean insert(AbstractEntity type) throws SQLException;
	public boolean update(AbstractEntity type) throws SQLException;
	public boolean remove(Object id, Class classType) throws SQLException;
	public <T extends AbstractEntity> T query(Object id, Class classType) throws SQLException;
	public <T extends AbstractEntity> List<T> queryForAll(Class clazz) throws SQLException;
	public <T extends AbstractEntity> List<T> search(String query, Class classType) throws SQLException;
	public boolean shutdown();
}
