/*
 * Holds a configuration as a plain value. appName is fixed at construction, and the four placement
 * fields are set afterwards. equals and hashCode both cover all five fields, so two configurations
 * with the same values compare equal and hash alike.
 */
package com.garvevo.mobilesdk;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The settings shared by the banner ({@link com.garvevo.mobilesdk.configuration.AdConfiguration}) and the video
 * ({@link com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration}) configurations: the application name, and the ad
 * server's domain with the alias, network and subnetwork that identify the placement on it.
 */
public class BaseGarvevoConfiguration implements Serializable {

	/**
	 * Must stay fixed, or objects serialized under the old value will no longer deserialize.
	 */
	private static final long serialVersionUID = -6011357185839911264L;

	private String appName;
	private String alias;
	private String domain;
	private Integer networkId;
	private Integer subnetworkId;

	/**
	 * This is the only place appName is set, since it has no setter.
	 */
	public BaseGarvevoConfiguration(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Integer getNetworkId() {
		return networkId;
	}

	public void setNetworkId(Integer networkId) {
		this.networkId = networkId;
	}

	public Integer getSubnetworkId() {
		return subnetworkId;
	}

	public void setSubnetworkId(Integer subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode tolerates null elements. Its field list must match the one in equals, or
		// equal objects could hash differently.
		return Arrays.hashCode(new Object[] { appName, alias, domain, networkId, subnetworkId });
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Because getClass is compared rather than instanceof, an instance of a subclass never
		// equals an instance of another class, even when all five values match.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BaseGarvevoConfiguration other = (BaseGarvevoConfiguration) obj;
		return equal(appName, other.appName) && equal(alias, other.alias) && equal(domain, other.domain)
				&& equal(networkId, other.networkId) && equal(subnetworkId, other.subnetworkId);
	}

	/**
	 * Null-safe comparison: two nulls are equal, and a null against a value is not.
	 */
	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return "BaseGarvevoConfiguration [appName=" + appName + ", alias=" + alias + ", domain=" + domain
				+ ", networkId=" + networkId + ", subnetworkId=" + subnetworkId + "]";
	}
}
