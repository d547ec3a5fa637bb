/*
 * Converts event image URLs to and from the CATEGORY_URL: form. getConvertedImageURL replaces an
 * empty or default event image with a reference to a category, taken from the first category in
 * the list. getCategoryId reads the number back out of such a reference.
 */
package com.obrenor.app.model.category;

import com.obrenor.app.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryImageHelper {
	 private static Logger logger = LoggerFactory.getLogger( CategoryImageHelper.class );
	 /**
	  * Returns -1 when the url lacks the prefix or the rest is not an int. Example:
	  * CATEGORY_URL:12 gives 12, while CATEGORY_URL:x gives -1 and logs at debug level.
	  */
	 public static int getCategoryId(String url)
	    {
	    	int parentId = -1;
	    	
			if(isCategoryImageURL(url))
			{
				String parentIdString = url.replace(Category.CATEGORY_PREFIX_URL, "");
				try{
					parentId = Integer.parseInt(parentIdString);
				}catch(NumberFormatException nfe)
				{
					logger.debug("Event.getDefaultCategoryImageResource this is not a parent category id: "+url);
				}
			}
			return parentId;
	    	
	    }
	  public static String getConvertedImageURL(String imageUrl, List<Category> categoryList)
	    {
	    	String url =imageUrl;
	    	int parentCategoryId = -1;
	    	int categoryId = -1;
	    	// Only the first category decides. Its own id is used when Utils.hasSubCategoryImage
	    	// reports an image for it; otherwise its parent id is used. Any other URL, or a null
	    	// or empty list, leaves the input unchanged.
	    	if((isDefaultImageUrl(url) || Utils.isEmpty(url) )&& (categoryList != null) && (categoryList!= null && categoryList.size() > 0)){
	    		 parentCategoryId = categoryList.get(0).getParentId();
	    		 categoryId = categoryList.get(0).getId();
	    		 if(Utils.hasSubCategoryImage(parentCategoryId,categoryId))
	    		 {
	    			  url = Category.CATEGORY_PREFIX_URL +categoryId;
	    		 }else
	    		 {
	    			 url = Category.CATEGORY_PREFIX_URL +parentCategoryId;
	    		 }
	    		
	    	}
	    	
	    	return url;
	    }
	  public static boolean isDefaultImageUrl(String imageUrl)
	    {
	    	// Case-insensitive match against Utils.getEventDefaultImageUrl, checked only for
	    	// strings that isImageUrl accepts.
	    	return isImageUrl(imageUrl) ? Utils.getEventDefaultImageUrl().equalsIgnoreCase(imageUrl) : false;
	    	
	    }
	    
	    public static boolean isImageUrl(String imageUrl){
	    	boolean isImage = false;
	    	String url = imageUrl;
	    	if(!Utils.isEmpty(url)){
		    	int index = -1;
		    	 // A string containing "http" at any position counts, and that includes https.
		    	 index = url.indexOf("http");
		    	if(index > -1){
		    		isImage = true;
		    	}else if((index = url.indexOf("https")) > -1){
		    		isImage = true;
		    	}
	    	}
	    	return isImage;
	    	
	    }
	    public static boolean isCategoryImageURL(String url)
	    {
	    	return (!Utils.isEmpty(url) && url.startsWith(Category.CATEGORY_PREFIX_URL));
	    }
}
