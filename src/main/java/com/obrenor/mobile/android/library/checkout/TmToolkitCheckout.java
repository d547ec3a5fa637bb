/*
 * Keeps process-wide checkout state in static fields: one instance wrapping the app configuration,
 * a CheckoutDataManager and a cached connectivity flag. init must run first. It installs Android
 * resources into ResourceFetcher and, only when a connection is reported, builds the data manager
 * and a web service factory from string resources. Many helpers reach the Context through
 * getAppContext, which is null before init and after destroy, so getAlarmManager, isDebugEnabled
 * and similar calls throw then. The remaining helpers format phone numbers, pick venue phone
 * numbers from TmCheckoutPreferences, purge old files, read streams and look up resources by name.
 */
package com.obrenor.mobile.android.library.checkout;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.widget.TextView;

import com.obrenor.app.ResourceFetcher;
import com.obrenor.app.Utils;
import com.obrenor.app.WebServiceFactory;
import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Venue;
import com.obrenor.app.model.category.Category;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.tmcheckout.resource.AndroidResources;
import com.obrenor.mobile.android.library.tmcheckout.system.ConnectivityReceiver;
import com.obrenor.tap.services.TAPWebServiceFactoryImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Global TM Toolkit Initializer. Also contains helper methods.
 */
public class TmToolkitCheckout {
    private static Logger logger = LoggerFactory.getLogger(TmToolkitCheckout.class);
    private TmAbstractAppConfiguration app;
    /**
     * Stays null until init runs while connected; isInit reports false while it is null.
     */
    private static CheckoutDataManager dataManager;

    private static TmToolkitCheckout instance;

    /**
     * Cached connectivity, where null means not yet checked. isConnected(Context) fills it on
     * first use and setConnected overwrites it. Nothing resets it to null, including destroy, so a
     * value cached before destroy is reused by the next init.
     */
    private static Boolean connected = null;

    private float scale = -1;

    private TmToolkitCheckout(TmAbstractAppConfiguration app) {
            this.app = app;
    }

    /**
     * Replaces any previous instance without calling cleanup. When no connection is reported,
     * dataManager keeps its current value, which is null on first init or after destroy.
     */
    public static void init(TmAbstractAppConfiguration app) {
            logger.debug("init(), app=" + app);
            // The instance must be assigned before isConnected and getAppVersionName below,
            // because both reach the Context through instance.app.
            instance = new TmToolkitCheckout(app);

            // init resources class
            ResourceFetcher.setResources(new AndroidResources());

            TmCheckoutPreferences prefs = TmCheckoutPreferences.getInstance();
            logger.debug("toolkit prefs=" + prefs);

            // This first check may cache the connectivity result in connected, and later checks in
            // this method reuse it.
            if (isConnected()) {
                    dataManager = new CheckoutDataManager(true);

                    // getAppVersionName() here resolves the Context through the instance assigned
                    // above.
                    WebServiceFactory wsFactory = new TAPWebServiceFactoryImpl("", app.getAppContext().getString(R.string.tm_ias_region_id), getAppVersionName(), app.getS3ConfigParams());
                    String certPrefix = app.getAppContext().getString(R.string.tm_tap_cert_prefix);
                    String prodPass = app.getAppContext().getString(R.string.tm_tap_cert_prod_pass);
                    String prodHost = app.getAppContext().getString(R.string.tm_tap_prod_host);
                    String qaPass = app.getAppContext().getString(R.string.tm_tap_cert_qa_pass);
                    String qaHost = app.getAppContext().getString(R.string.tm_tap_qa_host);
                    String authHostProd = app.getAppContext().getString(R.string.tm_tap_auth_prod_host);
                    String authHostQA = app.getAppContext().getString(R.string.tm_tap_auth_qa_host);

                    // Both the production and QA host and certificate settings are handed over,
                    // together with the member taken from the preferences.
                    wsFactory.initTap(prefs.getMember(), certPrefix, prodPass, prodHost,
                                    qaPass, qaHost, authHostProd, authHostQA);
                    dataManager.setLanguage(app.getAppContext().getString(R.string.tm_language_code));
                    dataManager.setWsFactory(wsFactory);
                    dataManager.setAvailableCountryList(app.getAvailableCountry());
                    // Returns the value cached at the earlier check unless setConnected ran in
                    // between.
                    dataManager.setConnected(isConnected());
                    logger.debug("network connection status=" + (isConnected() ? "CONNECTED" : "NOT CONNECTED"));
            }
    }

    /**
     * True only after an init that found a connection and before destroy clears the fields.
     */
    public static boolean isInit() {
            return instance != null && instance.app != null && dataManager != null;
    }

    public static TmToolkitCheckout getInstance() {
            return instance;
    }

