/*
 * Declares category storage: reading all categories as a CategoryMap, only parents, or one
 * category by typeId and id; inserting, upserting and updating singly or in bulk; deleting; and
 * asking whether any or all categories are selected. insertCategories and upsertCategory are
 * overloaded, so the declared argument type chooses which operation runs.
 */
package com.obrenor.app.db;

import com.obrenor.app.model.category.Category;
import com.obrenor.app.model.category.CategoryMap;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CategoryDAO {

	public void close() throws SQLException;
	
	public CategoryMap getCategories() throws SQLException;
	public List<Category> getCategoryParents() throws SQLException;
	/**
	 * A category is identified by the pair typeId and id, not by id alone.
	 */
	public Category getCategory(int typeId, int id) throws SQLException;
	
	public void deletedCategories() throws SQLException;
	
	public void insertCategories(CategoryMap categoryMap) throws SQLException;
	public void upsertCategory(Category category) throws SQLException;
	public void insertCategories(Collection<Category> categories) throws SQLException;
	public void insertCategory(Category category) throws SQLException;

	public void upsertCategory(Map<String, Category> categoryMap)
			throws SQLException;
    public boolean hasSelectedCategories() throws SQLException;
	
    public boolean hasSelectedAllCategories() throws SQLException;
    
    public boolean updateCategories(CategoryMap categories) throws SQLException;

    public boolean updateCategory(Category category) throws SQLException;
    
}
