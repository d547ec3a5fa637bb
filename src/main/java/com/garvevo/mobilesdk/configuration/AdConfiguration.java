package com.garvevo.mobilesdk.configuration;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.BaseGarvevoConfiguration;
import com.garvevo.mobilesdk.configuration.internal.RefreshIntervalValidator;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-application ad request settings. Setting any mediation partner configuration also registers
 * that partner in supportedMediationPartners.
 */
public class AdConfiguration extends BaseGarvevoConfiguration {

    /**
     * Version of the SDK.
     */
    public static final String GARVEVO_SDK_VERSION = "4";

    private PlacementType placementType;

    private Integer groupId;
    private ViewGroup.LayoutParams maxSize;
    /**
     * Stored exactly as given and never derived from supportedMediationPartners.
     */
    private String failedMediationPartnersCSV;

    private Integer refreshInterval;
    /**
     * Each instance owns its validator, and the validator takes part in equals, hashCode and
     * toString.
     */
    private RefreshIntervalValidator refreshIntervalValidator = new RefreshIntervalValidator();

    // Extra parameters and animation
    private AdAnimation adAnimation;
    /**
     * Maps each key to its values in insertion order; a key can hold several values, including
     * duplicates.
     */
    private Map<String, List<String>> extraKeyValueParams = new HashMap<String, List<String>>();

    /**
     * Resizing stays off unless enableImageBannerResize(true) is called.
     */
    private boolean imageBannerResizeEnabled = false;

    // Mediation Partners related
    private Set<MediationPartnerId> supportedMediationPartners = new HashSet<MediationPartnerId>();

    private AdmobConfiguration admobConfiguration;
    private GreystripeConfiguration greystripeConfiguration;
    private MillennialConfiguration millenialConfiguration;
    private VdopiaConfiguration vdopiaConfiguration;

