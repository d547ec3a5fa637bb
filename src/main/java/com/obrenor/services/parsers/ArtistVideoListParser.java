/*
 * Reads a list of videos for one artist. The artist name and id are read once from the top level.
 * Each entry of the "videos" array becomes a Video with its own new Artist holding those two
 * values. Any missing key throws JSONException, which becomes a ParseException for the whole list.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Artist;
import com.obrenor.app.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtistVideoListParser extends DefaultJSONParser<List<Video>> 
{
	private static Logger logger = LoggerFactory.getLogger(ArtistVideoListParser.class);

	@Override
	protected List<Video> parse(JSONObject json) throws ParseException 
	{
        
		List<Video> videoList = new ArrayList<Video>();
		
		try
		{
			// Both top-level keys are required even if the videos array is empty.
			String artistName = json.getString("tap_artist_name");
			String artistId = json.getString("tap_artist_id");
			
            JSONArray videoListJSON = json.getJSONArray("videos");
            for (int i = 0; i < videoListJSON.length(); i++) 
            {
                // Note the argument order: the id comes before the name, matching parseVideo's
                // tapId and artistName parameters.
                videoList.add( parseVideo(videoListJSON.getJSONObject(i), artistId, artistName) );
            }
            
			return videoList;
		} catch (JSONException e) 
		{
			throw new ParseException(this.getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}
		
	}

	/**
	 * A separate Artist is built per video, so the videos do not share one Artist object.
	 */
	private static Video parseVideo(JSONObject json, String tapId, String artistName) throws JSONException, ParseException
	{
		Video video = new Video();
		
		Artist artist = new Artist();
		artist.setArtistName(artistName);
		artist.setTapId(tapId);
		
		video.setArtist(artist);
		
		video.setVideoName(json.getString("title"));
		video.setVideoUrl(json.getString("url"));
		video.setVideoImage(json.getString("thumb"));
		
		return video;
	}
	
}
