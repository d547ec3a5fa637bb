/*
 * Builds an AppSettings from one settings JSON object. Each known key is read with org.json's opt
 * accessors, so an absent key falls back to that accessor's default instead of failing. Scalar
 * values go straight to setters. Two arrays, slider distances and per-region customer service
 * numbers, are walked element by element. A JSONException, such as getJSONObject meeting a
 * non-object array element, is rethrown as ParseException, so callers see one exception type.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSettingsParser extends DefaultJSONParser<AppSettings> {
    
    private static Logger logger = LoggerFactory.getLogger(AppSettingsParser.class);
    
    public AppSettingsParser() {}
    
    @Override
    protected AppSettings parse(JSONObject json) throws ParseException {
        
        // Any field whose setter is never reached keeps whatever the AppSettings constructor gave
        // it.
        AppSettings settings = new AppSettings();
        
        /* Server restart window start and end */
        String startString = json.optString("Apache_Restart_Window_Start");
        String endString = json.optString("Apache_Restart_Window_End");
        
        try {
            // The window is set only as a pair. If either bound is empty, neither is stored, so a
            // half-filled window never reaches the settings.
            if (!Utils.isEmpty(startString) && !Utils.isEmpty(endString)) {
                settings.setServerMaintenanceStart(startString);
                settings.setServerMaintenanceEnd(endString);
            }
            
            /* Minimum and latest versions */
            Integer minVersion = json.optInt("minimumVersionCode");
            if (minVersion != null) {
                settings.setMinimumVersion(minVersion);
            }
            
            Integer latestVersion = json.optInt("latestVersionCode");
            if (latestVersion != null) {
                settings.setLatestVersion(latestVersion);
            }
            
            /* Feedback email parameters */
            String customerFeedbackEmail = json.optString("customerFeedbackEmail");
            // optString gives an empty string rather than null for a missing key, so this and the
            // later optString null checks always pass, and an absent key stores an empty value.
            if (customerFeedbackEmail != null) {
                settings.setCustomerFeedbackEmail(customerFeedbackEmail);
            }

            String customerFeedbackEmailSubject = json.optString("customerFeedbackEmailSubject");
            if (customerFeedbackEmailSubject != null) {
                settings.setCustomerFeedbackEmailSubject(customerFeedbackEmailSubject);
            }
            
            
            /* Help, privacy, terms, accessible seating and delivery urls */
            String helpUrl = json.optString("help_url");
            if (helpUrl != null) {
                settings.setHelpUrl(helpUrl);
            }
            
            String privacyPolicyUrl = json.optString("privacy_url");
            if (privacyPolicyUrl != null) {
                settings.setPrivacyPolicyUrl(privacyPolicyUrl);
            }
            
            String termsOfUsesUrl = json.optString("tos_url");
            if (termsOfUsesUrl != null) {
            	settings.setTermsOfUsesUrl(termsOfUsesUrl);
            }
            
            String accessibleseatingUrl = json.optString("accessible_url");
            if (accessibleseatingUrl != null) {
            	settings.setAccessibleseatingUrl(accessibleseatingUrl);
            }

            String deliveryUrl = json.optString("delivery_url");
            if (deliveryUrl != null) {
            	settings.setDeliveryUrl(deliveryUrl);
            }
            
            
            /* Get time slice config */
            String usesHourlyTimeSlices = json.optString("usesHourlyTimeSlicesForEventList");
            if (usesHourlyTimeSlices != null) {
                // Only the exact text "true" enables hourly slices. A JSON boolean true also works
                // because optString turns it into "true", but "TRUE" or "1" give false.
                settings.setUsesHourlyTimeSlices(usesHourlyTimeSlices.equals("true"));
            }
            
            /* Get Omniture parameters (key may be empty) */
            String omnitureProdKey = json.optString("OmnitureProductionKey");
            // The key is logged even when empty, which the section comment allows.
            logger.debug("omnitureProdKey=" + omnitureProdKey);
            if (omnitureProdKey != null) {
                settings.setOmnitureProductionKey(omnitureProdKey);
            }

            String omnitureDevKey = json.optString("OmnitureDevelopmentKey");
            logger.debug("omnitureDevKey=" + omnitureDevKey);
            if (omnitureDevKey != null) {
                settings.setOmnitureDevelopmentKey(omnitureDevKey);
            }
            
            /* Get bounding boxes URL */
            String boundingBoxesUrl = json.optString("bounding_boxes_url");
            if (boundingBoxesUrl != null) {
                logger.debug("boundingBoxesUrl:" + boundingBoxesUrl);
                settings.setBoundingBoxesUrl(boundingBoxesUrl);
            }
            
            String resetPasswordUrl = json.optString("reset_password_url");
            if (resetPasswordUrl != null) {
                logger.debug("reset_password_url: " + resetPasswordUrl);
                settings.setResetPasswordUrl(resetPasswordUrl);
            }
            
            // The explicit false default covers an absent key or a value that is not boolean-like.
            boolean openAccessibleUrlInBrowser = json.optBoolean("open_accessible_url_in_mobile_browser", false);
            logger.debug("openAccessibleUrlInBrowser: " + openAccessibleUrlInBrowser);
            settings.setOpenAccessibleUrlInBrowser(openAccessibleUrlInBrowser);

            boolean canResetPassword = json.optBoolean("canResetPassword", false);
            logger.debug("canResetPassword: " + canResetPassword);
            settings.enabledResetPassword(canResetPassword);
            
            /* Message polling frequency */
            Integer messagePollingFrequency = json.optInt("message_polling_frequency");
            logger.debug("message_polling_frequency: " + messagePollingFrequency);
            settings.setMessagePollingFrequency(messagePollingFrequency);
            
            Integer awakeTimeIntervalUpdateAll = json.optInt("awakeTimeIntervalUpdateAll");
            logger.debug("awakeTimeIntervalUpdateAll: " + awakeTimeIntervalUpdateAll);
            settings.setAwakeTimeIntervalUpdateAll(awakeTimeIntervalUpdateAll);
            
            // The no-default optBoolean also yields false when the key is absent.
            boolean enableMediaScrape = json.optBoolean("enableMediaScrape");
            logger.debug("enableMediaScrape: " + enableMediaScrape);
            settings.setMediaScrapeEnabled(enableMediaScrape);
            
            int searchResultsMax = json.optInt("serpSize");
            logger.debug("searchResultsMax: " + searchResultsMax);
            // A missing, zero or negative serpSize leaves the constructor's maximum in place. For
            // example, "serpSize": 0 changes nothing, while 25 sets 25.
            if (searchResultsMax > 0) {
            	settings.setSearchResultsMax(searchResultsMax);
            }
            
            /* Get slider distances for search - a list of JSON objects with two elements - sliderValue and meters */
            JSONArray distanceSliderRangesArray =  json.optJSONArray("distanceSliderRanges");
            if (distanceSliderRangesArray != null) {
                logger.debug("distanceSliderRanges: ");
                int length = distanceSliderRangesArray.length();
                // The array is sized to the JSON array, and each value stays at its source index.
                // An entry lacking sliderValue or meters leaves 0 in its slot. For example,
                // [{"sliderValue":"1","meters":"500"},{"meters":"900"}] gives {500, 0}.
                int[] distances = new int[length];
                for (int i = 0; i < length; i++) {                
                    // getJSONObject throws JSONException if an element is not an object, which
                    // aborts the whole parse.
                    JSONObject distanceSliderRangeJSON = distanceSliderRangesArray.getJSONObject(i);
                    String sliderValue = distanceSliderRangeJSON.optString("sliderValue");
                    if (!Utils.isEmpty(sliderValue)) {
                        logger.debug("sliderValue: " + sliderValue);
                        String meters = distanceSliderRangeJSON.optString("meters");
                        if (!Utils.isEmpty(meters)) {
                            logger.debug("meters: " + meters);
                            // A non-numeric meters string throws NumberFormatException, which is
                            // not a JSONException and so passes through this method's catch
                            // unwrapped.
                            distances[i] = Integer.parseInt(meters);
                        }
                    }
                }
                settings.setSearchSliderDistances(distances);
            }
            
            /* Get venue phone number overrides - a list of JSON objects with two elements - regionName (String) and phone number (String) */
            JSONArray venuePhoneNumberOverrideArray =  json.optJSONArray("customerServiceNumberList");
            if (venuePhoneNumberOverrideArray != null) {
                logger.debug("customerServiceNumberList: ");
                int length = venuePhoneNumberOverrideArray.length();
                for (int i = 0; i < length; i++) {                
                    JSONObject venuePhoneJSON = venuePhoneNumberOverrideArray.getJSONObject(i);
                    String regionName = venuePhoneJSON.optString("regionName");
                    if (regionName != null) {
                        logger.debug("regionName: " + regionName);
                        // The region is registered before its phone number is looked up. Because
                        // optString never returns null, every entry registers a region and an
                        // override, with empty strings standing in for missing keys.
                        settings.addCustomerServiceNumber(regionName);
                        
                        String phoneNumber = venuePhoneJSON.optString("phoneNumber");
                        if (phoneNumber != null) {
                            logger.debug("phoneNumber: " + phoneNumber);
                            settings.addRegionsPhoneNumberOverride(regionName,phoneNumber);                            
                        }
                    }
                }
            }
            
            /* Share with parameters */
            String shareParameterFacbook = json.optString("sharewith.facebook");
            if (shareParameterFacbook != null) {
            	settings.setSharewithparameterFacebook(shareParameterFacbook);
            }
            
            String shareParameterTwitter = json.optString("sharewith.twitter");
            if (shareParameterTwitter != null) {
            	settings.setSharewithparameterTwitter(shareParameterTwitter);
            }
            
            String shareParameterEmail = json.optString("sharewith.email");
            if (shareParameterEmail != null) {
            	settings.setSharewithparameterEmail(shareParameterEmail);
            }
            
            /* Presale name */
            String preSaleName = json.optString("liveNationiPhonePresale");
            if (preSaleName != null) {
                settings.setPreSaleName(preSaleName);
            }
            
            /* Presale password */
            String preSalePassword = json.optString("liveNationiPhonePresalePassword");
            if (preSalePassword != null) {
                settings.setPreSalePassword(preSalePassword);
            }
            
            // Defaults to false when absent, so venue numbers are overridden only when the key
            // says so.
            boolean overrideVenuePhoneNumbers = json.optBoolean("overrideVenuePhoneNumber", false);
            settings.setOverrideVenuePhoneNumbers(overrideVenuePhoneNumbers);

            String mobileDeliveryTermsUrl = json.optString("mobile_delivery_terms_url");
            if (mobileDeliveryTermsUrl != null) {
            	settings.setMobileDeliveryTermsUrl(mobileDeliveryTermsUrl);
            }
            
        } 
        catch (JSONException e) {
            e.printStackTrace();
            // The stack trace is printed and only the JSON error text goes into the new exception,
            // prefixed by the class name.
            throw new ParseException(this.getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
        }
        
        return settings;
    }
}
