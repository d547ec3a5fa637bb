package com.garvevo.mobilesdk.vast.model.creatives;

/**
 * A companion is the received creative (also non-linear, but usually is NOT presented on top of the video).
 * 
 */
class CompanionAds extends Creative {
}
