package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * A creative of a VAST ad: the linear video, the non-linear overlays or the companions.
 */
public class Creative {

	private String id;
	private String adId;
	private int sequence;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
