/*
 * Holds client configuration values as a mutable bean: version numbers, maintenance window
 * strings, help, legal, delivery and password URLs, production and development keys, share
 * parameters, presale values, feature switches and search limits. Most fields have a plain getter
 * and setter. The phone-number list and the region map can also grow through add methods that
 * create them on first use, and the slider distances are copied when set. Most string settings
 * read as empty until a setter changes them. The maintenance strings, presale values, phone
 * collections, slider array and the two Integer intervals start as null.
 */
package com.obrenor.app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSettings {
	/**
	 * Both version numbers default to 0 until set, and the setters accept any int without
	 * comparing the two.
	 */
	private int latestVersion;
	private int minimumVersion;
	/**
	 * The maintenance window bounds are kept as raw strings and start as null; no parsing or
	 * ordering of start and end happens here.
	 */
	private String serverMaintenanceStart;
	private String serverMaintenanceEnd;
	/**
	 * These string settings default to the empty string, so callers can call methods on them
	 * without a null check unless a setter stores null.
	 */
	private String customerFeedbackEmail = "";
	private String customerFeedbackEmailSubject = "";
	private String helpUrl = "";
	private String termsOfUsesUrl = "";
	private String privacyPolicyUrl = "";
	private String accessibleseatingUrl = "";
	private String deliveryUrl = "";
	/**
	 * Defaults to true, so hourly slicing applies when no setter call overrides it.
	 */
	private boolean usesHourlyTimeSlices = true;
	private String omnitureProductionKey = "";
	private String omnitureDevelopmentKey = "";
	private String boundingBoxesUrl = "";
	private String resetPasswordUrl = "";
	/**
	 * Both switches start false; canResetPassword is read and written through
	 * isResetPasswordEnabled and enabledResetPassword rather than through get/set names.
	 */
	private boolean openAccessibleUrlInBrowser = false;
	private boolean canResetPassword = false;
	/**
	 * Both stay null until a setter or the first add call creates them, so readers of the getters
	 * must handle null as well as empty.
	 */
	private List<String> customerServiceNumbers = null;
	private Map<String, String> customerServiceNumberRegions = null;
	private String sharewithparameterFacebook = "";
	private String sharewithparameterTwitter = "";
	private String sharewithparameterEmail = "";
	/**
	 * Presale name and password default to null, not to the empty string like the other string
	 * settings.
	 */
	private String preSalePassword = null;
	private String preSaleName = null;
	private boolean overrideVenuePhoneNumbers = false;
	private boolean enableMediaScrape = false;
	/**
	 * The defaults are 500 and 5000 until a setter overrides them, and the setters apply no bounds
	 * checks.
	 */
	private int searchResultsMax = 500;
	private int searchResultsRadius = 5000;
	/**
	 * Null until setSearchSliderDistances stores a copy of the caller's array.
	 */
	private int[] searchSliderDistances = null;
	private String mobileDeliveryTermsUrl = "";
	/**
	 * Boxed so that null can mean the value was never supplied; unboxing either getter result into
	 * an int while it is still null throws NullPointerException.
	 */
	private Integer messagePollingFrequency = null, awakeTimeIntervalUpdateAll = null;



	public int getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(int latestVersion) {
		this.latestVersion = latestVersion;
	}

	public int getMinimumVersion() {
		return minimumVersion;
	}

	public void setMinimumVersion(int minimumVersion) {
		this.minimumVersion = minimumVersion;
	}

	public String getServerMaintenanceEnd() {
		return serverMaintenanceEnd;
	}

	public void setServerMaintenanceEnd(String serverMaintenanceEnd) {
		this.serverMaintenanceEnd = serverMaintenanceEnd;
	}

	public String getServerMaintenanceStart() {
		return serverMaintenanceStart;
	}

	public void setServerMaintenanceStart(String serverMaintenanceStart) {
		this.serverMaintenanceStart = serverMaintenanceStart;
	}

	public String getCustomerFeedbackEmail() {
		return customerFeedbackEmail;
	}

	public void setCustomerFeedbackEmail(String customerFeedbackEmail) {
		this.customerFeedbackEmail = customerFeedbackEmail;
	}

	public String getAccessibleseatingUrl() {
		return accessibleseatingUrl;
	}

	public void setAccessibleseatingUrl(String accessibleseatingUrl) {
		this.accessibleseatingUrl = accessibleseatingUrl;
	}

	public String getCustomerFeedbackEmailSubject() {
		return customerFeedbackEmailSubject;
	}

	public void setCustomerFeedbackEmailSubject(String customerFeedbackEmailSubject) {
		this.customerFeedbackEmailSubject = customerFeedbackEmailSubject;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public String getTermsOfUsesUrl() {
		return termsOfUsesUrl;
	}

	public void setTermsOfUsesUrl(String termsOfUsesUrl) {
		this.termsOfUsesUrl = termsOfUsesUrl;
	}

	public String getPrivacyPolicyUrl() {
		return privacyPolicyUrl;
	}

	public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
		this.privacyPolicyUrl = privacyPolicyUrl;
	}

	public String getDeliveryUrl() {
		return deliveryUrl;
	}

	public void setDeliveryUrl(String deliveryUrl) {
		this.deliveryUrl = deliveryUrl;
	}

	public boolean isUsesHourlyTimeSlices() {
		return usesHourlyTimeSlices;
	}

	public void setUsesHourlyTimeSlices(boolean usesHourlyTimeSlices) {
		this.usesHourlyTimeSlices = usesHourlyTimeSlices;
	}

	public String getOmnitureDevelopmentKey() {
		return omnitureDevelopmentKey;
	}

	public void setOmnitureDevelopmentKey(String omnitureDevelopmentKey) {
		this.omnitureDevelopmentKey = omnitureDevelopmentKey;
	}

	public String getOmnitureProductionKey() {
		return omnitureProductionKey;
	}

	public void setOmnitureProductionKey(String omnitureProductionKey) {
		this.omnitureProductionKey = omnitureProductionKey;
	}

	public String getBoundingBoxesUrl() {
		return boundingBoxesUrl;
	}

	public void setBoundingBoxesUrl(String boundingBoxesUrl) {
		this.boundingBoxesUrl = boundingBoxesUrl;
	}	 
	
	public String getResetPasswordUrl() {
		return resetPasswordUrl;
	}

	public void setResetPasswordUrl(String resetPasswordUrl) {
		this.resetPasswordUrl = resetPasswordUrl;
	}

	public void setOpenAccessibleUrlInBrowser(boolean openAccessibleUrlInBrowser) {
		this.openAccessibleUrlInBrowser = openAccessibleUrlInBrowser;
	}

	public boolean isOpenAccessibleUrlInBrowser() {
		return openAccessibleUrlInBrowser;
	}

	/**
	 * This is the setter for canResetPassword under a non-standard name, and it pairs with
	 * isResetPasswordEnabled.
	 */
	public void enabledResetPassword(boolean canResetPassword) {
		this.canResetPassword = canResetPassword;
	}

	public boolean isResetPasswordEnabled() {
		return canResetPassword;
	}

	public Integer getMessagePollingFrequency() {
		return messagePollingFrequency;
	}

	public void setMessagePollingFrequency(Integer messagePollingFrequency) {
		this.messagePollingFrequency = messagePollingFrequency;
	}

	public Integer getAwakeTimeIntervalUpdateAll() {
		return awakeTimeIntervalUpdateAll;
	}

	public void setAwakeTimeIntervalUpdateAll(Integer awakeTimeIntervalUpdateAll) {
		this.awakeTimeIntervalUpdateAll = awakeTimeIntervalUpdateAll;
	}



	public List<String> getCustomerServiceNumbers() {
		return customerServiceNumbers;
	}

	/**
	 * Appends in call order and keeps duplicates. If a list was given through
	 * setCustomerServiceNumbers, the number goes into that same list object, because the setter
	 * stores the reference.
	 */
	public void addCustomerServiceNumber(String customerServiceNumber) {
		// if customerServiceNumbers is null initialize it
		if( customerServiceNumbers == null ) customerServiceNumbers = new ArrayList<String>();
		customerServiceNumbers.add(customerServiceNumber);
	}

	/**
	 * Stores the reference as is, replacing any numbers collected through
	 * addCustomerServiceNumber; passing null returns to the uninitialised state, so the next add
	 * starts a fresh list.
	 */
	public void setCustomerServiceNumbers(List<String> customerServiceNumbers) {
		this.customerServiceNumbers = customerServiceNumbers;
	}

	public Map<String, String> getCustomerServiceNumberRegions() {
		return customerServiceNumberRegions;
	}

	public void setCustomerServiceNumberRegions(
			Map<String, String> customerServiceNumberRegions) {
		this.customerServiceNumberRegions = customerServiceNumberRegions;
	}
	
	/**
	 * HashMap.put overwrites, so adding a second number for the same region key leaves only the
	 * newer number.
	 */
	public void addRegionsPhoneNumberOverride(String regionKey, String phoneNumber) {
		// if customerServiceNumberRegions is null initialize it
		if( customerServiceNumberRegions == null ) customerServiceNumberRegions = new HashMap<String, String>();
		customerServiceNumberRegions.put(regionKey, phoneNumber);		
	}

	public String getSharewithparameterFacebook() {
		return sharewithparameterFacebook;
	}

	public void setSharewithparameterFacebook(String sharewithparameterFacebook) {
		this.sharewithparameterFacebook = sharewithparameterFacebook;
	}

	public String getSharewithparameterTwitter() {
		return sharewithparameterTwitter;
	}

	public void setSharewithparameterTwitter(String sharewithparameterTwitter) {
		this.sharewithparameterTwitter = sharewithparameterTwitter;
	}

	public String getSharewithparameterEmail() {
		return sharewithparameterEmail;
	}

	public void setSharewithparameterEmail(String sharewithparameterEmail) {
		this.sharewithparameterEmail = sharewithparameterEmail;
	}
	
	public String getPreSaleName() {
		return preSaleName;
	}

	public void setPreSaleName(String preSaleName) {
		this.preSaleName = preSaleName;
	}
	
	public String getPreSalePassword() {
		return preSalePassword;
	}

	public void setPreSalePassword(String preSalePassword) {
		this.preSalePassword = preSalePassword;
	}
	
	public void setMediaScrapeEnabled(boolean enabled){
		enableMediaScrape = enabled;
	}
	
	public boolean isMediaScrapeEnabled(){
		return enableMediaScrape;
	}
	
	public void setSearchResultsMax(int searchResultsMax){
		this.searchResultsMax = searchResultsMax;
	}
	
	public int getSearchResultsMax(){
		return searchResultsMax;
	}
	
	public void setSearchResultsRadius(int searchResultsRadius){
		this.searchResultsRadius = searchResultsRadius;
	}
	
	public int getSearchResultsRadius(){
		return searchResultsRadius;
	}
	
	/**
	 * Copies element by element, so later changes to the caller's array don't reach these
	 * settings. A null argument throws NullPointerException at the length read. For example,
	 * passing {1, 5, 10} stores a new three-element array holding the same values.
	 */
	public void setSearchSliderDistances(int[] searchSliderDistances){
		this.searchSliderDistances = new int[searchSliderDistances.length];
		for(int i=0; i<searchSliderDistances.length; i++){
			this.searchSliderDistances[i] = searchSliderDistances[i];
		}
	}
	
	/**
	 * Returns the stored array itself, so writes into the result change these settings.
	 */
	public int[] getSearchSliderDistances(){
		return searchSliderDistances;
	}
	
	/**
	 * This is the getter for overrideVenuePhoneNumbers, named without a get or is prefix.
	 */
	public boolean overrideVenuePhoneNumbers() {
		return overrideVenuePhoneNumbers;
	}
	
	public void setOverrideVenuePhoneNumbers(boolean overrideVenuePhoneNumbers) {
		this.overrideVenuePhoneNumbers = overrideVenuePhoneNumbers;
	}

	public String getMobileDeliveryTermsUrl() {
		return mobileDeliveryTermsUrl;
	}

	public void setMobileDeliveryTermsUrl(String mobileDeliveryTermsUrl) {
		this.mobileDeliveryTermsUrl = mobileDeliveryTermsUrl;
	}
}
