package com.garvevo.mobilesdk.locale;

import android.content.Context;

/**
 * Provider for UI texts. Texts are retrieved from resources if available, else
 * default values (English) are used.
 */
public class LocalizedTextsProvider {
	/**
	 * This enum mantain a set of texts and the default values if it is not
	 * available in the string localization resource file.
	 */
	public enum TextResources {
		/**
		 * Text to display no network connection.
		 */
		TXT_NO_NETWORK("garvevo_no_network", "Please check your Internet connectivity."),

		/**
		 * Text to display confirm label.
		 */
		TXT_CONFIRM("garvevo_confirm", "OK"),

		/**
		 * Text to display dont allow label.
		 */
		TXT_DONT_ALLOW("garvevo_dont_allow", "Don't Allow"),

		/**
		 * Text to display permission prompt label.
		 */
		TXT_LOCATION_PERMISSION_PROMPT("garvevo_location_permission_prompt",
				"The application would like to use your current location.");

		private String resourceName;
		private String defaultText;

		/**
		 * Create new TextResource.
		 * 
		 * @param resourceName
		 *            Key of the resource.
		 * @param defaultText
		 *            Default value in English.
		 */
		TextResources(String resourceName, String defaultText) {
			this.resourceName = resourceName;
			this.defaultText = defaultText;
		}
	}

	/**
	 * Holds the context from the first init for as long as the class is loaded, so pass the
	 * application context.
	 */
	private static LocalizedTextsProvider INSTANCE;
	
	private Context ctx;
	
	private LocalizedTextsProvider(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Initializes the singleton.
	 * 
	 * @param ctx
	 *            Application context, used to retrieve resources.
	 */
	public static void init(Context ctx) {
		// The first init wins. Later calls, even with another context, are ignored.
		if (INSTANCE == null) {
			INSTANCE = new LocalizedTextsProvider(ctx);
		}
	}

	/**
	 * Returns the instance of the provider.
	 * 
	 * @return the instance of this class.
	 * @throws IllegalStateException
	 *             if it wasn't initialized first.
	 */
	public static LocalizedTextsProvider getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("UITexts must be initiliazied first!");
		}
		return INSTANCE;
	}	

	/**
	 * Return the UI text found the resources. If text cannot be found, the
	 * default values are used.
	 * 
	 * @param text
	 *            reference text enum.
	 * @return text the text.
	 */
	public String getText(final TextResources text) {
		String localizableText;
		try {
			// The string is looked up by name through reflection on the host app's generated
			// R.string class, so the SDK needs no compile-time resource id.
			Class<?> stringClass = Class.forName(ctx.getPackageName() + ".R$string");
			Integer resourceId = (Integer) stringClass.getField(text.resourceName).get(null);
			localizableText = (String) ctx.getResources().getText(resourceId);
		} catch (Exception e) {
			// Any failure falls back to the English default, so getText does not throw for a
			// missing class, a missing field or a wrong type.
			localizableText = text.defaultText;
		}

		return localizableText;
	}
}
