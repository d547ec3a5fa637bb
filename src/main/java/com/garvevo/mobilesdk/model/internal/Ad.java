/*
 * Holds the state of one ad as plain fields with getters and setters: its content, delivery and
 * caching details, mediation outcome and status. Most setters store their argument as given, but
 * setRefreshInterval stores whatever this instance's validator returns. Resource URLs go into a
 * list created in the constructor. addResourceForCaching appends to it, and getResourcesURLS reads
 * it back.
 */
package com.garvevo.mobilesdk.model.internal;

import com.garvevo.mobilesdk.configuration.internal.RefreshIntervalValidator;
import com.garvevo.mobilesdk.model.AdAnimation;

import java.util.ArrayList;
import java.util.List;

public class Ad {
  
  /**
   * Milliseconds in seven days: 1000 * 60 * 60 * 24 * 7 = 604,800,000. It is computed in int
   * arithmetic, stays below Integer.MAX_VALUE, and is then widened to long.
   */
  public static final long DEFAULT_EXPIRATION_INTERVAL = 1000 * 60 * 60 * 24 * 7; //One week

  private long id;
  private long expirationDate;
  private long timeStamp;
  private String resourcesPath; //The path on the app sandbox for the local cached resources for this ad.
  private long cacheId;
  private String deliveryID;
  private String html5Content;
  private String htmlURI; //The URI to the HTML file for this Ad.
  /**
   * A boxed Integer, so it holds null until setRefreshInterval runs.
   */
  private Integer refreshInterval;
  private AdType adType;
  private AdAnimation animation;
  private boolean cacheable;
  private boolean allowOfflineDisplay;
  private List<String> resourcesUrl;
  private String viewEvent;
  private AdStatus adStatus;
  private int cacheSize;
  private String manifestUrl;
  /**
   * Each Ad gets its own validator instance, used only by setRefreshInterval.
   */
  private RefreshIntervalValidator refreshIntervalValidator = new RefreshIntervalValidator();
  private MediationAction mediationAction;
  private MediationPartnerId mediationPartnerId;
  private String failedMediationProvidersCSV;
  
  public Ad() {
    // The list is created here so addResourceForCaching can append at once. No other code assigns
    // this field, so it stays non-null for the life of the Ad.
    resourcesUrl = new ArrayList<String>();
  }
  
  public MediationAction getMediationAction() {
    return mediationAction;
  }
  public void setMediationAction(MediationAction mediationAction) {
    this.mediationAction = mediationAction;
  }
  public String getDeliveryID() {
    return deliveryID;
  }
  public void setDeliveryID(String deliveryID) {
    this.deliveryID = deliveryID;
  }
  public AdType getAdType() {
    return adType;
  }
  public void setAdType(AdType adType) {
    this.adType = adType;
  }
  public String getHtml5Content() {
    return html5Content;
  }
  public void setHtml5Content(String html5Content) {
    this.html5Content = html5Content;
  }
  public Integer getRefreshInterval() {
    return refreshInterval;
  }
  public void setRefreshInterval(Integer refreshInterval) {
    // The stored value is whatever the validator maps the argument to, so getRefreshInterval can
    // return something other than what was passed in.
    this.refreshInterval = refreshIntervalValidator.getRefreshIntervalFor(refreshInterval);
  }
  public AdAnimation getAnimation() {
    return animation;
  }
  public void setAnimation(AdAnimation animation) {
    this.animation = animation;
  }
  public boolean isCacheable() {
    return cacheable;
  }
  public void setCacheable(boolean cacheable) {
    this.cacheable = cacheable;
  }
  public long getTimeStamp() {
    return timeStamp;
  }
  public void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
  }
  public String getResourcesPath() {
    return resourcesPath;
  }
  public void setResourcesPath(String resourcesPath) {
    this.resourcesPath = resourcesPath;
  }
  public long getId() {
    return id;
  }
  public void setId(long id) {
    this.id = id;
  }
  public long getCacheId() {
    return cacheId;
  }
  public void setCacheId(long cacheId) {
    this.cacheId = cacheId;
  }
  public long getExpirationDate() {
    return expirationDate;
  }
  public void setExpirationDate(long expirationDate) {
    this.expirationDate = expirationDate;
  }
  public boolean isAllowOfflineDisplay() {
    return allowOfflineDisplay;
  }
  public void setAllowOfflineDisplay(boolean allowOfflineDisplay) {
    this.allowOfflineDisplay = allowOfflineDisplay;
  }

  /**
   * This is the setter for htmlURI despite its spelling; getHtmlURI reads the same field.
   */
  public void setHmlURI(String htmlURI) {
    this.htmlURI = htmlURI;
  }  
  public String getHtmlURI() {
    return htmlURI;
  }
  
  /**
   * Appends without checking for duplicates or null, so a URL added twice appears twice in
   * getResourcesURLS.
   */
  public void addResourceForCaching(String resourceURL) {
    resourcesUrl.add(resourceURL);
  }
  
  /**
   * Returns the ad's own list rather than a copy, so any change a caller makes shows up in this
   * Ad.
   */
  public List<String> getResourcesURLS() {
    return resourcesUrl;
  }
  
  public String getViewEvent() {
    return viewEvent;
  }

  public void setViewEvent(String viewEvent) {
    this.viewEvent = viewEvent;
  }

  public AdStatus getAdStatus() {
    return adStatus;
  }

  public void setAdStatus(AdStatus adStatus) {
    this.adStatus = adStatus;
  }

  public int getCacheSize() {
    return cacheSize;
  }

  public void setCacheSize(int cacheSize) {
    this.cacheSize = cacheSize;
  }

  public String getManifestUrl() {
    return manifestUrl;
  }

  public void setManifestUrl(String manifestUrl) {
    this.manifestUrl = manifestUrl;
  }

  public MediationPartnerId getMediationPartnerId() {
    return mediationPartnerId;
  }

  public void setMediationPartnerId(MediationPartnerId mediationPartnerId) {
    this.mediationPartnerId = mediationPartnerId;
  }

  public String getFailedMediationProvidersCSV() {
    return failedMediationProvidersCSV;
  }

  public void setFailedMediationProvidersCSV(String failedMediationProvidersCSV) {
    this.failedMediationProvidersCSV = failedMediationProvidersCSV;
  }
  
}
