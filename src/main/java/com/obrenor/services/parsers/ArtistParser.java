/*
 * Extracts artists from a Jackson token stream. parse scans the top-level object for an "artists"
 * field and hands its array to parseArtists. That method builds one Artist per object, accepting
 * several alternative field names, and drops entries flagged as not a single performer or band.
 * IOExceptions, including Jackson's JsonParseException, become ParseException.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.model.Artist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtistParser extends JacksonByteParser<List<Artist>>
{
	private static Logger logger = LoggerFactory.getLogger(ArtistParser.class);
	
	@Override
	public List<Artist> parse(JsonParser jParser) throws ParseException
	{
        try
        {
	        // Get past TOP object
	        jParser.nextToken();
	        
	        // Look for the "artists" field, skipping any other fields
	        while (jParser.nextToken() != JsonToken.END_OBJECT)
	        {
	            String fieldname = jParser.getCurrentName();
	            // Move to the VALUE 
	            jParser.nextToken();
	            
	            if ("artists".equals(fieldname))
	            {	            			     
	            	// Parsing stops at the first artists field, so any later top-level fields are
	            	// never read.
	            	return parseArtists(jParser);
	            } 
	            else
	            {
	            	jParser.skipChildren();
	            }            
	        }
	        
	        //Try reached end anyway
	        return parseArtists(jParser);
        }
        catch (IOException e)
        {
        	throw new ParseException("IOException in artist parse. " + e.getMessage());
        }
	}
	
	/**
	 * The parser is expected on the array's START_ARRAY. Both loops also stop on a null token, so
	 * a truncated document ends the list instead of looping forever.
	 */
	public static List<Artist> parseArtists(JsonParser jParser) 
			throws JsonParseException, IOException, ParseException 
	{

		List<Artist> list = new ArrayList<Artist>();

		// Get past [ token
		JsonToken token;
		while((token = jParser.nextToken()) != JsonToken.END_ARRAY && token != null)
		{
			//Assume valid by default
			Boolean singleArtistPerformer = true;
			Artist artist = new Artist();
			
			while((token = jParser.nextToken()) != JsonToken.END_OBJECT && token != null)
			{
	            final String fieldname = jParser.getCurrentName();
	            // Move to the VALUE 
	            jParser.nextToken();

	            // Three alternative names each feed one property. If more than one appears, the
	            // last one read wins.
	            if ("id".equals(fieldname) || "tap_id".equals(fieldname) || "artist_id".equals(fieldname))
	            {
	            	artist.setTapId(jParser.getText());
	            }
	            else if("name".equals(fieldname) || "artist_name".equals(fieldname) || "artist".equals(fieldname))
	            {
	            	artist.setArtistName(jParser.getText());
	            }
	            else if ("mbid".equals(fieldname) || "mb_id".equals(fieldname) )
	            {
	            	String mbid = jParser.getText();
	            	// An empty MusicBrainz id is stored as null, so an empty value and a missing
	            	// one look the same downstream.
	            	if (mbid != null && mbid.length() < 1)
	            		mbid = null;
	            	artist.setMusicBrainzId(mbid);
	            }
	            else if ("rank".equals(fieldname) )
	            {
	            	artist.setRank(jParser.getIntValue());
	            }
	            else if ("single_performer_or_band".equals(fieldname))
	            {
	            	// getBooleanValue throws JsonParseException for a non-boolean value, and parse
	            	// wraps it as ParseException.
	            	singleArtistPerformer = jParser.getBooleanValue();
	            }
	            else 
	            {
	            	jParser.skipChildren();
	            }
			}
			
			//okay we finished reading an artist...
			if (singleArtistPerformer)
			{
				list.add(artist);
			}
				
		}
	
		return list;
		
	}
	
}
