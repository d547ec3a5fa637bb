/*
 * Builds an Event from an event-detail JSON object using org.json lookups. Most fields are
 * optional and read with opt methods. Nested parts such as venue, artists, notes, statuses,
 * presales and on/off-sale dates each go to a private helper that either writes into the Event or
 * returns a piece of it. Category lists are built before CategoryImageHelper rewrites the image
 * URL, since that rewrite takes the categories as input. Date strings go through DateParserHelper.
 * Any JSONException, for example from an array element that is not an object, becomes a
 * ParseException carrying its message.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Artist;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.DateRange;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Presale;
import com.obrenor.app.model.Venue;
import com.obrenor.app.model.category.Category;
import com.obrenor.app.model.category.CategoryImageHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3EventDetailParser extends DefaultJSONParser<Event> {

	private static Logger logger = LoggerFactory.getLogger(S3EventDetailParser.class);

	@Override
	protected Event parse(JSONObject json) throws ParseException {
		Event event = new Event();

		try {

			event.setTapId(json.optString("id"));
			String name = json.optString("name");
			event.setTitle(name);
			// The same name fills both the full and the short title.
			event.setShortTitle(name);
			event.setSetListCount(json.optInt("setlists"));
			JSONObject imageJson = json.optJSONObject("event_image");
			// Without an event_image object the URL is null going into the category conversion
			// below.
			event.setImageURL(imageJson == null ? null : imageJson.optString("location"));

			JSONArray categoryArray = json.optJSONArray("categories");
			if (categoryArray != null) {
				System.out.println("---->Category:"+categoryArray.length());
				List<Category> list = new ArrayList<Category>();
				for (int i = 0; i < categoryArray.length(); i++) {
					Category category = new Category();
					JSONObject categoryJSON = categoryArray.getJSONObject(i);
					// The outer id becomes the parent id. Each subcategory overwrites id and
					// label, so the last one wins; for example, subcategories with ids 5 then 7
					// leave id 7 and the second name.
					int parentId = categoryJSON.optInt("id");
					category.setParentId(parentId);
					JSONArray subCategoryArray=categoryJSON.optJSONArray("subcategories");
					
					if (subCategoryArray !=null){
						System.out.println("----> subCategoryArray.length():"+subCategoryArray.length());
						for (int j = 0; j < subCategoryArray.length(); j++) {
							JSONObject subCategoryJSON = subCategoryArray.getJSONObject(j);
							int subId = subCategoryJSON.optInt("id");
							String subCategoryName = subCategoryJSON.optString("name");
							category.setLabel(subCategoryName);
							category.setId(subId);
						}
					} else {
						System.out.println("----> subCategoryArray null:");
					}
					
					// Categories without subcategories are still added, carrying only the parent
					// id.
					list.add(category);
				}
				event.setCategories(list);
			}
			
			String newUrl = CategoryImageHelper.getConvertedImageURL(event.getImageURL(), event.getCategories());
			event.setImageURL(newUrl);
			
			// The eventdate object, possibly null, is handed to DateParserHelper, which writes the
			// dates into the event itself.
			DateParserHelper.parseEventDate(json.optJSONObject("eventdate"),
					event);

			event.setVenue(parseVenue(json.optJSONObject("venue")));

			// parseArtists returns null, not an empty list, when artists is absent.
			event.setArtists(parseArtists(json.optJSONArray("artists")));
			parseNotes(json.optJSONArray("notes"), event);
			parseStatuses(json.optJSONArray("statuses"), event);
			parsePreSales(json.optJSONArray("presales"), event);
			parseOnSaleDates(json, event);

			Boolean isShell = json.optBoolean("shell");
			// optBoolean yields false when shell is missing, so only an explicit true marks a
			// shell event and stores its url.
			event.setShellEvent(isShell != null && isShell ? true : false);
			if(event.isShellEvent()){
				event.setShellURL(json.optString("url"));
			}
			
			JSONArray partners = json.optJSONArray("partners");
			// Only the first partner's phone is kept; an empty or absent array leaves it unset.
			if(partners!=null && partners.length() != 0){
				JSONObject partner = partners.getJSONObject(0);
				event.setPartnerPhone(partner.optString("phone"));
			}
			
			Boolean isGreyText = json.optBoolean("grey_text");
			// Same rule as shell: a missing grey_text means false.
			event.setGreyText(isGreyText != null && isGreyText ? true : false);

		} catch (JSONException e) {
			throw new ParseException(getClass().getSimpleName()
					+ ".parse(JSONObject) " + e.getMessage());
		}

		return event;
	}

	/**
	 * Returns null when the event has no venue object. City, region and country are read only when
	 * location and address are both present, and only the first market and the first image are
	 * used.
	 */
	private Venue parseVenue(JSONObject venueJson) throws JSONException {
		Venue venue;

		if (venueJson == null) {
			venue = null;
		} else {
			venue = new Venue();

			Integer id = venueJson.optInt("id");
			if (id != null) {
				// The numeric venue id is stored as its decimal string; for example, 123 becomes
				// "123".
				venue.setId(Integer.toString(id));
			}

			venue.setVenueName(venueJson.optString("name"));

			JSONObject locationJson = venueJson.optJSONObject("location");

			if (locationJson != null) {
				JSONObject addressJson = locationJson.optJSONObject("address");
				if (addressJson != null) {
					venue.setCity(addressJson.optString("city"));

					JSONObject regionJSON = addressJson
							.optJSONObject("region");
					if (regionJSON != null) {
						venue.setRegion(regionJSON.optString("abbrev"));
					}

					JSONObject countryJSON = addressJson
							.optJSONObject("country");
					if (countryJSON != null) {
						Country country = new Country();
						country.setAbbrev(countryJSON.optString("abbrev"));
						venue.setCountry(country);
					}

				}
			}

			JSONArray marketsJSON = venueJson.optJSONArray("markets");
			if (marketsJSON != null && marketsJSON.length() > 0) {
				// return the first market
				venue.setMarketId(marketsJSON.getJSONObject(0).optString("id"));
			}

			JSONArray imagesJSON = venueJson.optJSONArray("images");
			if (imagesJSON != null && imagesJSON.length() > 0) {
				venue.setImageURL(imagesJSON.getJSONObject(0)
						.optString("location"));
			}
		}
		return venue;
	}

	private List<Artist> parseArtists(JSONArray artistJsonArray)
			throws JSONException {
		List<Artist> artists;

		if (artistJsonArray == null) {
			artists = null;
		} else {
			artists = new ArrayList<Artist>();
			for (int i = 0; i < artistJsonArray.length(); i++) {
				JSONObject artistJson = artistJsonArray.getJSONObject(i);
				// Defaults to true, so artists without the single_performer_or_band flag are kept.
				// An explicit false drops the artist at the end of the loop, and a value
				// getBoolean cannot read as a boolean throws JSONException.
				Boolean singleArtistPerformer = true;
				
				Artist artist = new Artist();
				Integer id = artistJson.optInt("id");
				
				if(artistJson.has("single_performer_or_band")) {
					singleArtistPerformer = artistJson.getBoolean("single_performer_or_band");
				}
				
				if (id != null) {
					artist.setTapId(Integer.toString(id));
				}
				artist.setMusicBrainzId(artistJson.optString("mbid"));
				artist.setRank(artistJson.optInt("rank"));
				artist.setArtistName(artistJson.optString("name"));

				JSONArray imagesJSON = artistJson.optJSONArray("images");
				// Only the first image whose type is ARTIST_PAGE is used. Categories are read only
				// when such an image exists, and the URL is then converted with them before the
				// break ends the search.
				if (imagesJSON != null && imagesJSON.length() > 0) {

					// Select the ARTIST_PAGE image version
					for (int j = 0; j < imagesJSON.length(); j++) {
						JSONObject imageJSON = imagesJSON.getJSONObject(j);
						String type = imageJSON.optString("type");
						if (type != null && "ARTIST_PAGE".equals(type)) {
							artist.setImageUrl(imageJSON.optString("location"));
							JSONArray categoryArray = artistJson.optJSONArray("categories");
							if (categoryArray != null) {
								List<Category> list = new ArrayList<Category>();
								for (int m = 0; m < categoryArray.length(); m++) {
									Category category = new Category();
									JSONObject categoryJSON = categoryArray.getJSONObject(m);
									int parentId = categoryJSON.optInt("id");
									category.setParentId(parentId);
									JSONArray subCategoryArray=categoryJSON.optJSONArray("subcategories");
									if (subCategoryArray !=null){
										for (int k = 0; k < subCategoryArray.length(); k++) {
											JSONObject subCategoryJSON = subCategoryArray.getJSONObject(k);
											int subId = subCategoryJSON.optInt("id");
											String subCategoryName = subCategoryJSON.optString("name");
											// As for event categories, the last subcategory sets
											// the id and label.
											category.setLabel(subCategoryName);
											category.setId(subId);
										}
									}
									
									list.add(category);
								}
								artist.setCategories(list);
							}
							String newUrl = CategoryImageHelper.getConvertedImageURL(artist.getImageUrl(), artist.getCategories());
							artist.setImageUrl(newUrl);
							break;
						}
					}
				}
				if(singleArtistPerformer) {
				artists.add(artist);
				}
			}
		}
		return artists;
	}

	/**
	 * Only webinfo and eventgeneralinfo notes are kept; if a type repeats, the later note's text
	 * replaces the earlier one.
	 */
	private void parseNotes(JSONArray notesJSONArray, Event event)
			throws JSONException {
		if (notesJSONArray != null) {
			for (int i = 0; i < notesJSONArray.length(); i++) {
				JSONObject noteJSON = notesJSONArray.getJSONObject(i);
				String type = noteJSON.optString("type");
				if ("webinfo".equals(type)) {
					event.setWebInfoNote(noteJSON.optString("text"));
				} else if ("eventgeneralinfo".equals(type)) {
					event.setGeneralInfoNote(noteJSON.optString("text"));
				}
			}
		}
	}

	/**
	 * Rescheduled and postponed statuses store their value date in milliseconds; cancelled and
	 * unknown types change nothing.
	 */
	private void parseStatuses(JSONArray statusesJSONArray, Event event)
			throws JSONException, ParseException {
		if (statusesJSONArray != null) {
			for (int i = 0; i < statusesJSONArray.length(); i++) {
				JSONObject statusesJSON = statusesJSONArray.getJSONObject(i);
				String type = statusesJSON.optString("type");

				if ("rescheduled".equals(type)) {
					Date date = getStatusesDate(statusesJSON);
					if (date != null) {
						event.setRescheduledFrom(date.getTime());
					}
				} else if ("cancelled".equals(type)) {
					// Nothing is recorded for cancelled events.
				} else if ("postponed".equals(type)) {
					Date date = getStatusesDate(statusesJSON);
					if (date != null) {
						event.setPostponedFrom(date.getTime());
					}
				}
			}
		}
	}

	/**
	 * Returns null for an empty value without calling the date parser.
	 */
	private Date getStatusesDate(JSONObject json) throws ParseException {
		Date date = null;
		String dateString = json.optString("value");
		if (!Utils.isEmpty(dateString)) {
			date = DateParserHelper.parseDate(dateString);
		}
		return date;
	}

	private void parseOnSaleDates(JSONObject json, Event event)
			throws JSONException, ParseException {
		Long start = null;
		Long end = null;
		JSONObject onSaleJSON = json.optJSONObject("onsale");
		if (onSaleJSON != null) {
			Date date = DateParserHelper.parseDate(onSaleJSON);
			if (date != null) {
				start = date.getTime();
			}

		}
		JSONObject offSaleJSON = json.optJSONObject("offsale");
		if (offSaleJSON != null) {
			Date date = DateParserHelper.parseDate(offSaleJSON);
			if (date != null) {
				end = date.getTime();
			}
		}
		// Example: if onsale and offsale both parse, the event gets a two-ended DateRange. Offsale
		// alone gives the single-value DateRange, and onsale alone sets no range at all.
		if (start != null && end != null) {
			event.setOnSaleRange(new DateRange(start, end));
		} else if (end != null) {
			event.setOnSaleRange(new DateRange(end));
		}
	}

	private void parsePreSales(JSONArray presalesJSONArray, Event event)
			throws JSONException, ParseException {
		if (presalesJSONArray != null) {
			// Created lazily, so an empty presales array leaves the event's presales unset instead
			// of setting an empty list.
			List<Presale> preSales = null;
			for (int i = 0; i < presalesJSONArray.length(); i++) {
				JSONObject presaleJSON = presalesJSONArray.getJSONObject(i);
				Presale ps = new Presale();
				String label = presaleJSON.optString("label");
				if (label != null) {
					ps.setLabel(label);
				}
				String value = presaleJSON.optString("value");
				if (value != null) {
					// Each presale value is parsed as a date range string by DateParserHelper.
					ps.setDate(DateParserHelper.parseDateRange(value));
				}
				if (preSales == null) {
					preSales = new ArrayList<Presale>();
				}
				preSales.add(ps);
			}
			if (preSales != null) {
				event.setPresales(preSales);
			}
		}
	}
}
