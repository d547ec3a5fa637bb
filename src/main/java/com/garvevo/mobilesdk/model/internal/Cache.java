/*
 * Plain holder for a domain, an alias, an id and two network numbers. Each field has a getter and
 * setter pair with no checks on the value.
 */
package com.garvevo.mobilesdk.model.internal;

public class Cache {
  
  /**
   * Fields start as null or 0 until their setters run.
   */
  private String domain;
  private String alias;
  private long id;
  private int networkId;
  private int subNetworkId;

  public String getDomain() {
    return domain;
  }
  public void setDomain(String domain) {
    this.domain = domain;
  }
  public String getAlias() {
    return alias;
  }
  public void setAlias(String alias) {
    this.alias = alias;
  }
  public int getNetworkId() {
    return networkId;
  }
  public void setNetworkId(int networkId) {
    this.networkId = networkId;
  }
  public int getSubNetworkId() {
    return subNetworkId;
  }
  public void setSubNetworkId(int subNetworkId) {
    this.subNetworkId = subNetworkId;
  }
  public long getId() {
    return id;
  }
  public void setId(long id) {
    this.id = id;
  }
}
