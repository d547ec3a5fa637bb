package com.garvevo.mobilesdk.compatibility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garvevo.mobilesdk.log.LogUtil;

/**
 * Provides information about the device
 */
public class DeviceInformationProvider {

    /**
     * Retrieves the device's carrier name.
     *
     * @return carrier name or "NO_CARRIER" if no carrier is available
     */
    public String getCarrier(Context context) {
        String carrier;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = manager.getNetworkOperatorName();
        // Only null is replaced with NO_CARRIER; an empty operator name is returned unchanged.
        if (carrier == null) {
            LogUtil.getInstance(DeviceInformationProvider.class).d("No carrier has found!");
            carrier = "NO_CARRIER";
        }
        return carrier;
    }


    public String getDeviceId(Context context) {
        // A new DeviceIDManager is built on each call, which resets the crypto key. The id itself
        // stays cached in a static field after the first lookup.
        DeviceIDManager deviceIdManager = new DeviceIDManager(context);
        return deviceIdManager.getDeviceId();
    }
}
