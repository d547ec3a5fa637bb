/*
 * Keeps a two-level category tree: a list of parent categories, plus a map from each parent id to
 * that parent's subcategories. Selection spreads between a parent and its children through
 * setSelected. size and getCategoryByIndex give a flat view in which each parent is followed by
 * its children. A category must already be marked as a parent before addCategory, or it is filed
 * as a child under parentId.
 */
package com.obrenor.app.model.category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryMap implements Serializable{
	private List<Category> parentCategories;
	private Map<Integer, List<Category>> categoryMap;
	
	public CategoryMap(){
		parentCategories = new ArrayList<Category>();
		categoryMap = new HashMap<Integer, List<Category>>();
	}
	
	/**
	 * Returns true only for a subcategory whose new flag now matches every sibling. Example: A and
	 * B are selected and C is not; selecting C makes all three match, so the parent is selected
	 * and true is returned. Deselecting any child always deselects the parent. For a child, its
	 * parent id must already have a sub list and a matching entry in parentCategories. The flag is
	 * copied onto the stored entry with the same id.
	 */
	public boolean setSelected(Category category){
		// How this works:
		//	- if category is parent 
		//		- set the selected flag of all its sub categories to the parent's.
		//	- if category is a sub category
		//		- update it among its parent's sub categories; when all of them now share
		//		  its selected flag, or it was deselected, the parent takes its flag too.
		
		boolean parentNeedTochanged = false;
		if(category.isParentCategory()){
			List<Category> list = getSubCategoryList(category.getId()); 
			// A parent with no children is accepted; the empty list simply leaves the loop with
			// nothing to do.
			if(list == null){
				list = new ArrayList<Category>();
			}
			Iterator<Category> it = list.iterator();
            while(it.hasNext()){
            	Category currentCategory = it.next();
            	currentCategory.setSelected(category.isSelected());
            }
		}else{
			List<Category> list = getSubCategoryList(category.getParentId()); 
			Iterator<Category> it = list.iterator();
			parentNeedTochanged = true;
            while(it.hasNext()){
            	Category currentCategory = it.next();
            	if(category.getId() == currentCategory.getId()){
            		currentCategory.setSelected(category.isSelected());
            	}
            	
            	if(category.isSelected() != currentCategory.isSelected()){
            		parentNeedTochanged = false;
            	}
            }
            Category parentCategory = getCategoryParent(category.getParentId());
            if(parentNeedTochanged || !category.isSelected()){
            	parentCategory.setSelected(category.isSelected());
            }
		}
		return parentNeedTochanged;
	}
	
	/**
	 * Subcategories are filed by parentId, skipping any whose id is already in that list. Parents
	 * are appended with no duplicate check, and null is ignored.
	 */
	public void addCategory(Category category){
		if(category != null && !category.isParentCategory()){
			List<Category> list = categoryMap.get(category.getParentId());
			if(list != null) {
				Iterator<Category> it = list.iterator();
				
				boolean categoryExist = false;
				while(it.hasNext()){
					Category cat = it.next();
					if(cat.getId() == category.getId()){
						categoryExist = true;
						break;
					}
				}
				if(!categoryExist){
					list.add(category);
				}
			}else{
				list = new ArrayList<Category>();
				list.add(category);
			}
			// This put is needed for the new-list branch; for an existing list it stores the same
			// list again.
			categoryMap.put(category.getParentId(), list);
		}else if(category != null && category.isParentCategory()){
			parentCategories.add(category);
		}
	}
	
	/**
	 * Linear search over the parents; returns null when none has that id.
	 */
	public Category getCategoryParent(int parentId){
		Category category = null;
		if(parentCategories != null){
			Category currentCategory;
			Iterator<Category> it = parentCategories.iterator();
            while(it.hasNext()){
            	currentCategory = it.next();
            	if(currentCategory.getId() == parentId){
            		category = currentCategory;
            		break;
            	}
            }
            
		}
		return category;
	}
	
	/**
	 * Returns null when the parent has no list or no child has that id.
	 */
	public Category getSubCategory(int parentid, int id){
		
		List<Category> list = getSubCategoryList(parentid); 
		if(list != null) {
			Category category = null;
			Category currentCategory;

			Iterator<Category> it = list.iterator();
            while(it.hasNext()){
            	currentCategory = it.next();
            	if(id == currentCategory.getId()){
            		category = currentCategory;
            		break;
            	}
            }
            return category;
		}
		return null;
		
	}
	
	public List<Category> getParentCategories(){
		return parentCategories;
	}
	
	public List<Category> getSubCategoryList(int parentId){
		return this.categoryMap.get(parentId);
	}
	
	/**
	 * Counts each parent plus its children. Children filed under an id missing from
	 * parentCategories are not counted. Example: P1 with 2 children and P2 with none gives 4.
	 */
	public int size(){
		int categorySize = parentCategories.size();
		Iterator<Category> it = parentCategories.iterator();
        while(it.hasNext()){
        	Category currentCategory = it.next();
        	List<Category> list = getSubCategoryList(currentCategory.getId());
        	if(list != null){
        		categorySize+= list.size();
        	}

    	}
        return categorySize;
	}
	
	/**
	 * The index walks the flat order: a parent, then its children, then the next parent. Example:
	 * with P1 holding [a, b] and then P2, index 0 gives P1, 1 gives a, 2 gives b and 3 gives P2.
	 * An index past the end gives null.
	 */
	public Category getCategoryByIndex(int index){
		Category category = null;
		Iterator<Category> it = parentCategories.iterator();
        while(it.hasNext()){
        	Category currentCategory = it.next();
        	List<Category> list = getSubCategoryList(currentCategory.getId());
        	
        	if( index == 0){
        		category = currentCategory;
        		break;
        	}else if(list != null && (index - (list.size()+1)) < 0){
        		category =list.get(index-1);
        		break;
        	}
        	// Skips this parent and all of its children before moving to the next parent.
        	index = index - (list == null ? 0 : list.size()) -1;
        }
		return category;
	}
	/**
	 * True only for a subcategory that is the last entry in its parent's list, matched by id.
	 * Parents and categories not found in a list give false.
	 */
	public boolean isLastItem(Category category)
	{
		boolean rtn = false;
		if(category != null && !category.isParentCategory()){
			List<Category> list = getSubCategoryList(category.getParentId());
			if(list != null && list.size()>=1) {
				int length = list.size();
				Category sub = null;
				for(int i=0; i<length;i++)
				{
					sub = list.get(i);
					if(sub.getId() == category.getId())
					{
						if(i == length -1)
						{
							rtn=true;
						}
						break;
					}
				}
			}
		}
		return rtn;
	}
}