    /**
     * Creates a new {@link AdConfiguration} for the specified application.
     * <p/>
     * The application is determined by the application name.
     *
     * @param applicationName name of the application
     */
    public AdConfiguration(String applicationName) {
        super(applicationName);
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    public void setPlacementType(PlacementType placementType) {
        this.placementType = placementType;
    }

    public boolean isImageBannerResizeEnabled() {
        return imageBannerResizeEnabled;
    }

    /**
     * The boolean decides the state, so passing false turns resizing off.
     */
    public void enableImageBannerResize(boolean toggle) {
        this.imageBannerResizeEnabled = toggle;
    }

    public GreystripeConfiguration getGreystripeConfiguration() {
        return greystripeConfiguration;
    }

    public void setGreystripeConfiguration(GreystripeConfiguration greystripeConfiguration) {
        // The partner is registered even for a null configuration. Later setting null does not
        // remove it, so hasMediationPartners stays true.
        this.supportedMediationPartners.add(MediationPartnerId.GREYSTRIPE);
        this.greystripeConfiguration = greystripeConfiguration;
    }

    /**
     * Returns a string representation of failed mediation partners.
     *
     * @return a string representation of failed mediation partners
     * @see AdConfiguration#setFailedMediationPartnersCSV(String)
     */
    public String getFailedMediationPartnersCSV() {
        return failedMediationPartnersCSV;
    }

    /**
     * Sets the failed mediation partners encoded in a CSV string.
     *
     * @param failedMediationPartnersCSV CSV string containing all failed mediation partners
     */
    public void setFailedMediationPartnersCSV(String failedMediationPartnersCSV) {
        this.failedMediationPartnersCSV = failedMediationPartnersCSV;
    }

    public VdopiaConfiguration getVdopiaConfiguration() {
        return vdopiaConfiguration;
    }

    public void setVdopiaConfiguration(VdopiaConfiguration vdopiaConfiguration) {
        this.supportedMediationPartners.add(MediationPartnerId.VDOPIA);
        this.vdopiaConfiguration = vdopiaConfiguration;
    }

    /**
     * Returns the configured view group {@link android.view.ViewGroup.LayoutParams}.
     *
     * @return the configured view group {@link android.view.ViewGroup.LayoutParams}, or null if not configured.
     */
    public ViewGroup.LayoutParams getMaxSize() {
        return maxSize;
    }

    /**
     * Sets the view group {@link android.view.ViewGroup.LayoutParams}.
     *
     * @param maxSize the {@link android.view.ViewGroup.LayoutParams} to set, or null, if the size should not be limited.
     */
    public void setMaxSize(ViewGroup.LayoutParams maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Returns the refresh interval.
     *
     * @return the refresh interval, or null if not configured.
     */
    public Integer getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Sets the refresh interval, as adjusted by the {@link RefreshIntervalValidator}.
     *
     * @param refreshInterval the refresh interval
     */
    public void setRefreshInterval(Integer refreshInterval) {
        // Stores the validator's result, so getRefreshInterval may return a value other than the
        // one passed in.
        this.refreshInterval = refreshIntervalValidator.getRefreshIntervalFor(refreshInterval);
    }

    /**
     * Returns the group id for which a banner advertisement will be displayed.
     *
     * @return the group id for which a banner advertisement will be displayed, or null if not set.
     */
    public Integer getGroupId() {
        return groupId;
    }

    /**
     * Sets the group id for which a banner advertisement will be requested.
     *
     * @param groupId the group id to set
     */
    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the ad animation configuration.
     *
     * @see #setAdAnimation(com.garvevo.mobilesdk.model.AdAnimation)
     */
    public AdAnimation getAdAnimation() {
        return adAnimation;
    }

    /**
     * Sets the ad animation.
     */
    public void setAdAnimation(AdAnimation adAnimation) {
        this.adAnimation = adAnimation;
    }

    /**
     * Adds a new key value parameter to the parameters list.
     *
     * @param key   name of the parameter
     * @param value value(s) of the key value parameter.
     */
    public void addKeyValueParameter(String key, String... value) {
        // Values accumulate. For example, add("k","a") followed by add("k","b","a") gives k -> [a,
        // b, a]. A call with no values still creates an empty list for the key.
        List<String> params = this.extraKeyValueParams.get(key);

        if (params == null) {
            params = new ArrayList<String>();
            this.extraKeyValueParams.put(key, params);
        }

        for (String val : value) {
            params.add(val);
        }
    }

    /**
     * Clears the key value parameters list.
     */
    public void clearKeyValueParameters() {
        // Swaps in a new map rather than clearing the old one, so a map obtained earlier from
        // getExtraKeyValueParams keeps its entries.
        this.extraKeyValueParams = new HashMap<String, List<String>>();
    }

    /**
     * Gets the key value parameters map.
     */
    public Map<String, List<String>> getExtraKeyValueParams() {
        // Returns the live map. Caller changes alter this configuration and therefore its equals
        // and hashCode.
        return this.extraKeyValueParams;
    }

    /**
     * Sets the Admob configuration object.
     */
    public void setAdmobConfiguration(AdmobConfiguration admobConfiguration) {
        this.supportedMediationPartners.add(MediationPartnerId.ADMOB);
        this.admobConfiguration = admobConfiguration;
    }

    /**
     * Returns the Admob configuration object.
     */
    public AdmobConfiguration getAdmobConfiguration() {
        return admobConfiguration;
    }

    public MillennialConfiguration getMillennialConfiguration() {
        return millenialConfiguration;
    }

    public void setMillennialConfiguration(MillennialConfiguration millenialConfiguration) {
        this.supportedMediationPartners.add(MediationPartnerId.MILLENNIAL);
        this.millenialConfiguration = millenialConfiguration;
    }

    public boolean hasMediationPartners() {
        // Becomes true after any partner setter is called, even with null, and never goes back to
        // false.
        return !supportedMediationPartners.isEmpty();
    }

    /**
     * Gets the supported mediation partners set.
     */
    public Set<MediationPartnerId> getSupportedMediationPartners() {
        // Returns the live set, so caller changes affect the CSV output and equality.
        return supportedMediationPartners;
    }

    /**
     * Gets the supported mediation partners.
     */
    public String getSupportedMediationPartnersCSV() {
        // Partner order follows HashSet iteration, not the order in which the setters were called.
        return getMediationPartnersCSV(supportedMediationPartners);
    }

    /**
     * Gets the mediation partners, a comma separated values string.
     */
    private String getMediationPartnersCSV(Set<MediationPartnerId> mediationPartnersSet) {
        // An empty set yields null, not an empty string.
        if (mediationPartnersSet.isEmpty()) {
            return null;
        }

        String divider = ",";
        StringBuilder mediationPartnersCSV = new StringBuilder();
        Iterator<MediationPartnerId> iterator = mediationPartnersSet.iterator();

        // The divider goes only between names, so two partners give "A,B" with no trailing comma.
        while (iterator.hasNext()) {
            mediationPartnersCSV.append(iterator.next().name());

            if (iterator.hasNext()) {
                mediationPartnersCSV.append(divider);
            }
        }

        return mediationPartnersCSV.toString();
    }

    @Override
    public int hashCode() {
        // Each field is folded in with multiplier 31, and null counts as 0. Every field here must
        // also be compared in equals to keep the hashCode contract.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((adAnimation == null) ? 0 : adAnimation.hashCode());
        result = prime * result + ((admobConfiguration == null) ? 0 : admobConfiguration.hashCode());
        result = prime * result + ((extraKeyValueParams == null) ? 0 : extraKeyValueParams.hashCode());
        result = prime * result + ((failedMediationPartnersCSV == null) ? 0 : failedMediationPartnersCSV.hashCode());
        result = prime * result + ((greystripeConfiguration == null) ? 0 : greystripeConfiguration.hashCode());
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + ((maxSize == null) ? 0 : maxSize.hashCode());
        result = prime * result + ((millenialConfiguration == null) ? 0 : millenialConfiguration.hashCode());
        result = prime * result + ((placementType == null) ? 0 : placementType.hashCode());
        result = prime * result + ((refreshInterval == null) ? 0 : refreshInterval.hashCode());
        result = prime * result + ((refreshIntervalValidator == null) ? 0 : refreshIntervalValidator.hashCode());
        result = prime * result + ((supportedMediationPartners == null) ? 0 : supportedMediationPartners.hashCode());
        result = prime * result + ((vdopiaConfiguration == null) ? 0 : vdopiaConfiguration.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // obj.getClass() below is reached only after super.equals returned true, so a null obj
        // must be rejected there.
        if (!super.equals(obj)) {
            return false;
        }

        // Requires the exact same class, so a subclass instance never equals an AdConfiguration.
        if (getClass() != obj.getClass()) {
            return false;
        }

        AdConfiguration other = (AdConfiguration) obj;
        if (adAnimation == null) {
            if (other.adAnimation != null) {
                return false;
            }
        } else if (!adAnimation.equals(other.adAnimation)) {
            return false;
        }

        if (admobConfiguration == null) {
            if (other.admobConfiguration != null) {
                return false;
            }
        } else if (!admobConfiguration.equals(other.admobConfiguration)) {
            return false;
        }

        if (extraKeyValueParams == null) {
            if (other.extraKeyValueParams != null) {
                return false;
            }
        } else if (!extraKeyValueParams.equals(other.extraKeyValueParams)) {
            return false;
        }

        if (failedMediationPartnersCSV == null) {
            if (other.failedMediationPartnersCSV != null) {
                return false;
            }
        } else if (!failedMediationPartnersCSV.equals(other.failedMediationPartnersCSV)) {
            return false;
        }

        if (greystripeConfiguration == null) {
            if (other.greystripeConfiguration != null) {
                return false;
            }
        } else if (!greystripeConfiguration.equals(other.greystripeConfiguration)) {
            return false;
        }

        if (groupId == null) {
            if (other.groupId != null) {
                return false;
            }
        } else if (!groupId.equals(other.groupId)) {
            return false;
        }

        if (maxSize == null) {
            if (other.maxSize != null) {
                return false;
            }
        } else if (!maxSize.equals(other.maxSize)) {
            return false;
        }

        if (millenialConfiguration == null) {
            if (other.millenialConfiguration != null) {
                return false;
            }
        } else if (!millenialConfiguration.equals(other.millenialConfiguration)) {
            return false;
        }

        if (placementType == null) {
            if (other.placementType != null) {
                return false;
            }
        } else if (!placementType.equals(other.placementType)) {
            return false;
        }

        if (refreshInterval == null) {
            if (other.refreshInterval != null) {
                return false;
            }
        } else if (!refreshInterval.equals(other.refreshInterval)) {
            return false;
        }

        if (refreshIntervalValidator == null) {
            if (other.refreshIntervalValidator != null) {
                return false;
            }
        } else if (!refreshIntervalValidator.equals(other.refreshIntervalValidator)) {
            return false;
        }

        if (supportedMediationPartners == null) {
            if (other.supportedMediationPartners != null) {
                return false;
            }
        } else if (!supportedMediationPartners.equals(other.supportedMediationPartners)) {
            return false;
        }

        if (vdopiaConfiguration == null) {
            if (other.vdopiaConfiguration != null) {
                return false;
            }
        } else if (!vdopiaConfiguration.equals(other.vdopiaConfiguration)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Lists every field, including the validator, and appends the superclass string last.
        return "AdConfiguration [adAnimation=" + adAnimation + ", admobConfiguration=" + admobConfiguration + ", extraKeyValueParams="
                + extraKeyValueParams + ", failedMediationPartnersCSV=" + failedMediationPartnersCSV + ", greystripeConfiguration="
                + greystripeConfiguration + ", groupId=" + groupId + ", maxSize=" + maxSize + ", millenialConfiguration=" + millenialConfiguration
                + ", placementType=" + placementType + ", refreshInterval=" + refreshInterval + ", refreshIntervalValidator="
                + refreshIntervalValidator + ", supportedMediationPartners=" + supportedMediationPartners + ", vdopiaConfiguration="
                + vdopiaConfiguration + "] + " + super.toString();
    }
}
