package com.obrenor.app.model;

import com.obrenor.app.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is just a Map<String, Artist>, keyed by the value
 * returned from getMapKeyForArtist.
 */
public class ArtistMap {
	
	/**
	 * Created on the first addArtist. Until then size is 0 and values returns null.
	 */
	private Map<String, Artist> map;

	/**
	 * Throws when no key can be derived. An artist with the same key replaces the earlier one.
	 */
	public void addArtist(Artist artist) {
		String key = getMapKeyForArtist(artist);
		if (Utils.isEmpty(key)) {
			throw new IllegalStateException("ArtistMap.addArtist() - Can't find a map key for this artist:" + artist);
		}
		if (map == null) {
			map = new HashMap<String, Artist>();
		}
		map.put(key, artist);
	}

	public Artist getArtist(Artist artist) {
		String key = getMapKeyForArtist(artist);
		if (Utils.isEmpty(key)) {
			throw new IllegalStateException("ArtistMap.getArtist() - Can't find a map key for this artist:" + artist);
		}
		return map == null ? null : map.get(key);
	}

	public Artist removeArtist(Artist artist) {
		String key = getMapKeyForArtist(artist);
		if (Utils.isEmpty(key)) {
			throw new IllegalStateException("ArtistMap.removeArtist() - Can't find a map key for this artist:" + artist);
		}
		return map == null ? null : map.remove(key);
	}

	/**
	 * The key is the TAP id. When the TAP id is empty or 0, the
	 * MusicBrainzId is used, then the id, then the artist name.
	 */
	static public String getMapKeyForArtist(Artist artist){
		
		String key;

		if (artist == null) {
			key = null;
		} else {
			key = artist.getTapId();
			// Only an exact "0" is skipped here, not a padded " 0 ", which Artist.hasTapId treats
			// as empty.
			if (Utils.isEmpty(key) || "0".equals(key)) {
				key = artist.getMusicBrainzId();
				if (Utils.isEmpty(key)) {
					key = artist.getId();
					if (Utils.isEmpty(key)) {
						key = artist.getArtistName();
					}
				}
			}
		}

		return key;
	}

	public int size() {
		return map == null ? 0 : map.size();
	}
	public Collection<Artist> values() {
		// Returns null rather than an empty collection before the first add. After that it is the
		// map's live view.
		return map == null ? null : map.values();
	}

	public void clear() {
		if (map != null) {
			map.clear();
		}
	}

}
