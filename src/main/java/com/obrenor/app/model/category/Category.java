/*
 * A selectable category node: either a parent, or a child that points at its parent by id. A new
 * category starts selected, with parentId -2 and id -1. setParentCategory sets parentId to -1,
 * which is the only thing isParentCategory tests. Instances sort by id.
 */
package com.obrenor.app.model.category;

import java.io.Serializable;

public class Category implements Serializable, Comparable<Category>{
    
	/**
	 * With the default of -2, a category counts as a child, because only parentId -1 marks a
	 * parent.
	 */
	public static int CATEGORY_PARENT_DEFAULT_ID = -2;
	public static int CATEGORY_PARENT_PARENT_ID = -1;
	
	/**
	 * Prefix of the pseudo image URLs that CategoryImageHelper builds from a category id, for
	 * example CATEGORY_URL:12.
	 */
	public static final String CATEGORY_PREFIX_URL = "CATEGORY_URL:";
	
	private String label;
	private boolean selected = true;
	private int parentId = CATEGORY_PARENT_DEFAULT_ID;
	private int id = -1;
	
    public Category( ){
    }
    
   
    public Category(int id, String name){
    	this.id = id;
		this.label = name;
		
    }
    
    public Category(int id, String name, int parentId){
		this.id = id;
		this.label = name;
		this.parentId = parentId;
	}
    
    public void setParentId(int parentId){
		this.parentId = parentId;
	}
	public int getParentId(){
		return parentId;
	}
    
	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id = id;
	}
	public String getLabel()
    {
    	return label;
    }
    
    public void setLabel( String label )
    {
    	this.label = label;
    }
    
    public void setSelected( boolean bool ){
    	selected = bool;
    }
    
    public boolean isSelected(){
    	return selected;
    }
    
    public void setParentCategory(){
    	parentId = CATEGORY_PARENT_PARENT_ID;
    }
    
    public boolean isParentCategory(){
    	return parentId == CATEGORY_PARENT_PARENT_ID;
    }
    
    
    //
    // Interface methods
    //
    
    // Orders categories by id; equal ids compare as 0
    @Override
    public int compareTo(Category other) {
    	return Integer.compare(id, other.id);
    }
    
    @Override
    public String toString(){
    	StringBuilder sb = new StringBuilder();
    	sb.append("category{");
    	sb.append(getId()).append(",");
        sb.append(label).append(",");
        sb.append(selected).append(",");
        sb.append(parentId);
        sb.append("}");
    	return sb.toString();
    }
   
}
