/*
 * Sort-mode codes for map, list and photo views; map and list near-me share -1.
 */
package com.zalralor.app_1588.fanwall;

interface Consts {
	
	int SORT_MAP_BY_NEAR_ME = -1;
	int SORT_MAP_BY_RECENT  = -4;
	
	int SORT_LIST_BY_NEAR_ME      = -1;
	int SORT_PHOTOS_BY_NEAR_ME    = -2;
	
	int SORT_LIST_BY_RECENT    = 1;
	int SORT_PHOTOS_BY_RECENT  = -3;
}
