package com.obrenor.app;

import android.util.Base64;

import com.obrenor.app.checkout.CheckoutDataManager;
import com.obrenor.app.model.CreditCard;
import com.obrenor.app.model.PaymentCard;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.TAPCertificate;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * Static helpers shared by the app. The date formatters are created on first use and then cached
 * in static fields, so every caller shares one instance.
 */
public class Utils 
{
	private static Logger logger = LoggerFactory.getLogger(Utils.class);
	
	private static SimpleDateFormat eventDateDisplayFormatter;
	
	private static DateFormat amPmTimeFormatter;
	
	private static DateFormat timeOnlyFormatter;
	
	private static DateFormat fileTimestampFormatter;
	
	private static DateFormat GMTISO8601dateFormatter;
	
	private static DateFormat ISO8601dateFormatter;
	
	private static DateFormat longDateTimeFormatter;
	
	private static SimpleDateFormat monthYearDayDateFormatter;
	
	private static DateFormat eventDateOnlyDisplayFormatter;
	
	private static DateFormat dayMonthYearDateFormatter;
	
	public final static String DATE_FORMAT_MONTH_YEAR = "%b %G";
	
	public final static String DATE_FORMAT_DAY_MONTH_YEAR = "%A, %b %d, %G";
	
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
	
	private static final String PHONE_PATTERN = "(\\(\\d{3}\\)|\\d{3})\\s?\\d{3}[- ]\\d{4}";
	
	private static final String CREDIT_CARD_NUMBER_PATTERN = "\\d{16}";
	
	private static DateFormat longGMTDateTimeFormatter;
	
	private static DateFormat fullDayMonthYearDateFormatter;
	
	private static DateFormat yearMonthDayDateFormatter;
	
	private static DateFormat monthYearDateFormatter;
	
	
	private static Locale locale;
	
	
	
	public static boolean isEmpty(String stringValue)
	{
		// Whitespace-only strings count as empty, so "  " returns true.
		return stringValue == null || stringValue.trim().length() == 0;
	}
	
	public static boolean isEmpty(Map map)
	{
		return map == null || map.size() == 0;
	}
	
	public static boolean isEmpty(Object[] obj)
	{
		return obj == null || obj.length == 0;
	}
	
	public static boolean isEmpty(Collection<?> data)
	{
		return data == null || data.size() == 0;
	}
	
	public static int getSize(Collection data)
	{
		return data == null ? 0 : data.size();
	}
	
	public static boolean isSame(Object object1, Object object2)
	{
		// Null-safe equality: two nulls match, and one null never matches a non-null.
		return object1 == null ? object2 == null : object1.equals(object2);
	}
	
	/**
	 * A String to include in the HTTP header params
	 */
	public static String createBASICAuthCredentials(String username, String password)
	{
		// Produces "Basic " followed by Base64 of "user:pass", on one line as an HTTP header value
		// requires.
		return "Basic " + encodeB64(username + ":" + password); 
	}
	
	public static String encodeB64(String data)
	{
		String encoded = null;
		try 
		{
			// Characters outside US-ASCII are replaced during encoding, so they do not survive the
			// round trip.
			encoded = encodeB64(data.getBytes("US-ASCII"));
			
			
		}
		catch (UnsupportedEncodingException uee) 
		{
			logger.error(".encodeB64() ", uee.getMessage());
			uee.printStackTrace();
		}
		return encoded;
	}
	
	@SuppressWarnings("restriction")
	public static String encodeB64(byte[] data)
	{
		String encoded;
		
		// On Android the platform Base64 is used; NO_WRAP keeps the output free of line breaks.
		// Elsewhere the JAXB converter is used, which also emits a single line.
		if(DataManager.IS_RUNNING_ON_ANDROID || CheckoutDataManager.IS_RUNNING_ON_ANDROID)
		{
			encoded = Base64.encodeToString(data, Base64.NO_WRAP);
		}
		else
		{
			encoded = DatatypeConverter.printBase64Binary(data);
		}
		
		return encoded;
	}
	

	/**
	 * Rebuilds the certificate text as PEM, then RSA-encrypts the data with its public key and
	 * returns the ciphertext as Base64. A null tapCert fails on getValue().
	 */
	public static String getEncryptedCreditCardData(TAPCertificate tapCert, String data) throws CertificateException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		logger.debug("tapCert=" + (tapCert != null ? tapCert.toString() : tapCert));
		
