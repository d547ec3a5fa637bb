package com.garvevo.mobilesdk.vast.request;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.Impression;
import com.garvevo.mobilesdk.vast.model.InLine;
import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.model.Wrapper;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.vast.parsing.XMLSAXParserException;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseUnmarshaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * This class is responsible for making the request to the ad server and thus getting the corresponding VAST response.
 * Furthermore, it also parses the response and returns a Java representation of the VAST XML.
 * 
 */
public class VastRequester {
	/** Reaching this number of Wrapper ads aborts the request, so at most 3 Wrapper levels are followed. */
	private final int MAX_REDIRECTS = 4;

	private static final LogUtil LOGGER = LogUtil.getInstance(VastRequester.class);
	/** Member used for making requests to the ad server. */
	private HttpRequester httpRequester;

	public VastRequester() {
		this.httpRequester = new HttpRequester();
	}

	/**
	 * This method is used to get the response from the VAST document. <br>
	 * As a side note the VAST response can end up not being one VAST ad but a collection of Wrappers.
	 * 
	 * @param vastUrl the url from which we request the VAST.
	 * @return the vast response object.
	 * @throws VastRequestException if the given VAST is not valid of there is not internet connection.
	 */
	public VastResponse getVastResponse(String vastUrl) throws VastRequestException {
		// Every exception below is caught at the end and rethrown wrapped, including the
		// VastRequestException thrown inside. Callers therefore find the original failure as the
		// cause.
		try {
			long startTime = System.currentTimeMillis();
			VastResponse result = getVastResponseFromURI(vastUrl);

			List<Wrapper> wrappers = new ArrayList<Wrapper>();

			boolean resultFound = false;
			int redirectsCount = 0;
			// Only the first ad of each document is examined. A Wrapper's tag URI is fetched and
			// the loop repeats until an InLine ad is found.
			while (!resultFound) {
				if (result.getAds().size() > 0) {
					Ad firstAd = result.getAds().get(0);
					if (firstAd.isWrapper()) {
						wrappers.add(firstAd.getWrapper());
						// Wrappers 1, 2 and 3 each lead to one more request. The fourth Wrapper
						// throws before anything further is fetched.
						if (++redirectsCount == MAX_REDIRECTS) {
							throw new VastRequestException("Too many VAST redirects (Wrapper ads).");
						}
						result = getVastResponseFromURI(firstAd.getWrapper().getVastAdTagURI());
					} else {
						// Build VAST response.
						InLine inline = result.getAds().get(0).getInLine();
						// Handle all the wrappers.
						for (Wrapper wrapper : wrappers) {
							// Handle errors.
							if (wrapper.getErrors().size() > 0) {
								for (String error : wrapper.getErrors()) {
									// Wrapper entries are appended after the InLine's own entries,
									// in the order the Wrappers were followed, outermost first.
									// The InLine's lists are changed in place.
									inline.getErrors().add(error);
								}
							}

							// Handle impressions.
							for (Impression impression : wrapper.getImpressions()) {
								inline.getImpressions().add(impression);
							}

							// Handle linear creatives.
							for (int i = 0; i < wrapper.getCreatives().size(); i++) {
								// Creatives are paired by position: wrapper creative i merges into
								// InLine creative i. Wrapper creatives beyond the InLine's count
								// are dropped. Both sides are cast to Linear, so any other
								// creative type at a paired index ends in a ClassCastException,
								// which reaches the caller wrapped.
								if (inline.getCreatives().size() > i) {
									Linear inlineLinear = (Linear) inline.getCreatives().get(i);
									Linear wrapperLinear = (Linear) wrapper.getCreatives().get(i);

									// Handle tracking events.
									for (TrackingEvent trackingEvent : wrapperLinear.getTrackingEvents()) {
										inlineLinear.getTrackingEvents().add(trackingEvent);
									}

									// Handle clicks.
									VideoClicks videoClicks = wrapperLinear.getVideoClicks();
									if (null != videoClicks) {
										// Created on demand, so wrapper clicks are kept even when
										// the InLine has none.
										if (null == inlineLinear.getVideoClicks()) {
											inlineLinear.setVideoClicks(new VideoClicks());
										}
										for (VideoClicks.VideoClick clickThrough : videoClicks.getClickThroughs()) {
											inlineLinear.getVideoClicks().getClickThroughs().add(clickThrough);
										}
										for (VideoClicks.VideoClick clickTracking : videoClicks.getClickTrackings()) {
											inlineLinear.getVideoClicks().getClickTrackings().add(clickTracking);
										}
										for (VideoClicks.VideoClick customClick : videoClicks.getCustomClicks()) {
											inlineLinear.getVideoClicks().getCustomClicks().add(customClick);
										}
									}
								}
							}
						}

						resultFound = true;
					}
				} else {
					// This applies to every document in the chain, including the target of a
					// Wrapper.
					throw new VastRequestException("The VAST document contains no ads.");
				}
			}

			// The time covers every request and parse in the chain, not only the last one.
			long endTime = System.currentTimeMillis() - startTime;
			LOGGER.d("Received and parsed response in: " + endTime + "ms.");
			return result;
		} catch (Exception e) {
			throw new VastRequestException(e);
		}
	}

	/**
	 * This method is used to retrieve the VAST response by making a GET to its URL and then parsing the returned XML.
	 * 
	 * @param vastAdTagURI the url from which we request the VAST.
	 * @return the VAST response object.
	 * @throws HttpRequesterException
	 * @throws IllegalStateException
	 * @throws XMLSAXParserException
	 * @throws IOException
	 */
	private VastResponse getVastResponseFromURI(String vastAdTagURI) throws HttpRequesterException, IllegalStateException, XMLSAXParserException, IOException {
		// First step: get the response.
		long startTime = System.currentTimeMillis();
		HttpResponse response = httpRequester.performHttpGet(vastAdTagURI, null);
		long endTime = System.currentTimeMillis() - startTime;
		LOGGER.d("Received response in: " + endTime + "ms.");

		// Second step: parse the XML obtained.
		startTime = System.currentTimeMillis();
		VastResponseUnmarshaller vastUnmarshaller = new VastResponseUnmarshaller();
		// A new unmarshaller is created for each document in the chain.
		VastResponse vastResponse = vastUnmarshaller.unmarshall(response.getEntity().getContent());
		endTime = System.currentTimeMillis() - startTime;
		LOGGER.d("Parsed the response in: " + endTime + "ms.");

		return vastResponse;
	}
}
