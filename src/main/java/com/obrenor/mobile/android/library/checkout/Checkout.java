/*
 * Concrete checkout entry point: each constructor runs the base setup, which may call
 * initCheckoutApp to get an AppConfigurationNA, and then hands the theme to UIFactory, passing
 * null when no theme is given.
 */
package com.obrenor.mobile.android.library.checkout;

import android.content.Context;

import com.obrenor.mobile.android.library.checkout.ui.theme.KeystoneTheme;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

/**
 * This provide the Checkout library APIs to external Android application to integrate with.
 */
public class Checkout extends TMAbstractCheckout {

	public Checkout(Context context) {
		super(context);

		setTheme(null);
	}

    public Checkout(Context context, KeystoneTheme theme) {
        super(context);
        setTheme(theme);
    }

    public void setTheme(KeystoneTheme theme) {
        UIFactory.setCustomTheme(theme);
    }
	
	@Override
	public TmAbstractAppConfiguration initCheckoutApp(Context context) {
		TmAbstractAppConfiguration app = new AppConfigurationNA(context);
		
		return app;
	}

}
