/*
 * Declares bounding-box storage: inserting a box, deleting all boxes, resolving the MarketId that
 * covers a latitude/longitude point, and closing.
 */
package com.obrenor.app.db;

import com.obrenor.app.model.BoundingBox;
import com.obrenor.app.model.MarketId;

import java.sql.SQLException;

public interface BoundingBoxDAO {
	
	public void close() throws SQLException;
	
	public MarketId getBoundingBoxMarketId(double latitude, double longitude)
		throws SQLException;

	public boolean insertBoundingBox(BoundingBox b) throws SQLException;
	public void deleteAll() throws SQLException;

}
