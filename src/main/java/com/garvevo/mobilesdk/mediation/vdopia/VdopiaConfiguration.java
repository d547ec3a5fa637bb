package com.garvevo.mobilesdk.mediation.vdopia;

/**
 * A {@link VdopiaConfiguration} holds specific configuration
 * values and objects used only by Vdopia.com.
 */
public class VdopiaConfiguration {

    /**
     * Checked at each loadContent call, so a change applies to the next load; false by default.
     * Interstitials also honour it.
     */
    private boolean failLoad = false;
    /**
     * Read only when the first ad view initializes VdopiaKernel, so it must be set before then;
     * later changes do not reach the running kernel.
     */
    private String vdopiaKey;

    /**
     * @return true, if banner ad content load into {@link AdView} should fail.
     * You should use false for normal operation.
     */
    public boolean isFailLoad() {
        return failLoad;
    }

    /**
     * @param failLoad -
     *                 true, if ad content load into {@link AdView} should fail,
     *                 false for normal operation
     */
    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }

    /**
     * @return - the app key required for VDO initialization.
     */
    public String getVdopiaKey() {
        return vdopiaKey;
    }

    /**
     * @param vdopiaKey - the app key required for VDO initialization.
     */
    public void setVdopiaKey(String vdopiaKey) {
        this.vdopiaKey = vdopiaKey;
    }
}
