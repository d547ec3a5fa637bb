/*
 * Holds the mutable scratch state that one parse shares among all element handlers: objects under
 * construction, lists that collect child elements, and the VastResponse being built. Handlers pass
 * data upward through it. An inner element's end adds to a list, and an enclosing element's end
 * moves that list into its own object and installs a fresh one. List fields start empty and
 * single-object slots start null, so a handler that reads a slot depends on the matching start
 * callback having run first.
 */
package com.garvevo.mobilesdk.vast.parsing.unmarshaller;

import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.AdSystem;
import com.garvevo.mobilesdk.vast.model.Impression;
import com.garvevo.mobilesdk.vast.model.InLine;
import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.vast.parsing.ParsingContext;

import java.util.ArrayList;
import java.util.List;

public class VastResponseContext implements ParsingContext {

    /**
     * Single in-progress objects stay null until a handler's start callback sets them.
     */
    private Ad temporaryAd;
    private AdSystem temporaryAdSystem;
    /**
     * Collector lists have setters so a handler can replace a filled list with a new one after
     * handing it off.
     */
    private List<Impression> temporaryImpressions = new ArrayList<Impression>();
    private List<Creative> temporaryCreatives = new ArrayList<Creative>();
    private InLine temporaryInlineOrWrapper;
    /**
     * Shared by every Tracking element until an enclosing handler takes it.
     */
    private List<TrackingEvent> temporaryTrackingEvents = new ArrayList<TrackingEvent>();
    private List<VideoClicks.VideoClick> temporaryClickTrackings = new ArrayList<VideoClicks.VideoClick>();
    private List<VideoClicks.VideoClick> temporaryCustomClicks = new ArrayList<VideoClicks.VideoClick>();
    /**
     * Set at each VideoClicks start; ClickThrough elements add directly into it.
     */
    private VideoClicks temporaryVideoClicks;
    private List<MediaFile> temporaryMediaFiles = new ArrayList<MediaFile>();
    private Linear temporaryLinearCreative;
    private NonLinearAds temporaryNonLinearAds;
    /**
     * This list has no setter: one list gathers every ad for the whole parse and is attached to
     * the response when VAST closes.
     */
    private List<Ad> temporaryAds = new ArrayList<Ad>();
    private NonLinear temporaryNonLinear;
    /**
     * Read by NonLinearAdsHandler to copy adId, id and sequence onto the NonLinearAds it finishes.
     */
    private Creative temporaryCreative;
    /**
     * Created with the context and never replaced, so unmarshall returns this same instance.
     */
    private VastResponse vastResponse = new VastResponse();
    /**
     * Filled by NonLinearHandler and emptied into a NonLinearAds by NonLinearAdsHandler.
     */
    private List<NonLinear> temporaryNonLinears = new ArrayList<NonLinear>();

    public Creative getTemporaryCreative() {
        return temporaryCreative;
    }

    public void setTemporaryCreative(Creative tempCreative) {
        temporaryCreative = tempCreative;
    }

    public NonLinear getTemporaryNonLinear() {
        return temporaryNonLinear;
    }

    public void setTemporaryNonLinear(NonLinear tempNonLinear) {
        temporaryNonLinear = tempNonLinear;
    }

    public List<NonLinear> getTemporaryNonLinears() {
        return temporaryNonLinears;
    }

    /**
     * List setters store the given reference without copying, so the caller's list becomes the one
     * that later handlers add to.
     */
    public void setTemporaryNonLinears(List<NonLinear> tmpNonLinears) {
        temporaryNonLinears = tmpNonLinears;
    }

    public List<VideoClicks.VideoClick> getTemporaryClickTrackings() {
        return temporaryClickTrackings;
    }

    public void setTemporaryClickTrackings(List<VideoClicks.VideoClick> temporaryClickTrackings) {
        this.temporaryClickTrackings = temporaryClickTrackings;
    }

    public List<VideoClicks.VideoClick> getTemporaryCustomClicks() {
        return temporaryCustomClicks;
    }

    public void setTemporaryCustomClicks(List<VideoClicks.VideoClick> temporaryCustomClicks) {
        this.temporaryCustomClicks = temporaryCustomClicks;
    }

    public List<TrackingEvent> getTemporaryTrackingEvents() {
        return temporaryTrackingEvents;
    }

    public void setTemporaryTrackingEvents(List<TrackingEvent> temporaryTrackingEvents) {
        this.temporaryTrackingEvents = temporaryTrackingEvents;
    }


    public VideoClicks getTemporaryVideoClicks() {
        return temporaryVideoClicks;
    }

    public void setTemporaryVideoClicks(VideoClicks temporaryVideoClicks) {
        this.temporaryVideoClicks = temporaryVideoClicks;
    }

    public List<MediaFile> getTemporaryMediaFiles() {
        return temporaryMediaFiles;
    }

    public void setTemporaryMediaFiles(List<MediaFile> temporaryMediaFiles) {
        this.temporaryMediaFiles = temporaryMediaFiles;
    }

    public Linear getTemporaryLinearCreative() {
        return temporaryLinearCreative;
    }

    public void setTemporaryLinearCreative(Linear temporaryLinearCreative) {
        this.temporaryLinearCreative = temporaryLinearCreative;
    }

    public NonLinearAds getTemporaryNonLinearAds() {
        return temporaryNonLinearAds;
    }

    public void setTemporaryNonLinearAds(NonLinearAds tempNonLinearAds) {
        temporaryNonLinearAds = tempNonLinearAds;
    }


    public AdSystem getTemporaryAdSystem() {
        return temporaryAdSystem;
    }

    public void setTemporaryAdSystem(AdSystem temporaryAdSystem) {
        this.temporaryAdSystem = temporaryAdSystem;
    }

    public List<Impression> getTemporaryImpressions() {
        return temporaryImpressions;
    }

    public void setTemporaryImpressions(List<Impression> temporaryImpressions) {
        this.temporaryImpressions = temporaryImpressions;
    }

    public List<Creative> getTemporaryCreatives() {
        return temporaryCreatives;
    }

    public void setTemporaryCreatives(List<Creative> tempoCreatives) {
        temporaryCreatives = tempoCreatives;
    }

    public VastResponse getVastResponse() {
        return vastResponse;
    }

    public List<Ad> getTemporaryAds() {
        return temporaryAds;
    }

    public Ad getTemporaryAd() {
        return temporaryAd;
    }

    public void setTemporaryAd(Ad temporaryAd) {
        this.temporaryAd = temporaryAd;
    }

    public InLine getTemporaryInlineOrWrapper() {
        return temporaryInlineOrWrapper;
    }

    public void setTemporaryInlineOrWrapper(InLine temporaryInlineOrWrapper) {
        this.temporaryInlineOrWrapper = temporaryInlineOrWrapper;
    }

}
