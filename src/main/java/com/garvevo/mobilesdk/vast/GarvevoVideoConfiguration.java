package com.garvevo.mobilesdk.vast;

import com.garvevo.mobilesdk.BaseGarvevoConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates VAST configuration parameters.
 * 
 *  Parameters available here are optional.
 */
public class GarvevoVideoConfiguration extends BaseGarvevoConfiguration implements Serializable
{
	/**
	 * A fixed id keeps serialized instances compatible. Changing it breaks reading previously
	 * serialized objects.
	 */
	private static final long serialVersionUID = -3843940626360333907L;

	private Set< AdType> adTypes = new HashSet< AdType>();						// Linear Ad tags to request. Subset of {AdType.PRE_ROLL, AdType.MID_ROLL, AdType.POST_ROLL}
	private Set<NonLinearConfiguration> nonLinearConfigs = new HashSet<NonLinearConfiguration>();		// Non-Linear Break Position(s) to request
	private Map<String, List<String>> extraKeyValueParams = new HashMap<String, List<String>>();			// set of extra key value parameters to send on VAST tag
	/**
	 * All four int parameters stay 0 until their setters are called.
	 */
	private int videoWidth;														// Video Width (the requested width of the video)
	private int videoHeight;													// Video Height (the requested height of the video)
	private int videoLength;													// Video Length (the requested max length of the video)
	private int videoBitrate;													// Video Bitrate ("higher" bitrates mean "higher" video quality)

	/**
	 *	Constructor
	 * @param appName -- name of your app
	 */
	public GarvevoVideoConfiguration(String appName)
	{
		super(appName);
	}
	
	/**
	 * Add an extra key value parameter to send on the VAST request.
	 * @param key	-- parameter name
	 * @param values -- you may specify more than one value if desired
	 */
	public void addKeyValueParameter(String key, String... values)
	{
		// Values add up across calls for the same key, and duplicates are kept. ("k","a") then
		// ("k","b","c") leaves k -> [a, b, c].
		List<String> params = extraKeyValueParams.get(key);
		if (params == null)
		{
			params = new ArrayList<String>();
			extraKeyValueParams.put(key, params);
		}
		
		// With no values, the key is still added, mapped to an empty list.
		for (String value: values)
		{
			params.add(value);
		}
	}
		
	/**
	 * Remove all key value parameters so that they are not sent on future VAST requests.
	 */
	public void clearKeyValueParameters()
	{
		// This swaps in a new map rather than clearing the old one. A map obtained earlier from
		// getExtraKeyValueParams keeps its entries.
		this.extraKeyValueParams = new HashMap<String, List<String>>();
	}
	
	/**
	 * Get map of extra key values
	 * @return Map<String, List<String>> 
	 */
	public Map<String, List<String>> getExtraKeyValueParams()
	{
		// Returns the stored map itself, so changes made through it change what is sent.
		return this.extraKeyValueParams;
	}

    /**
     *  Clear all set Non Linear configurations
     */
	public void clearNonLinearConfigs()
	{
        this.nonLinearConfigs.clear();
    }


    /**
     * Add a Non Linear configuration
     * @param nonLinearConfig (NonLinearConfiguration) -- time and position of the overlay.
     */
	public void addNonLinearConfig(NonLinearConfiguration nonLinearConfig)
	{
		// NonLinearConfiguration defines no equals or hashCode. Adding the same instance twice
		// keeps one entry, while two instances with equal values both stay.
		this.nonLinearConfigs.add(nonLinearConfig);
	}
	
	
	/**
	 * Get set of Non Linear configurations
	 * @return Set<NonLinearConfiguration> 
	 */
	public Set<NonLinearConfiguration> getNonLinearConfigs()
	{
		// Returns the stored set itself, not a copy.
		return this.nonLinearConfigs;
	}
	
	/**
	 * Get "Video Width" Parameter
	 * 
	 * @return integer vid width
	 */
	public int getVideoWidth() {
		return videoWidth;
	}
	/**
	 * 
	 * Set "Video Width" Parameter
	 * @param videoWidth -- vid width
	 */
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
	
	/**
	 *  Get "Video Height" Parameter
	 *  
	 * @return integer -- video height
	 */
	public int getVideoHeight() {
		return videoHeight;
	}
	/**
	 * Set "Video Height" Parameter
	 * 
	 * @param videoHeight -- vid height
	 */
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	/**
	 * Get "Video Length" Parameter. Specifies maximum length of requested video
	 * 
	 * @return int -- maximum length of video
	 */
	public int getVideoLength() {
		return videoLength;
	}

	/**
	 * Set "Video Length" Parameter. Specifies maximum length of requested video
	 * 
	 * @param videoLength -- maximum length of video
	 */
	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	/**
	 * Get "video bit rate" Parameter.
	 * 
	 * @return -- video bit rate
	 */
	public int getVideoBitrate() {
		return videoBitrate;
	}

	/**
	 * Set "video bit rate" Parameter.
	 * 
	 * @param videoBitrate
	 */
	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	/**
	 * Get "Linear Ad Type(s)"  Parameter. A list ad tag types to add to content
	 * 
	 * @return Set< AdType>
	 */
	public Set< AdType> getLinearAdTypes() {
		// This is a read-only view backed by the set, so later clear or set calls show through it.
		return Collections.unmodifiableSet(this.adTypes);
	}

	/**
	 *  Clear "Linear Ad Type(s)"  Parameter.
	 */
	public void clearLienarAdTypes()
	{
	    this.adTypes.clear();
	}
	
	/**
	 * Set "Linear Ad Type(s)"  Parameter. 
	 * A list ad tag types to add to content
	 * 
	 * @param linearAdTypes
	 */
	public void setLinearAdTypes(AdType... linearAdTypes) 
	{
		// Replaces the set rather than adding to it. Repeated arguments collapse to one entry, and
		// no arguments leave it empty.
		this.adTypes.clear();
		for( AdType linearAdType : linearAdTypes )
		{
			this.adTypes.add(linearAdType);
		}
	}
}