    /**
     * Shuts down the manager and destroys the app configuration but keeps both references. destroy
     * calls this and then also drops them.
     */
    public static void cleanup() {
        if (dataManager!=null){
            dataManager.shutDown();
        }
        if(instance!=null&& instance.app!=null){
            instance.app.destroy();
        }
    }

    public static void destroy() {
            logger.debug("destroy() setting instance to null");
            cleanup();
            instance = null;
            dataManager = null;
    }

   
    /**
     * Null-safe, unlike getTmApp, which dereferences the instance directly and throws when init
     * has not run.
     */
    public static Context getAppContext() {
            return instance != null && instance.app != null ? getTmApp().getAppContext() : null;
    }

    public static TmAbstractAppConfiguration getTmApp() {
            return getInstance().app;
    }

    public static void applyHelveticaTypeface(TextView tv, boolean b) {
    }

    public static Object getSystemService(String title) {
            logger.debug("getSystemService(), instance=" + getInstance() + ", ctx=" + getAppContext());
            return getSystemService(title, getAppContext());
    }

    /**
     * usedContext must be non-null. The one-argument overload passes getAppContext(), which is
     * null before init.
     */
    public static Object getSystemService(String title, Context usedContext) {
            logger.debug("getSystemService(service=" + title + ", ctx=" + usedContext + ")");
            return usedContext.getSystemService(title);
    }

    public static AlarmManager getAlarmManager() {
            logger.debug("getAlarmManager(), instance=" + getInstance() + ", ctx=" + getAppContext());
            return (AlarmManager) getAppContext().getSystemService(Context.ALARM_SERVICE);
    }

    public static void call(Activity activity,String phoneNum) {
    }

