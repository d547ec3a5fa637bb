/*
 * Downloads a property list from the given URL when constructed and turns each entry of its
 * "fences" array into a GeoFence. Network, parse and cast errors, and missing keys, are thrown
 * from the constructor.
 */
package com.zalralor.app_1588.geofencing;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;

public class GeoFencingModel extends AbstractDataRowModel{
	private static final long serialVersionUID = 1L;
	public final static String TAG 					= GeoFencingModel.class.getName();
	
	public static final String FENCES				= "fences";
	public static final String BODY					= "body";
	public static final String URL					= "url";
	public static final String ID					= "id";
	public static final String COORDINATES			= "coordinates";
	public static final String LAT					= "lat";
	public static final String LON					= "lon";
	
	public static boolean dataReady = false;
	private ArrayList<GeoFence> geoFences = new ArrayList<GeoFence>();
	
	public GeoFencingModel(String url) throws Exception{
		// Inherited flag, set before the download starts.
		forceIsDataReady = true;
		
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		// PropertyListParser detects the list's format from the bytes it receives.
		NSObject geoObj = PropertyListParser.parse( binaryData );

		// If the root is not a dictionary, no error is raised and the list stays empty.
		if(geoObj instanceof NSDictionary){
			NSDictionary geoDict = (NSDictionary) geoObj;
			//Get fence array
			NSArray fencesAy = (NSArray) geoDict.objectForKey(FENCES);
			// A missing "fences" key makes fencesAy null, and the loop throws
			// NullPointerException.
			for(NSObject fenceObj : fencesAy.getArray()){
				NSDictionary fenceDict = (NSDictionary) fenceObj;
				//Get items
				String body = ((NSString) fenceDict.objectForKey(BODY)).toString(); // Message
				String fenceUrl = ((NSString) fenceDict.objectForKey(URL)).toString(); // url
				String fenceId = ((NSString) fenceDict.objectForKey(ID)).toString(); // id
				
				ArrayList<Coordinate> bounds = new ArrayList<Coordinate>();
				
				for(NSObject coordinateObject : ((NSArray) fenceDict.objectForKey(COORDINATES)).getArray()){
					
					NSDictionary coordinateDict = (NSDictionary) coordinateObject;
					
					// Zero is kept as a sentinel. If lat parses but lon fails, say lat "12.5" and
					// lon "x", then lon stays 0.0 and the point is dropped below.
					Double lat = 0.0;
					Double lon = 0.0;
					
					try{
						lat = Double.valueOf( ((NSString) coordinateDict.objectForKey(LAT)).toString() );
						lon = Double.valueOf( ((NSString) coordinateDict.objectForKey(LON)).toString() );
					}catch(NumberFormatException e){}
					
					// This also drops real vertices lying on the equator or the prime meridian, so
					// a fence can end up with fewer than three points or none at all.
					if( (lat != 0) && (lon != 0) ){
						Coordinate coord = new Coordinate( lat, lon );
						bounds.add( coord );
					}
					
				}
				
				// The fence is added even when bounds is empty.
				GeoFence geoFence = new GeoFence(fenceId, body, fenceUrl, bounds);
				geoFences.add(geoFence);
			}
			
		}
		
	}
	
	public ArrayList<GeoFence> getGeoFences(){
		return geoFences;
	}
	
}
