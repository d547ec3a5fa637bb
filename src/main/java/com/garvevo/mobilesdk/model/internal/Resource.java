/*
 * Links an ad id to an original URL and a local path. The fields are set only in the constructor
 * and have no setters, so they stay fixed after creation.
 */
package com.garvevo.mobilesdk.model.internal;

public class Resource {
  
  private long adId;
  private String orginalUrl;
  private String localPath;
  
  public Resource(long adId, String orginalUrl, String localPath){
    
    this.adId = adId;
    this.orginalUrl = orginalUrl;
    this.localPath = localPath;
  }

  public long getAdId() {
    return adId;
  }

  public String getOrginalUrl() {
    return orginalUrl;
  }

  public String getLocalPath() {
    return localPath;
  }

}