		String cert = tapCert.getValue();
		
		//Strip out the header and footer
		cert = cert.replaceAll("-----.*-----", "");
		//Strip out whitespace
		cert = cert.replaceAll("[\\p{Space}]", "");
		//Put newlines back after every 64 characters
		cert = cert.replaceAll("(.{64})", "$1\n");
		//Put the header and footer back
		cert = "-----BEGIN CERTIFICATE-----" + "\n" +
				cert + "\n" + 
				"-----END CERTIFICATE-----";
		// The 16-character prefix becomes part of the plaintext, so a decrypter sees it ahead of
		// the actual data.
		String fillData = "abcdefghijklmnop";
		data = fillData + data;
		
		String base64CipherText; 
		
		//Use the Java API to generate an X509 certificate from the input cert
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert.getBytes()));
		//Encrypt with the certificate's public key
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, x509);
		// PKCS#1 v1.5 padding limits the plaintext to the key size minus 11 bytes. With a 2048-bit
		// key that is 245 bytes, so the data plus the 16-character prefix must fit. Longer input
		// throws IllegalBlockSizeException. getBytes() uses the platform default charset.
		byte[] cipherText = cipher.doFinal(data.getBytes());
		// Only the DataManager flag is checked here to choose the Android encoder.
		if(DataManager.IS_RUNNING_ON_ANDROID)
		{
			base64CipherText = Base64.encodeToString(cipherText, Base64.NO_WRAP);
		}
		else
		{
			base64CipherText = DatatypeConverter.printBase64Binary(cipherText);
		}
		

		logger.debug("getEncryptedCreditCardData, encrypted=" + base64CipherText);
		return base64CipherText;
	}
	
	public static String getMD5Hash(String text) throws NoSuchAlgorithmException
	{
		MessageDigest m=MessageDigest.getInstance("MD5");
		m.update(text.getBytes());
		byte[] digest=m.digest();
		// Signum 1 keeps the digest positive even when its first byte has the high bit set.
		BigInteger bigInt=new BigInteger(1,digest);
		// Zero-padding to 32 characters keeps leading zero bytes. A digest starting 0x00 would
		// otherwise print as only 30 hex digits.
		String hashtext=String.format("%032x", bigInt);
		return hashtext;
	}
	
	/**
	   * Create a byte array of the RFC 2104-style HMAC for the input 
	   * data string using the specified key.  Input strings are
	   * converted to bytes using UTF-8.  HmacSHA1 is used.
	   * 
	   * @param data Input data string
	   * @param key Signing key
	   * @return RFC 2104-style HMAC for the input data and key in byte array format
	   * @throws SignatureException when a problem occurs with the HMAC generation
	   */
	  public static byte[] calculateRFC2104HMAC(String data, String key) 
	      throws SignatureException
	  {
		  logger.debug("data=" + data);
		  
	      byte[] rawHmac;
	      try 
	      {
	        // Any failure here, including a null key or data, is rethrown as SignatureException
	        // carrying only the original message.
	        byte[] keybytes = key.getBytes("UTF-8");
	        byte[] databytes = data.getBytes("UTF-8");
	        // Create an HMAC signing key from the raw key bytes
	        SecretKeySpec signingKey = new SecretKeySpec(keybytes, "HmacSHA1");
	        // Get an HMAC instance and initialise it with the signing key
	        Mac mac = Mac.getInstance("HmacSHA1");
	        mac.init(signingKey);
	        // Compute the HMAC on input data bytes
	        rawHmac = mac.doFinal(databytes);
	        
	        logger.debug("rawHmac=" + new String(rawHmac));
	        
	      } 
	      catch (Exception e) 
	      {
	        throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
	      }
	      return rawHmac;
	  }
	   
	  /**
	   * Converts a byte array to a readable Base16 HEX string, grouped
	   * in blocks of 8 characters separated by spaces.
	   * @param raw Byte array to be converted. 
	   * @return HEX string that represents the same bytes in Base16
	   */
	  public static String toHexString(byte[] raw) 
	  {
	    StringBuilder sb = new StringBuilder();
	    
	    for (byte b : raw) 
	    {
	      // A negative byte is sign-extended, for example 0x80 gives "ffffff80", so the last two
	      // characters are kept below.
	      String hb = Integer.toHexString(b);
	      
	      if (hb.length() == 1) {
	        hb = "0" + hb;
	      }
	      
	      if (hb.length() > 2){
	        hb = hb.substring(hb.length() - 2);
	      }
	      
	      sb.append(hb);
	    }
	    
	    String enc = sb.toString();
	    
	    sb = new StringBuilder();
	    
	    int charcount = 8;
	    // Output is emitted in 8-character groups. A 20-byte HMAC gives 40 hex characters, which
	    // is five groups.
	    for (int i = 0; i <= enc.length()-charcount; i += charcount){
	      sb.append(enc.substring(i, i+charcount));
	      sb.append(" ");
	    }
	    
	    String result = sb.toString().trim();
	    
	    String rawString = new String(raw);
	    logger.debug("toHexString(" + rawString + ") = " + result);
	    
	    return result;
	  }
	  
	  public static boolean isValidEmailAddress(String email)
	  {
		  // matches() requires the whole string to fit the pattern. A null address throws
		  // NullPointerException.
		  Pattern pattern = Pattern.compile(EMAIL_PATTERN); 
		  Matcher matcher = pattern.matcher(email);
		  return matcher.matches();
	  }
	  
	  public static boolean isValidPhoneNumber(String phone)
	  {
		  // Accepts "(555) 123-4567", "555 123 4567" and "555123-4567". A separator is required
		  // before the last four digits, so "5551234567" fails.
		  Pattern pattern = Pattern.compile(PHONE_PATTERN); 
		  Matcher matcher = pattern.matcher(phone);
		  return matcher.matches();
	  }
	  
	  public static boolean isValidCreditCardNumber(String cardNumber)
	  {
		  // Exactly 16 digits with no spaces or dashes. 15- and 19-digit numbers fail.
		  Pattern pattern = Pattern.compile(CREDIT_CARD_NUMBER_PATTERN); 
		  Matcher matcher = pattern.matcher(cardNumber);
		  return matcher.matches();
	  }
	  
	  public static boolean isValidLatLon(double latitude, double longitude)
	  {
		  // Bounds are inclusive. NaN fails every comparison and is rejected.
		  return ((latitude >= -90.0) && (latitude <= 90.0)
				  && ((longitude >= -180.0) && (longitude <= 180.0)));
	  }
	  
	  public static Locale getLocale()
	  {
		  // Resolved once and then cached. Any exception from the resource lookup falls back to
		  // the device default locale.
		  if(locale == null)
		  {
			  try 
			  {
				  locale = new Locale(ResourceFetcher.getLocaleLanguage(), ResourceFetcher.getLocaleCountry());
			  }
			  catch (Exception e) 
			  {
				  logger.error("Unable to create locale using resource language and country, resorting to default locale");
				  locale = Locale.getDefault();
			  }  
		  }
		  
		  return locale;
	  }
	  
	  public static Date addDays(Date date, int days)
	  {
		  // A null date means midnight today. Calendar handles rollover, so Jan 31 plus 1 gives
		  // Feb 1, and negative days go backwards.
		  if(date == null)
			  date = Utils.getStartOfToday();
		  
		  Calendar cal = Calendar.getInstance(); 
		  cal.setTime(date); 
		  cal.add(Calendar.DATE, days);
		  return cal.getTime();
	  }
	  
	  public static boolean isFutureDate(int month, int year)
	  {
		  // Month must be 1 to 12 or this throws. Day and time of day are taken from the current
		  // moment.
		  if(month < 1 || month > 12)
		  {
			  throw new IllegalArgumentException(month + " is not a valid value for month.");
		  }
		  Calendar now = Calendar.getInstance();
		  Calendar dateToCompare = Calendar.getInstance();
		  dateToCompare.set(Calendar.MONTH, month);
		  dateToCompare.set(Calendar.YEAR, year);
		  return dateToCompare.after(now);
	  }
	  
	  public static DateFormat getGMTISO8601DateFormatter()
	  {
	  	if(GMTISO8601dateFormatter == null)
	  	{
	  		GMTISO8601dateFormatter = new SimpleDateFormat(ResourceFetcher.getISO8601DateTimeFormat());
	  		// Despite the name, the zone comes from the configured data storage time zone.
	  		GMTISO8601dateFormatter.setTimeZone(TimeZone.getTimeZone(ResourceFetcher.getDataStorageTimeZone()));
	  	}
	  	
	  	return GMTISO8601dateFormatter;
	  }
	  
	  public static DateFormat getISO8601DateFormatter()
	  {
	  	if(ISO8601dateFormatter == null)
	  	{
	  		ISO8601dateFormatter = new SimpleDateFormat(ResourceFetcher.getISO8601DateTimeFormat());
	  	}
	  	
	  	return ISO8601dateFormatter;
	  }
	  
	  public static DateFormat getAMPMTimeFormatter()
	  {
	  	if(amPmTimeFormatter == null)
	  	{
	  		amPmTimeFormatter = new SimpleDateFormat(ResourceFetcher.getAmPmTimeFormat());
	  	}
	  	
	  	return amPmTimeFormatter;
	  }
	  
	  public static DateFormat getGMTLongDateTimeFormatter()
	  {
		  if(longGMTDateTimeFormatter == null)
		  {
			  longGMTDateTimeFormatter = new SimpleDateFormat(ResourceFetcher.getLongDayMonthDateYearFormat(), Utils.getLocale());
			  // Uses the app locale, so month and day names follow the resource language.
			  longGMTDateTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		  }
		  
		  return longGMTDateTimeFormatter;
	  }
	  
	  public static DateFormat getEventDateDisplayFormatter()
	  {
	  	if(eventDateDisplayFormatter == null)
	  	{
	  		eventDateDisplayFormatter = new SimpleDateFormat(ResourceFetcher.getEventDayDisplayDateFormat() + " " + ResourceFetcher.getEventDateDisplayDateFormat() + " " + ResourceFetcher.getAmPmTimeFormat());
	  	}
	  	
	  	return eventDateDisplayFormatter;
	  }
	  
	  public static DateFormat getEventDateOnlyDisplayFormatter()
	  {
		  if(eventDateOnlyDisplayFormatter == null)
		  {
			  eventDateOnlyDisplayFormatter = new SimpleDateFormat(ResourceFetcher.getEventDayDisplayDateFormat() + " " + ResourceFetcher.getEventDateDisplayDateFormat());
		  }
		  
		  return eventDateOnlyDisplayFormatter;
	  }

	  public static DateFormat getDayMonthYearDateFormatter()
	  {
		  if(dayMonthYearDateFormatter == null)
		  {
			  dayMonthYearDateFormatter = new SimpleDateFormat(ResourceFetcher.getShortDayMonthDateYearFormat());
		  }
		  
		  return dayMonthYearDateFormatter;
	  }
	  
	  public static DateFormat getFullDayMonthYearDateFormatter()
	  {
		  if(fullDayMonthYearDateFormatter == null)
		  {
			  fullDayMonthYearDateFormatter = new SimpleDateFormat(ResourceFetcher.getFullDayMonthDateYearFormat());
		  }
		  
		  return fullDayMonthYearDateFormatter;
	  }
	  
	  public static DateFormat getYearMonthDayDateFormatter()
	  {
		  if(yearMonthDayDateFormatter == null)
		  {
			  yearMonthDayDateFormatter = new SimpleDateFormat(ResourceFetcher.getYearMonthDateFormat());
		  }
		  
		  return yearMonthDayDateFormatter;
	  }
	  
	  public static DateFormat getMonthYearDateFormatter()
	  {
		  if(monthYearDateFormatter == null)
		  {
			  monthYearDateFormatter = new SimpleDateFormat(ResourceFetcher.getMonthYearFormat());
		  }
		  
		  return monthYearDateFormatter;
	  }
	  
	  public static DateFormat getShortMonthDayFormatter()
	  {
		  if(monthYearDateFormatter == null)
		  {
			  monthYearDateFormatter = new SimpleDateFormat(ResourceFetcher.getShortMonthDayFormat());
		  }
		  
		  return monthYearDateFormatter;
	  }
	  
	  public static DateFormat getMonthDayYearDateFormatter()
	  {
		  if(monthYearDayDateFormatter == null)
		  {
			  monthYearDayDateFormatter = new SimpleDateFormat(ResourceFetcher.getDefaultMonthDayYearFormat());
			  // Logs the pattern only when the formatter is first created.
			  logger.debug("defaultMonthDayYearFormat = " + monthYearDayDateFormatter.toLocalizedPattern());
		  }
		  
		  return monthYearDayDateFormatter;
	  }
	  
	  public static DateFormat getTimeOnlyFormatter()
	  {
		  if(timeOnlyFormatter == null)
		  {
			  timeOnlyFormatter = new SimpleDateFormat(ResourceFetcher.getTimeOnlyFormat());
		  }
		  
		  return timeOnlyFormatter;
	  }
	  
	  public static DateFormat getFileTimestampFormatter()
	  {
		  if(fileTimestampFormatter == null)
		  {
			  fileTimestampFormatter = new SimpleDateFormat(ResourceFetcher.getFileTimestampFormat());
		  }
		  
		  return fileTimestampFormatter;
	  }
	  
	  /**
	   * This method checks to confirm if the fields
	   * passed in are both really the same date, with 
	   * the exception of null - if at least one date
	   * is null, then it returns false.
	   */
	  public static boolean datesMatch(Date date1, Date date2)
	  {
		  // Unlike stringsMatch, two nulls do not match here. compareTo compares exact
		  // milliseconds, so the same day at different times is not a match.
		  boolean result = true;
		  if(date1 == null || date2 == null)
		  {
			  result = false;
		  }
		  else if(date1.compareTo(date2) != 0)
		  {
			  result = false;
		  }
		  
		  return result;
	  }
	  
	  /**
	   * This method confirms if the strings are the same,
	   * catching potential exceptions if either string is null.
	   * The method returns false if one of the strings is null and
	   * the other isn't.
	   */
	  public static boolean stringsMatch(String string1, String string2)
	  {
		  boolean result = true;
		  // Two nulls match. Exactly one null does not.
		  if(string1 == null && string2 != null || string1 != null && string2 == null)
			  result =  false;
		  else if(string1 == null && string2 == null)
			  result = true;
		  else
		  {
			  result = string1.equals(string2);
		  }
		  
		  return result;
	  }
	  
	  /**
	   * This method will search through the phoneInfo string
	   * and will try to extract a phone number from the contents.<BR> 
	   * A valid phone number has 7, 10 or 11 digits. It will accumulate
	   * all digits in the input string and keep going until it encounters
	   * a new line, something that is neither a digit nor a valid separator
	   * (such as a letter), or 3 or more separators in a row. At this 
	   * time, it will check the phone number string it created 
	   * to see if it has 7, 10 or 11 digits and if so, return it;
	   * otherwise, it resets the collected digits and continues the search.
	   *   
	   * Valid separators are ' ', '.', ',', '-', '(' and ')'.
	   * 
	   * At the end of the string it checks the collected digits once more.
	   * If no phone number is found, the routine will return null.
	   * 
	   * @param phoneInfo
	   * @return a string representing the digits, or null
	   */
	  public static String extractPhoneNumber(String phoneInfo)
	  {
		  // Returns only the digits of the first run of 7, 10 or 11 digits. "Call (555) 123-4567
		  // now" yields "5551234567" when the 'n' ends the run.
		  String result = null;
		  boolean done = false;
		  int garbageCount; //number of separators in a row; 3 or more ends the current number
		  if(!isEmpty(phoneInfo))
		  {
			  char[] charArray = phoneInfo.toCharArray();
			  StringBuilder phoneNumber = new StringBuilder();
			  Character[] validSeparatorArray = {' ', '.',',','-',')', '('};
			  List<Character> validSeparators = Arrays.asList(validSeparatorArray);
			  garbageCount = 0;
			  for(char c: charArray)
			  {
				  if(Character.isDigit(c))
				  {
					  garbageCount = 0;
					  //it's a digit. add it to the phone number
					  phoneNumber.append(c);
				  }
				  else if(c == '\n')
				  {
					  //new line encountered, either we have a phone number or not, so do that and skip further processing for this char
					  garbageCount = 0;
					  if(isPhoneNumberFormatOK(phoneNumber.toString()))
					  {
						  //we have a phone number 7, 10 or 11 digits - return them and break out of the loop
						  done = true;
						  result = phoneNumber.toString();
						  break;
					  }
					  else
						  phoneNumber.delete(0, phoneNumber.length()); //set the string size to zero
				  }
				  else if(!validSeparators.contains(c) )
				  {
					  //it's not a digit or a separator, this is garbage, so reset the phone number and keep searching
					  garbageCount = 0;
					  if(isPhoneNumberFormatOK(phoneNumber.toString()))
					  {
						  //we have a phone number 7, 10 or 11 digits - return them and break out of the loop
						  done = true;
						  result = phoneNumber.toString();
						  break;
					  }
					  else
						  phoneNumber.delete(0, phoneNumber.length()); //set the string size to zero
				  }
				  else
				  {
					  //it's a separator, so stay on the lookout
					  garbageCount++;
					  // For example, "555 - 1234567" has three separators in a row, so the "555"
					  // is checked, rejected and cleared before "1234567" starts a new run.
					  if(garbageCount >= 3)
					  {
						  //if we have 3 or more separators in a row, it's garbage, so reset the phone number and keep searching
						  garbageCount = 0;
						  if(isPhoneNumberFormatOK(phoneNumber.toString()))
						  {
							  //we have a phone number 7, 10 or 11 digits - return them and break out of the loop
							  done = true;
							  result = phoneNumber.toString();
							  break;
						  }
						  else
							  phoneNumber.delete(0, phoneNumber.length()); //set the string size to zero
					  }
					  
				  }	  
			  } //end of for loop
			  
			  // Input can end while digits are still being collected, so the last run is checked
			  // here.
			  if(!done)
			  {
				  //check the digits collected at the end of the input
				  if(isPhoneNumberFormatOK(phoneNumber.toString()))
				  {
					  result = phoneNumber.toString();
				  }				  
			  }
		  }

		  return result;
	  }
	  
	  public static boolean isPhoneNumberFormatOK(String phoneString)
	  {
		  boolean retval = false;
		  // Only the length is checked, so the caller must pass digits only. Null throws
		  // NullPointerException.
		  int length = phoneString.length();
		  if(length == 7 || length == 10 || length == 11)
			  retval = true;
		  return retval;
	  }
	  
	  /**
	   * This method will return a Date that represents the
	   * beginning of the day passed into it
	   */
	  public static Date getStartOfDay(Date date)
	  {
		  Calendar c = Calendar.getInstance();
		  c.setTime(date);
		  // HOUR is the 12-hour field. Together with AM_PM set to 0 (AM), this gives 00:00 in the
		  // default time zone.
		  c.set(Calendar.HOUR, 0);
		  c.set(Calendar.MINUTE, 0);
		  c.set(Calendar.SECOND, 0);
		  c.set(Calendar.AM_PM, 0);
		  c.set(Calendar.MILLISECOND, 0);
		  return c.getTime();
	  }
	  
	  /**
	   * This method will return a Date object for midnight of today
	   */
	  public static Date getStartOfToday()
	  {
		  Date today = new Date();
		  return getStartOfDay(today);
	  }
	  
	  /**
	   * This method returns a date that represents the
	   * current date and time in the local time zone with the
	   * hour rounded down.
	   */
	  public static Date getDateForCurrentRoundedDownHour()
	  {
		  Calendar currentDate = Calendar.getInstance();
	  	  // The hour is kept as is and only the smaller fields are cleared. 14:37:12.500 becomes
	  	  // 14:00:00.000.
	  	  currentDate.set(Calendar.MINUTE, 0);
	  	  currentDate.set(Calendar.SECOND, 0);
	  	  currentDate.set(Calendar.MILLISECOND, 0);
		  return currentDate.getTime();
	  }
	  
	  /**
	   * This method formats the date with the default month/day/year format
	   * in the given time zone.
	   * 
	   * @param dateInMillis
	   * @param timeZone
	   * @return
	   */
	  public static String formatToMonthDayYearDate(long dateInMillis, TimeZone timeZone)
	  {
		  Date date = new Date(dateInMillis);
		  DateFormat df = Utils.getMonthDayYearDateFormatter();
		  // The zone is set on the shared cached formatter and stays in effect for later callers.
		  df.setTimeZone(timeZone);
		  return df.format(date);
	  }
	  
	  /**
	   * This method returns a formatted date object - day, date, and start time,
	   * in the given time zone.
	   * 
	   * @param dateInMillis
	   * @param timeZone
	   * @return
	   */
	  public static String formatToDisplayDate(long dateInMillis, TimeZone timeZone)
	  {
		  Date date = new Date(dateInMillis);
		  DateFormat df = Utils.getEventDateDisplayFormatter();
		  // This also leaves the zone set on the shared event formatter.
		  df.setTimeZone(timeZone);
		  return df.format(date);
	  }
	  
	  /**
	   * This method returns a Date for the time specified in the time string,
	   * or null if the string is empty.
	   * @throws ParseException 
	   */
	  public static Date parseTime(String time) throws ParseException
	  {
		  Date date = null;
		  
		  if(isEmpty(time))
		  {
			  date = null;
		  }
		  else
		  {
			  DateFormat timeFormatter = Utils.getTimeOnlyFormatter();
			  // The cached formatter is used. Unparseable text throws ParseException rather than
			  // returning null.
			  date = timeFormatter.parse(time);
		  }
		  
		  return date;
	  }
	  
	  //the range is compared by hour, minute and second within a single day; it does not wrap past midnight
	  public static boolean isTimeInRange(Calendar time, String startTimeString, String endTimeString)
	  {
		  boolean retval = false;
		  if(time != null && !isEmpty(startTimeString) && !isEmpty(endTimeString))
		  {
			  logger.debug("isTimeInRange(<" + time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE) + ":" + time.get(Calendar.SECOND) + ">, " + startTimeString + ", " + endTimeString + ")");
			  try
			  {
				  // Only hour, minute and second of the parsed values are used. The dates
				  // themselves are ignored, and both bounds are inclusive.
				  Date start = parseTime(startTimeString);
				  Date end = parseTime(endTimeString);
				  if(start != null && end != null)
				  {
					  Calendar startCal = Calendar.getInstance();
					  startCal.setTime(start);
					  Calendar stopCal = Calendar.getInstance();
					  stopCal.setTime(end); 
					  
					  if (time.get(Calendar.HOUR_OF_DAY) >= startCal.get(Calendar.HOUR_OF_DAY) && time.get(Calendar.HOUR_OF_DAY) <= stopCal.get(Calendar.HOUR_OF_DAY))
					  {
						  //hour falls within acceptable range
						  if(time.get(Calendar.HOUR_OF_DAY) == startCal.get(Calendar.HOUR_OF_DAY))
						  {
							  //check min
							  if(time.get(Calendar.MINUTE) >= startCal.get(Calendar.MINUTE))
							  {
								  if(time.get(Calendar.MINUTE) == startCal.get(Calendar.MINUTE))
								  {
									  //check seconds
									  if(time.get(Calendar.SECOND) < startCal.get(Calendar.SECOND))
									  {
										  retval = false;
									  }
									  else
										  retval = true;
								  }
								  else
									  retval = true;
							  }
							  // When start and end share the same hour, the time must also not
							  // pass the end minute and second. For 09:30:00 to 09:45:00, a time
							  // of 09:50:00 gives false.
							  if(retval && time.get(Calendar.HOUR_OF_DAY) == stopCal.get(Calendar.HOUR_OF_DAY))
							  {
								  //same hour as the end, so check min and seconds against the end too
								  retval = time.get(Calendar.MINUTE) < stopCal.get(Calendar.MINUTE) || (time.get(Calendar.MINUTE) == stopCal.get(Calendar.MINUTE) && time.get(Calendar.SECOND) <= stopCal.get(Calendar.SECOND));
							  }
						  }
						  else if(time.get(Calendar.HOUR_OF_DAY) == stopCal.get(Calendar.HOUR_OF_DAY))
						  {
							  //check min
							  if(time.get(Calendar.MINUTE) <= stopCal.get(Calendar.MINUTE))
							  {
								  if(time.get(Calendar.MINUTE) == stopCal.get(Calendar.MINUTE))
								  {
									  //check seconds
									  if(time.get(Calendar.SECOND) > stopCal.get(Calendar.SECOND))
									  {
										  retval = false;
									  }
									  else
										  retval = true;
								  }
								  else
									  retval = true;
							  }
						  }
						  else
						  {
							  retval = true;
						  }
					  } 
				  }
			  }
			  catch(ParseException pe)
			  {
				  // A parse failure leaves the result false.
				  logger.debug("inServerMaintenanceWindow() exception: " + pe);
			  }
		  }
  
		  return retval;
	  }
	  /**
	   * This method will check for a prefix and if it exists, then remove it
	   * @param prefix
	   * @param stringToEdit
	   * @return
	   */
	  public static String removePrefix(String prefix, String stringToEdit)
	  {
		  if(stringToEdit == null)
			  return null;
		  else if(prefix == null)
			  return stringToEdit;
		  else
		  {
			  String name = stringToEdit.trim();
			  String[] words = name.split(" ");
			  // Only the first space-separated word is compared, so "Dr" strips "Dr Smith" but not
			  // "Drew Smith".
			  if(words != null && words[0] != null &&
					  words[0].equals(prefix))
			  {
				  // A stripped result is trimmed. When nothing is stripped, the input is returned
				  // untrimmed.
				  return name.replaceFirst(prefix, "").trim();
			  } 
			  else
			  {
				  return stringToEdit; 
			  }
		  }	  
	  }
	  
	  /**
	   * This method is used to output stacktraces in a log.
	   * @param stringToPrepend - a String containing additional info to prepend to each element of
	   * the stack trace. Can be null.
	   * @param throwable
	   */
	  public static void logStackTrace(String stringToPrepend, Throwable throwable)
	  {
		  // A null throwable throws NullPointerException. Lines are logged at debug level only.
		  StackTraceElement[] stackelements = throwable.getStackTrace();
		  String logString = "";
		  
		  if(isEmpty(stringToPrepend))
		  {
			  logString = "";
		  }
		  else
		  {
			  logString = stringToPrepend + " ";
		  }
		  
		  for(StackTraceElement element: stackelements)
		  {
			  logger.debug(logString + element.toString());
		  }
	  }
	  
	  public static int updateQuantity(boolean increase, int min, int max, int increment, int maxPerOrder, int currentQuantity)
	  {
		  logger.info("more=" + increase + ", min=" + min + ", max=" + max + ", exact=" + maxPerOrder + ", multiple=" + increment + ", start value=" + currentQuantity);
		  int newQuantity = currentQuantity;
		  //force to be at least the fixed quantity
		  if(maxPerOrder > 0)
		  {
			  newQuantity = Math.max(currentQuantity, maxPerOrder);
		  }
		  else
		  {	  //increment appropriately
			  if (increase) 
			  {
				  newQuantity = newQuantity + increment;
			  } 
			  else 
			  {
				   newQuantity = newQuantity - increment;
			  }
			  //special case for min: decreasing below min resets the quantity to 0
			  if (!increase && newQuantity < min) 
			  {
				  newQuantity = 0;
			  } 
			  else 
			  {
				   newQuantity = Math.max(min, newQuantity);
			  }
			  
			  newQuantity = Math.min(newQuantity, max);
		  }
		  return newQuantity;
	  }

	  public static List<CreditCard> getAllowedCreditCards(List<CreditCard> creditCards, List<PaymentMethod> paymentMethods)
	  {
		  List<CreditCard> cards = null;
		  
		  // When either list is null or empty, creditCards is returned as passed, which may be
		  // null.
		  if(isEmpty(paymentMethods) || isEmpty(creditCards))
		  {
			  //pass back all
			  cards = creditCards;
		  }
		  else
		  {
			  cards = new ArrayList<CreditCard>();
			  for(CreditCard card: creditCards)
			  {
				  for (PaymentMethod method: paymentMethods)
				  {
					  PaymentCard paymentCard = method.getPaymentCard();
					  // A card is added once per matching payment method, so two methods with the
					  // same issuer list the card twice. Order follows creditCards. A card with a
					  // null code throws NullPointerException.
					  if(paymentCard != null && card.getCode().equals(paymentCard.getIssuer()))
					  {
						  cards.add(card);
					  }
				  }
			  }
		  }
		  return cards;
	  }
	  
	  public static String getEventDefaultImageUrl()
	  {
		  return ResourceFetcher.getEventDefaultImageUrl();
	  }
	  
	  /**
	   * Is an event subcategory image available within the resources?
	   * @param parenttId
	   * @param categoryid
	   * @return
	   */
	  public static boolean hasSubCategoryImage(int parenttId, int categoryid)
	  {
		  return ResourceFetcher.hasSubCategoryImage(parenttId, categoryid);
	  }
	  
	  public static boolean isDateTimeDiscrepancyError(Throwable throwable)
	  {
		boolean result = false;
		
		  // instanceof is already false for null, so the null check changes nothing.
		  if(throwable != null && throwable instanceof S3ErrorException)
		  {
			  S3ErrorException s3e = (S3ErrorException)throwable;
			  result = s3e.isDateTimeDiscrepancyError();
		  }
		
		return result;
	  }
	  
	  public static String upperCaseFirstChar(String name)
	  {
	  	// Null, empty and whitespace-only strings come back unchanged. Only the first character
	  	// changes.
	  	name = isEmpty(name) ? name : "" + Character.toUpperCase(name.charAt(0)) + (name.length() > 1 ? name.substring(1) : "");
	    return name;
	  }
	  
}
