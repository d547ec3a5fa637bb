/*
 * Turns a numeric category id into the drawable resource id of its image, with each image supplied
 * by a subclass through the abstract getters. The CATEGORY_ID_* constants hold ids of integer
 * resources, not the category ids themselves, so every comparison first reads the configured
 * integer through ResourceFetcher and then compares it with the caller's id. getCategoryImageRsid
 * tests the five parent categories first, then the sport subcategories through getSportSubCatgory,
 * and otherwise falls back to the subclass default image. hasSubCategoryImage uses the same
 * subcategory lookup, but only under the sports parent.
 */
package com.obrenor.mobile.android.library.tmcheckout.resource;

import com.obrenor.app.ResourceFetcher;
import com.obrenor.mobile.android.library.R;

/**
 * Maps category ids to image resources supplied by subclasses.
 */
public abstract class AbstractCategoryResource {

    /**
     * Each abstract getter returns the drawable resource id a subclass wants shown for one
     * category. The results are passed through unchanged by getCategoryImageRsid and
     * getSportSubCatgory.
     */
    public abstract int getMusicImageResourceId();

    public abstract int getArtTheaterImageResourceId();

    public abstract int getSportImageResourceId();

    public abstract int getFamilyImageResourceId();

    public abstract int getMiscImageResourceId();

    /**
     * Returned by getCategoryImageRsid when the id matches no parent category and no sport
     * subcategory, including any negative id.
     */
    public abstract int getDefaultCategoryImageResourceId();

    /**
     * Sport subcategory images are used only when getSportSubCatgory matches the id; a getter
     * returning a negative value makes getCategoryImageRsid use the default image instead.
     */
    public abstract int getSportBaseballImageResourceId();

    public abstract int getSportBasketballImageResourceId();

    public abstract int getSportBoxingImageResourceId();

    public abstract int getSportBullRidingImageResourceId();

    public abstract int getSportCompetitionImageResourceId();

    public abstract int getSportFieldImageResourceId();

    public abstract int getSportFootballImageResourceId();

    public abstract int getSportGolfImageResourceId();

    public abstract int getSportHockeyImageResourceId();

    public abstract int getSportLacrosseImageResourceId();

    public abstract int getSportMMAImageResourceId();

    public abstract int getSportMoreImageResourceId();

    public abstract int getSportMotorImageResourceId();

    public abstract int getSportRodeoImageResourceId();

    public abstract int getSportSoccerImageResourceId();

    public abstract int getSportVolleyballImageResourceId();

    public abstract int getSportWrestlingImageResourceId();

    public abstract int getSportCurlingImageResourceId();

    public abstract int getSportHandballImageResourceId();

    public abstract int getSportSkatingImageResourceId();

    public abstract int getSportSportPackageImageResourceId();

    public abstract int getSportTennisImageResourceId();

    /**
     * These constants are R.integer resource ids, not category ids. The real category number lives
     * in the integer resource, so callers must compare through compareCategory; comparing a
     * category id directly against a constant would compare it with a resource handle.
     */
    public static final int CATEGORY_ID_MUSIC = R.integer.tm_category_parent_id_music;

    public static final int CATEGORY_ID_ART_THEATER = R.integer.tm_category_parent_id_art_and_thearter;

    public static final int CATEGORY_ID_FAMILY = R.integer.tm_category_parent_id_family;

    public static final int CATEGORY_ID_SPORTS = R.integer.tm_category_parent_id_sports;

    public static final int CATEGORY_ID_MISC = R.integer.tm_category_parent_id_misc;

    /**
     * Sport subcategory keys resolve the same way, and getSportSubCatgory tests them in
     * declaration order.
     */
    public static final int CATEGORY_ID_SPORTS_BASEBALL = R.integer.tm_category_sport_subcategory_baseball;

    public static final int CATEGORY_ID_SPORTS_BASKETBALL = R.integer.tm_category_sport_subcategory_basketball;

    public static final int CATEGORY_ID_SPORTS_BOXING = R.integer.tm_category_sport_subcategory_boxing;

    public static final int CATEGORY_ID_SPORTS_BULLRIDING = R.integer.tm_category_sport_subcategory_bullriding;

    public static final int CATEGORY_ID_SPORTS_COMPETITION = R.integer.tm_category_sport_subcategory_competition;

    public static final int CATEGORY_ID_SPORTS_FIELD_SPORT = R.integer.tm_category_sport_subcategory_field_sport;

    public static final int CATEGORY_ID_SPORTS_FOOTBALL = R.integer.tm_category_sport_subcategory_football;

    public static final int CATEGORY_ID_SPORTS_GOLF = R.integer.tm_category_sport_subcategory_golf;

    public static final int CATEGORY_ID_SPORTS_HOCKEY = R.integer.tm_category_sport_subcategory_hockey;

    public static final int CATEGORY_ID_SPORTS_LACROSSE = R.integer.tm_category_sport_subcategory_lacrosse;

    public static final int CATEGORY_ID_SPORTS_MMA = R.integer.tm_category_sport_subcategory_mma;

    public static final int CATEGORY_ID_SPORTS_MORE_SPORTS = R.integer.tm_category_sport_subcategory_more_sport;

    public static final int CATEGORY_ID_SPORTS_MOTOR_SPORTS = R.integer.tm_category_sport_subcategory_motor_sport;

