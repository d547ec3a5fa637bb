package com.obrenor.app.model;

import com.obrenor.app.Utils;
import com.obrenor.app.model.category.Category;
import com.obrenor.app.model.category.CategoryImageHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.persistence.Column;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Artist extends AbstractEntity implements Serializable, Categorized, Comparable<Artist> {
	private static Logger logger = LoggerFactory.getLogger(Artist.class);

	@Column(name="ARTIST_NAME")
	private String artistName;

	@Column(name="BIOGRAPHY")
	private String biography;

	@Column(name="IMAGE_URL")
	private String imageUrl;

	/**
	 * Defaults to true, so a new artist is expected to have a bio and hasMissingData reports it
	 * until a biography arrives.
	 */
	@Column(name="HAS_BIO")
	private boolean hasBio = true;
	
	// ano-db-fields
	private List<Category> categories;
	private int rank;
	private String musicBrainzId;
	private String tapId;

	public Artist() {}

	public String getArtistName() {
		return artistName;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	/**
	 * Indicates that the current artist should have a bio from
	 * the last time the artist was fully parsed
	 * @return ture indicates that a bio is currently available
	 */
	public boolean hasBio(){
		return hasBio;
	}
	
	/**
	 * Indicates information about whether or not a bio should be
	 * be available for use
	 * @param state whether the bio for the current artist is available
	 */
	public void setHasBio(boolean state){
		hasBio = state;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public int getRank() {
		return rank;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public String getMusicBrainzId() {
		return this.musicBrainzId;
	}
	
	public void setMusicBrainzId(String musicBrainzId) {
		this.musicBrainzId = musicBrainzId;
	}
	
	public String getTapId() {
		return this.tapId;
	}
	
	public void setTapId(String tapId) {
		this.tapId = tapId;
	}
	
	public boolean isBioSet() {
		return this.biography != null;
	}	
	
	@Override
	public String getCategoryName(String type) {		
		// The type argument is ignored and the first character of the name is returned. A null
		// name throws NullPointerException and an empty name throws
		// StringIndexOutOfBoundsException.
		return this.getArtistName().substring(0,1);
	}	
	
	public String getAlphaIndexName() {
		String lowerCaseName;
		if (artistName == null) {
			lowerCaseName = null;
		} else {
			// Tries "The" first, then "the". A name left unchanged by both is returned as it is.
			lowerCaseName = Utils.removePrefix("The", artistName);
			if (artistName.equals(lowerCaseName)) {
				lowerCaseName = Utils.removePrefix("the", artistName);
				if (artistName.equals(lowerCaseName)) {
					// An artist without the "the"
					lowerCaseName = artistName;
				}
			}
		}

		return lowerCaseName;
	}
	
	/**
	 * Quickly determine if an artist entry is missing data that
	 * should be available online (biography, bio status, etc.)
	 * @return boolean when missing data, otherwise false
	 */
	public boolean hasMissingData(){
		// A biography of only spaces counts as present. When hasBio is false this is always false.
		return hasBio && (getBiography() == null || getBiography().equals(""));
	}
	
	/**
	 * TAP id will be set or 0.
	 * @return whether or not the artist has a TAP id
	 */
	public boolean hasTapId() {
		// The id is trimmed before the check, so " 0 " also counts as having no TAP id.
		return !Utils.isEmpty(tapId) && !"0".equals(tapId.trim());
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("artist{");
		sb.append(getId()).append(",");
		sb.append(tapId).append(",");
		sb.append(musicBrainzId).append(",");
		sb.append(artistName).append(",");
		sb.append(imageUrl);
		sb.append("}");
		return sb.toString();
	}

	public void populateFromString(String artistString){
		String valuesStr;
		try{
			// Reads the format toString writes, where 7 is the length of "artist{". For
			// "artist{12,34,mb,Name,url}" it sets id 12, tapId 34, musicBrainzId mb, name Name and
			// url url. A null field comes back as the text "null". A comma inside a value shifts
			// the later fields. Null input or fewer than five values is logged, and any fields
			// already set stay set.
			valuesStr = artistString.substring(7, artistString.endsWith("}") ? artistString.length() - 1 : artistString.length());
			logger.debug("populateFromString values = " + valuesStr);
			
			String[] vals = valuesStr.split(",");
			setId(vals[0]);
			setTapId(vals[1]);
			setMusicBrainzId(vals[2]);
			setArtistName(vals[3]);
			setImageUrl(vals[4]);
			
		} catch (Exception e) {
			logger.error("populateFromString unable to parse input string: " + artistString);
		}
	}

	/**
	 * Only the names are compared, so changes to any other field are not detected.
	 */
	public static boolean artistDataChanged(Artist dbArtist, Artist parsedArtist) {
		// just check the name for the moment
		return !Utils.stringsMatch(dbArtist.getArtistName(), parsedArtist.getArtistName());
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public boolean hasUrlImage() {
		String url = this.getImageUrl();
		// An empty URL returns false without asking the helper.
		return Utils.isEmpty(url) ? false : CategoryImageHelper.isImageUrl(url);
	}

	public boolean hasCategoryImage() {
		String url = this.getImageUrl();
		return Utils.isEmpty(url) ? false : CategoryImageHelper.isCategoryImageURL(url);
	}
	
	/**
	 * Returns the enclosed name (if any) without the leading "The "
	 * 
	 * @return String containing the name without "The " or null
	 * if the name is invalid
	 */
	public String getSortingAndFilteringName() {
		String comparableName;
		
		if (artistName == null) {
			comparableName = null;
		} else {
			comparableName = artistName.trim();
			// The name is trimmed first, then only one "The " or "the " prefix is removed. For
			// example, " The Band" becomes "Band". "THE " is kept.
			if(comparableName.startsWith("The ") || comparableName.startsWith("the ")) {
				comparableName = comparableName.substring(4);
			}
		}
			
		return comparableName;
	}

	/**
	 * This implementation of Comparable<Artist>.compareTo
	 * will alphabetize artists without the "the" that may 
	 * be included in their name
	 * @param artist
	 * @return
	 */
	@Override
	public int compareTo(Artist artist) {
		final int result;
		// Order (after caring about 'The xxx')
		// n1==n2 if both are equal (even if null)
		// n1==null -> n1 < n2
		// n2==null -> n1 > n2
		// normal compare
		
		String n1 = getArtistName();
		String n2 = artist.getArtistName();
		
		// Equal raw names compare as 0 before any stripping. A null name sorts before any non-null
		// name.
		if(Utils.isSame(n1, n2)) {
			result = 0; // n1 == n2 (e.g. == null)
		} else if(n1 == null) {
			result = -1; // null values first?
		} else if(n2 == null) {
			result = 1;
		} 
		else {
			// Both names are non-null here, so the stripped names are non-null too. "The Beatles"
			// and "beatles" compare as equal.
			n1 = getSortingAndFilteringName();
			n2 = artist.getSortingAndFilteringName();
			result = n1.compareToIgnoreCase(n2);
		}
		
		return result;
	}
	
	public static void sortArtistsAlphabetically(List<Artist> unsortedList) {
		// A null list is skipped. A single-item list is left as it is and an empty list sorts to
		// itself.
		if(unsortedList != null && unsortedList.size() != 1) {
			// sort in place
			Collections.sort(unsortedList);
		}
	}

	
}
