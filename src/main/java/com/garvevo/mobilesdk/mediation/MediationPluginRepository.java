package com.garvevo.mobilesdk.mediation;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobPlugin;
import com.garvevo.mobilesdk.mediation.greystripe.internal.GreystripePlugin;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialPlugin;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaPlugin;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mediation factory provides instances of mediation plug-ins. One plugin is
 * provided per mediation partner.
 */
public class MediationPluginRepository {

	private AdViewFactory adViewFactory;
	private NetworkMonitor networkMonitor;
	private Context context;

	/**
	 * At most one plugin per partner. Entries are only added, never removed or replaced.
	 */
	private Map<MediationPartnerId, MediationPlugin> mediationPlugins;
	private Set<MediationPartnerId> pluginTypes;

	/**
	 * Constructor.
	 * 
	 * @param adViewFactory
	 *            Factory passed to the created plugins.
	 * @param networkMonitor
	 *            Network monitor passed to the created plugins.
	 * @param adConfiguration
	 *            Configuration object with the mediation partners.
	 * @param context
	 *            Application context.
	 */
	public MediationPluginRepository(AdViewFactory adViewFactory, NetworkMonitor networkMonitor,
			AdConfiguration adConfiguration, Context context) {
		this.context = context;
		this.adViewFactory = adViewFactory;
		this.networkMonitor = networkMonitor;
		updatePlugins(adConfiguration);
	}

	/**
	 * Update list of new mediation plugins.
	 * 
	 * @param adConfiguration
	 *            Configuration object with new mediation partners.
	 */
	public void updatePlugins(AdConfiguration adConfiguration) {
		if (mediationPlugins == null)
			mediationPlugins = new HashMap<MediationPartnerId, MediationPlugin>();

		// The first call records the partner set. Later calls return early when every partner is
		// already in that set, so a smaller configuration leaves existing plugins in place.
		if (pluginTypes == null)
			pluginTypes = new HashSet<MediationPartnerId>(adConfiguration.getSupportedMediationPartners());
		else if (pluginTypes.containsAll(adConfiguration.getSupportedMediationPartners()))
			return;

		MediationPlugin plugin;
		for (MediationPartnerId mediationPartner : adConfiguration.getSupportedMediationPartners()) {
			// Partner ids without a case are skipped and get no plugin.
			switch (mediationPartner) {
			case ADMOB:
				if (!mediationPlugins.containsKey(MediationPartnerId.ADMOB)) {
					plugin = new AdmobPlugin(adViewFactory, networkMonitor);
					mediationPlugins.put(MediationPartnerId.ADMOB, plugin);
				}
				break;
			case MILLENNIAL:
				if (!mediationPlugins.containsKey(MediationPartnerId.MILLENNIAL)) {
					plugin = new MillennialPlugin(adViewFactory, networkMonitor);
					mediationPlugins.put(MediationPartnerId.MILLENNIAL, plugin);
				}
				break;
			case GREYSTRIPE:
				if (!mediationPlugins.containsKey(MediationPartnerId.GREYSTRIPE)) {
					// This plugin keeps the context and the configuration from the call that first
					// created it. Later configurations are not passed to it.
					plugin = new GreystripePlugin(adViewFactory, networkMonitor, context, adConfiguration);
					mediationPlugins.put(MediationPartnerId.GREYSTRIPE, plugin);
				}
				break;
			case VDOPIA:
				if (!mediationPlugins.containsKey(MediationPartnerId.VDOPIA)) {
					plugin = new VdopiaPlugin(adViewFactory, networkMonitor);
					mediationPlugins.put(MediationPartnerId.VDOPIA, plugin);
				}
				break;
			}
		}
	}

	/**
	 * Returns the plugin instance for the partner.
	 * 
	 * @param mediationPartnerType
	 *            Type of partner.
	 * @return Instance of plgin, or null if none was created.
	 */
	public MediationPlugin getPlugin(MediationPartnerId mediationPartnerType) {
		// Returns null for a partner that no configuration passed in so far has listed.
		return mediationPlugins.get(mediationPartnerType);
	}
}