    public static final int CATEGORY_ID_SPORTS_RODEO = R.integer.tm_category_sport_subcategory_rodeo;

    public static final int CATEGORY_ID_SPORTS_SOCCER = R.integer.tm_category_sport_subcategory_soccer;

    public static final int CATEGORY_ID_SPORTS_VOLLEYBALL = R.integer.tm_category_sport_subcategory_volleyball;

    public static final int CATEGORY_ID_SPORTS_WRESTLING = R.integer.tm_category_sport_subcategory_wrestling;

    public static final int CATEGORY_ID_SPORTS_CURLING = R.integer.tm_category_sport_subcategory_curling;

    public static final int CATEGORY_ID_SPORTS_HANDBALL = R.integer.tm_category_sport_subcategory_handball;

    public static final int CATEGORY_ID_SPORTS_SKATING = R.integer.tm_category_sport_subcategory_skating;

    public static final int CATEGORY_ID_SPORTS_SPORTS_PACKAGES = R.integer.tm_category_sport_subcategory_sport_packages;

    public static final int CATEGORY_ID_SPORTS_TENNIS = R.integer.tm_category_sport_subcategory_tennis;

    /**
     * Resolves the integer resource on every call with no caching, so each branch of the lookup
     * chains costs one resource read.
     */
    private int getCategoryId(int rsid) {
        return ResourceFetcher.getResourceIntegerValue(rsid);
    }

    /**
     * The argument order matters: the first argument is a plain category id, and the second is a
     * resource id that is resolved before the equality test.
     */
    private boolean compareCategory(int categoryid, int categoryRsid) {
        return getCategoryId(categoryRsid) == categoryid;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a value shared by a parent and a
     * subcategory resolves to the parent image. Example: if the baseball integer resource holds 11
     * and no parent resolves to 11, then a call with 11 fails all five parent checks and returns
     * getSportBaseballImageResourceId().
     */
    public int getCategoryImageRsid(final int categoryid) {
        int rsid;
        if (compareCategory(categoryid, CATEGORY_ID_MUSIC)) {
            rsid = getMusicImageResourceId();
        } else if (compareCategory(categoryid, CATEGORY_ID_ART_THEATER)) {
            rsid = getArtTheaterImageResourceId();
        } else if (compareCategory(categoryid, CATEGORY_ID_FAMILY)) {
            rsid = getFamilyImageResourceId();
        } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS)) {
            rsid = getSportImageResourceId();
        } else if (compareCategory(categoryid, CATEGORY_ID_MISC)) {
            rsid = getMiscImageResourceId();
        } else {
            // not a parent category: try a sport subcategory, else the default image
            rsid = getSportSubCatgory(categoryid);
            // A value below zero means getSportSubCatgory kept its -1 sentinel, or a subclass
            // getter itself returned a negative id.
            if (rsid < 0) {
                rsid = getDefaultCategoryImageResourceId();
            }
        }

        return rsid;
    }

    /**
     * Requires both that the parent id resolves equal to the sports parent and that the
     * subcategory lookup yields a value above zero. A subclass getter returning 0 therefore counts
     * as no image here, while getCategoryImageRsid would still return that 0.
     */
    public boolean hasSubCategoryImage(final int parenttId, final int categoryid) {
        return compareCategory(parenttId, CATEGORY_ID_SPORTS) && getSportSubCatgory(categoryid) > 0;
    }

    /**
     * Tests 22 sport subcategories one after another and returns -1 when none matches. The only
     * outputs are -1 or a value from a subclass getter.
     */
    public int getSportSubCatgory(final int categoryid) {
        int rsid = -1;
        // Negative ids skip all resource reads and return -1 at once.
        if (categoryid >= 0) {
            if (compareCategory(categoryid, CATEGORY_ID_SPORTS_BASEBALL)) {
                rsid = getSportBaseballImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_BASKETBALL)) {
                rsid = getSportBasketballImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_BOXING)) {
                rsid = getSportBoxingImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_BULLRIDING)) {
                rsid = getSportBullRidingImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_COMPETITION)) {
                rsid = getSportCompetitionImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_FIELD_SPORT)) {
                rsid = getSportFieldImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_FOOTBALL)) {
                rsid = getSportFootballImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_GOLF)) {
                rsid = getSportGolfImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_HOCKEY)) {
                rsid = getSportHockeyImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_LACROSSE)) {
                rsid = getSportLacrosseImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_MMA)) {
                rsid = getSportMMAImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_MORE_SPORTS)) {
                rsid = getSportMoreImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_MOTOR_SPORTS)) {
                rsid = getSportMotorImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_RODEO)) {
                rsid = getSportRodeoImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_SOCCER)) {
                rsid = getSportSoccerImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_VOLLEYBALL)) {
                rsid = getSportVolleyballImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_WRESTLING)) {
                rsid = getSportWrestlingImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_CURLING)) {
                rsid = getSportCurlingImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_HANDBALL)) {
                rsid = getSportHandballImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_SKATING)) {
                rsid = getSportSkatingImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_SPORTS_PACKAGES)) {
                rsid = getSportSportPackageImageResourceId();
            } else if (compareCategory(categoryid, CATEGORY_ID_SPORTS_TENNIS)) {
                rsid = getSportTennisImageResourceId();
            }
        }
        return rsid;
    }
}
