/*
 * Downloads a property list from a URL, parses it into DataRows and collects the cards of the
 * first parsed row. For each card it derives a thumbnail URL from the 1x image URL with a scale of
 * 0.33. It stores that URL in the card's urls, where PhotocardsGridAdapter reads it. The int
 * constants name string-resource keys for the plist fields.
 */
package com.zalralor.app_1588.photos;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.List;

public class PhotocardsModel extends AbstractDataRowModel {

	public static final String TAG = PhotocardsModel.class.getName();
	
	public static final String PHOTOCARDS = "photocards";
	
	public static final int CATEGORY_ID = R.string.K_CATEGORY_ID;
    public static final int CARDS = R.string.K_CARDS;
    
    public static final int ID = R.string.K_ID;
    public static final int SHOW_ID = R.string.K_SHOW_ID;
    public static final int TITLE = R.string.K_TITLE;
    public static final int IMAGE = R.string.K_IMAGE;  // Dictionary
    public static final int SET_ID = R.string.K_SET_ID;
    
    public static final int URLS = R.string.K_URLS;
    public static final int THUMB = R.string.K_THUMBNAIL;
    public static final int ONE_X = R.string.K_ONE_X;
    public static final int TWO_X = R.string.K_TWO_X;
    public static final int WIDTH = R.string.K_WIDTH;
    public static final int HEIGHT = R.string.K_HEIGHT;
    
    
    public static final int CELL_SIZE = R.string.K_CELL_SIZE;
    public static final int GRID_CONFIGURATION = R.string.K_GRID_CONFIGURATION;
    public static final int GRID_INSET = R.string.K_GRID_INSET;
    public static final int GRID_SPACING = R.string.K_GRID_SPACING;
    public static final int GRID_FONT = R.string.K_GRID_FONT;
    public static final int GRID_FONT_SIZE = R.string.K_GRID_FONT_SIZE;
    public static final int GRID_TEXT_ALIGNMENT = R.string.K_GRID_TEXT_ALIGNMENT;
    public static final int GRID_HEADER_LAYOUT = R.string.K_GRID_HEADER_LAYOUT;
    
    
    public PhotocardsModel(String url) throws Exception{
    	super();
    	HttpClient client = HttpClient.get();
    	byte[] binaryData = client.getBinary(url);

    	// The plist root must be a dictionary, and any other root fails this cast. Parse and
    	// network failures propagate through the constructor's throws clause.
    	NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		
    	// Fills the inherited dataRows from the "photocards" entry. omittedKeys is empty, so no
    	// keys are skipped.
    	parseSimpleList(rootDict, PHOTOCARDS, omittedKeys);
    	// Assumes parsing produced at least one row, because get(0) throws on an empty result and
    	// construction fails.
    	cards.addAll(dataRows.get(0).getChildren(CARDS));
   	    	
    	//Scale the 1x image down to a third to use it as thumbnail
    	for(DataRow card: cards){
    		String thumbUrl = UrlUtils.scalePercent(
    				card.getChild(IMAGE).getChild(URLS).getValue(ONE_X), 0.33f);
    		// Stored under the literal key "thumbnail" inside the same image and urls child that
    		// the grid adapter reads.
    		card.getChild(R.string.K_IMAGE).getChild(R.string.K_URLS).addValue("thumbnail", thumbUrl);
    	}
    }
    
    
    /**
     * Field initializers run after super() and before the constructor body, so this list and cards
     * are non-null when the constructor uses them.
     */
    private List<String> omittedKeys = new ArrayList<String>();
    
    private List<DataRow> cards = new ArrayList<DataRow>();
    
    private static final long serialVersionUID = 1L;
	
    
    
    /**
     * Returns the model's own list rather than a copy.
     */
    public List<DataRow> getCards(){
    	return cards;
    }
    
    
}