    /**
     * Builds a tel: URI from the raw number and starts it as an ACTION_VIEW intent. The number is
     * neither formatted nor checked here.
     */
    public static void dial(Activity activity, String phoneNum) {
            logger.debug("about to dial " + phoneNum);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                            + phoneNum)));
    }

    /**
     * Chooses a layout by length. "2125551234" gives "(212) 555-1234", and "12125551234" drops the
     * leading 1 to give the same. "441234567890" gives "+441 234 567890". Any other length, or an
     * exception while building, returns the input unchanged; empty input returns "".
     */
    public static String formatPhoneNumber(String phoneNumber) {
            String formatPhoneNum = phoneNumber;

        if (Utils.isEmpty(phoneNumber)) {
            formatPhoneNum = "";
        } else {
            try {
                try {
                    StringBuilder strBuld = new StringBuilder();
                    if (phoneNumber.length() == 10) {
                        strBuld.append("(");
                        strBuld.append(phoneNumber.substring(0, 3));
                        strBuld.append(") ");
                        strBuld.append(phoneNumber.substring(3, 6));
                        strBuld.append("-");
                        strBuld.append(phoneNumber.substring(6));
                        formatPhoneNum = strBuld.toString();
                    } else if (phoneNumber.length() == 11
                                    && phoneNumber.charAt(0) == '1') {
                        strBuld.append("(");
                        strBuld.append(phoneNumber.substring(1, 4));
                        strBuld.append(") ");
                        strBuld.append(phoneNumber.substring(4, 7));
                        strBuld.append("-");
                        strBuld.append(phoneNumber.substring(7));
                        formatPhoneNum = strBuld.toString();
                    } else if (phoneNumber.length() == 12
                                    || phoneNumber.length() == 13) {
                        strBuld.append("+");
                        // A leading 0 is dropped, so only two characters follow the plus sign:
                        // "0441234567890" becomes "+44 123 4567890".
                        if(phoneNumber.startsWith("0"))strBuld.append(phoneNumber.substring(1, 3));
                        else strBuld.append(phoneNumber.substring(0, 3));
                        strBuld.append(' ');
                        strBuld.append(phoneNumber.substring(3, 6));
                        strBuld.append(' ');
                        strBuld.append(phoneNumber.substring(6));
                        formatPhoneNum = strBuld.toString();
                    }
                } catch (Exception e) {
                    logger.debug("formatPhoneNumber encountered exception:"
                                    + e.getMessage());
                }
            } catch (Throwable t) {
            }
        }

            return formatPhoneNum;
    }

    /**
     * Instance method, unlike the rest; reads a boolean resource through getAppContext, so it
     * needs init to have run.
     */
    public boolean isDebugEnabled() {
            return getAppContext().getResources().getBoolean(R.bool.tm_debug_mode);
    }

    public static CheckoutDataManager getDataManager() {
            return dataManager;
    }

    public static String getDeviceName() {
            return Build.DEVICE;
    }

    public static String getSDKVersion() {
            return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Returns -1 when the package manager cannot find this package.
     */
    public static int getAppVersionCode() {
            int appVersion = -1;
            try {
                    appVersion = getAppContext().getPackageManager()
                                    .getPackageInfo(getAppContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    logger.debug("getAppVersionCode() exception:" + nameNotFoundException);
            }

            return appVersion;
    }

    public static String getAppVersionName() {
            return getAppVersionName(getAppContext());
    }

    public static String getAppVersionName(Context ctx) {
            // This fallback text is returned when the package lookup fails.
            String appVersion = "Unknown version name";
            try {
                    appVersion = ctx.getPackageManager()
                                    .getPackageInfo(ctx.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    logger.debug("getAppVersionName() exception:" + nameNotFoundException);
            }
            return appVersion;
    }

    public static boolean isConnected(Context ctx) {
            // Queries ConnectivityReceiver only while the cache is empty; afterwards ctx is
            // ignored.
            return (connected != null) ? connected : (connected = ConnectivityReceiver.isConnected(ctx));
    }

    /**
     * The logging has no effect on the result, which comes from the cached path in
     * isConnected(Context).
     */
    public static boolean isConnected() {
            logger.debug("isConnected() instance=" + instance);
            logger.debug("isConnected() dataManager=" + dataManager);
            if (dataManager != null) {
                    logger.debug("isConnected() dataManager.isConnected()=" + dataManager.isConnected());
            }
            if (instance != null) {
                    logger.debug("isConnected() instance.ctx=" + getAppContext());
            }
            return isConnected(getAppContext());
    }

    /**
     * Also pushes the value into the data manager, so its flag and the cache agree.
     */
    public static void setConnected(boolean isConnected) {
            connected = isConnected;
            if (dataManager != null) {
                    dataManager.setConnected(connected);
            }
    }

    /**
     * getMemoryClass reports the per-application heap limit in megabytes, not the free memory.
     */
    public static void logMemoryAvailable() {
            if (getAppContext() != null
                            && ((ActivityManager) getAppContext()
                                            .getSystemService(Context.ACTIVITY_SERVICE)) != null) {
                    ActivityManager mgr = (ActivityManager) getAppContext()
                                    .getSystemService(Context.ACTIVITY_SERVICE);
                    int mb = mgr.getMemoryClass();
                    logger.debug("Memory available="
                                    + mb + "MB");
            }

    }

    /**
     * Deletes only direct entries of dirWay whose last modification is older than daysBack days. A
     * subdirectory is removed only if File.delete succeeds on it, which needs it to be empty.
     * Expects dirWay to be a directory, since listFiles returns null for a plain file.
     */
    public static void deleteFilesOlderThanNdays(int daysBack,
                    File dirWay) {
            if (dirWay != null && dirWay.exists()) {
                    File[] listFiles = dirWay.listFiles();
                    // The 24L literal makes the product long, so large day counts do not overflow
                    // int. For example, 7 days gives 604,800,000 ms.
                    long purgeTime = System.currentTimeMillis()
                                    - (daysBack * 24L * 60 * 60 * 1000);
                    for (File listFile : listFiles) {
                            if (listFile.lastModified() < purgeTime) {
                                    logger.debug("Trying to delete file: "
                                                    + listFile + " with lastModified="
                                                    + listFile.lastModified());
                                    if (!listFile.delete()) {
                                            logger.debug("Unable to delete file: " + listFile);
                                    } else {
                                            logger.debug("Deleted file " + listFile
                                                            + " successfully");
                                    }
                            }
                    }
            } else {
                    logger.debug("Files were not deleted, directory "
                                    + dirWay + " does'nt exist!");
            }
    }

    /**
     * Copies the stream one byte at a time until read returns -1. The caller keeps ownership of
     * is, which is not closed here.
     */
    public static byte[] getBytesFromInputStream(InputStream is)
                    throws IOException {
            int nextByte = 0;
            ByteArrayOutputStream bos = null;
            try {
                    bos = new ByteArrayOutputStream();
                    for (;;) {
                            // -1 is used to indicate the end of the
                            // stream
                            nextByte = is.read();
                            if (nextByte == -1) {
                                    break;
                            } else {
                                    bos.write(nextByte);
                            }
                    }
                    bos.flush();
                    return bos.toByteArray();
            } finally {
                    if (bos != null)
                            bos.close();
            }
    }

    /**
     * Returns null when the event is null or has no partner phone. Otherwise the single venue
     * override number wins over the event's own partner phone.
     */
    public static String getEventClickToCallNumber(Event event) {
        String phoneNum = null;
        if (event != null && !Utils.isEmpty(event.getPartnerPhone())) {
            phoneNum = getSingleVenuePhoneNumber();
            if (Utils.isEmpty(phoneNum)) {
                phoneNum = event.getPartnerPhone();
            }
        }
        return phoneNum;
    }

        /**
         * True when more than one default venue region is configured.
         */
        public static boolean hasMultipleVenueNumbers() {
            return !Utils.isEmpty(TmCheckoutPreferences.getInstance().getVenueDefaultPhoneNumberOverride()) && TmCheckoutPreferences.getInstance().getVenueDefaultPhoneNumberOverride().size() > 1;
        }

       /**
        * Priority is the single venue override, then the venue's own phone, then "". A null venue
        * skips both and gives "".
        */
       public static String getVenuePhoneToDisplay(Venue venue) {
         if (venue != null) {
            String singleVenueNumber = getSingleVenuePhoneNumber();
            if (!Utils.isEmpty(singleVenueNumber)) {
                    return singleVenueNumber;
            } else if (!Utils.isEmpty(venue.getPhone())) {
                    return venue.getPhone();
            }
         }
         return "";
      }

   /**
    * Pairs each default venue region with its override number on two lines. For example, region
    * "East" mapped to "2125551234" gives "East\n(212) 555-1234".
    */
   public static String[] getVenueDefaultPhoneNumberOverride() {
      HashMap<String, String> temp = TmCheckoutPreferences.getInstance().getRegionsPhoneNumberOverride();
      List<String> venueRegions = TmCheckoutPreferences.getInstance().getVenueDefaultPhoneNumberOverride();
      
      List<String> phoneList = new ArrayList<String>();
      for(String key:venueRegions) {
         StringBuilder sb = new StringBuilder();
         sb.append(key).append("\n").append(TmToolkitCheckout.formatPhoneNumber(temp.get(key)));
         phoneList.add(sb.toString());
      }
      return !Utils.isEmpty(phoneList) ? phoneList.toArray(new String[0]) : venueRegions.toArray(new String[0]);
   }

   /**
    * The music id comes from an integer resource, so getAppContext must be non-null. A category
    * matches when it is that category or its direct child; deeper descendants are not checked.
    */
   public static boolean containsMusicCategory(List<Category> categoryList) {
      int musicCatId;
      musicCatId = getAppContext().getResources().getInteger(R.integer.tm_category_parent_id_music);

      if (!Utils.isEmpty(categoryList)) {
         for (Category category : categoryList) {
            if (category.getId() == musicCatId || category.getParentId() == musicCatId) {
               return true;
            }
         }
      }
      return false;
   }
   
   /**
    * Time.weekDay counts from 0 for Sunday. Out-of-range values fall to the default "Mon", and the
    * abbreviations are fixed English strings.
    */
   public static String getWeekOfTheDay(Time eventTime) {
      String weekDay = "Mon";

      switch (eventTime.weekDay) {
      case (0):
               weekDay = "Sun";
               break;
      case (1):
               weekDay = "Mon";
               break;
      case (2):
               weekDay = "Tue";
               break;
      case (3):
               weekDay = "Wed";
               break;
      case (4):
               weekDay = "Thu";
               break;
      case (5):
               weekDay = "Fri";
               break;
      case (6):
               weekDay = "Sat";
               break;
      default:
               weekDay = "Mon";
               break;
      }
      return weekDay;
   }
   /**
    * Returns null when no string resource of that name exists in the context's package.
    */
   public static String getStringResourceFromName(String stringName, Context context) {
           int isContainId = getIdResourceFromName(stringName, context, "string");
           if (isContainId < 0) {
                   return null;
           } else {
                   return context.getResources().getString(isContainId);
           }
   }

   /**
    * Spaces become underscores before lookup, so "order total" is looked up as "order_total".
    * getIdentifier returns 0 when nothing matches, and this is turned into -1 for the caller's
    * check.
    */
   private static int getIdResourceFromName(String stringName, Context context, String defType) {
           stringName = stringName.replace(' ', '_');
           int resourceID = context.getResources().getIdentifier(stringName, defType, context.getPackageName());
           if (resourceID == 0) {
                   resourceID = -1;
           }
           return resourceID;
   }
   /**
    * Returns the override phone number of the first default venue region, or an empty
    * string if there are no default venue region overrides.
    */
   public static String getSingleVenuePhoneNumber() {
      // Uses only the first default venue region. HashMap.get yields null when that region has no
      // override entry, so callers can receive null as well as "".
      TmCheckoutPreferences pref = TmCheckoutPreferences.getInstance();
      return !Utils.isEmpty(pref.getVenueDefaultPhoneNumberOverride()) ? pref.getRegionsPhoneNumberOverride().get(pref.getVenueDefaultPhoneNumberOverride().get(0)) : "";
   }
}
