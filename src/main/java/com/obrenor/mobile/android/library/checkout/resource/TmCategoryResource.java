/*
 * Maps each category and sport sub-category image slot of AbstractCategoryResource to a drawable
 * id. Every getter returns one of the public constants and does no lookup, so callers can read
 * either the constants or the overridable getters. Changing an image means changing only the
 * initializer of its constant.
 */
package com.obrenor.mobile.android.library.checkout.resource;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.tmcheckout.resource.AbstractCategoryResource;

public class TmCategoryResource extends AbstractCategoryResource {

	public static final int CATEGORY_IMAGE_MUSIC = R.drawable.tm_category_image_music;
	public static final int CATEGORY_IMAGE_ART_THEATER = R.drawable.tm_category_image_arts;
	public static final int CATEGORY_IMAGE_FAMILY = R.drawable.tm_category_image_family;
	public static final int CATEGORY_IMAGE_SPORTS = R.drawable.tm_category_image_sports;
	/**
	 * Misc and default have no drawable of their own and reuse the arts and theater image, so they
	 * show the same picture as getArtTheaterImageResourceId. To give either its own image, point
	 * it at a new drawable here.
	 */
	public static final int CATEGORY_IMAGE_MISC = CATEGORY_IMAGE_ART_THEATER;
	public static final int CATEGORY_IMAGE_DEFAULT = CATEGORY_IMAGE_ART_THEATER;
	
	/**
	 * Sport sub-category images, one drawable per sport. Each constant is returned by exactly one
	 * getSport getter below.
	 */
	public static final int SUB_CATEGORY_SPORT_IMAGE_BASEBALL = R.drawable.tm_sub_category_sport_baseball;
	public static final int SUB_CATEGORY_SPORT_IMAGE_BASKETBALL = R.drawable.tm_sub_category_sport_basketball;
	public static final int SUB_CATEGORY_SPORT_IMAGE_BOXING = R.drawable.tm_sub_category_sport_boxing;
	public static final int SUB_CATEGORY_SPORT_IMAGE_BULLRIDING = R.drawable.tm_sub_category_sport_bull_riding;
	public static final int SUB_CATEGORY_SPORT_IMAGE_COMPETITION = R.drawable.tm_sub_category_sport_competition;
	public static final int SUB_CATEGORY_SPORT_IMAGE_FIELD_SPORT = R.drawable.tm_sub_category_sport_field_sports;
	public static final int SUB_CATEGORY_SPORT_IMAGE_FOOTBALL = R.drawable.tm_sub_category_sport_football;
	public static final int SUB_CATEGORY_SPORT_IMAGE_GOLF = R.drawable.tm_sub_category_sport_golf;
	public static final int SUB_CATEGORY_SPORT_IMAGE_HOCKEY = R.drawable.tm_sub_category_sport_hockey;
	public static final int SUB_CATEGORY_SPORT_IMAGE_LACROSSE = R.drawable.tm_sub_category_sport_lacrosse;
	public static final int SUB_CATEGORY_SPORT_IMAGE_MMA= R.drawable.tm_sub_category_sport_mma;
	public static final int SUB_CATEGORY_SPORT_IMAGE_MORE_SPORTS = R.drawable.tm_sub_category_sport_more_sports;
	public static final int SUB_CATEGORY_SPORT_IMAGE_MOTOR_SPORTS = R.drawable.tm_sub_category_sport_motor_sports;
	public static final int SUB_CATEGORY_SPORT_IMAGE_RODEO = R.drawable.tm_sub_category_sport_rodeo;
	public static final int SUB_CATEGORY_SPORT_IMAGE_SOCCER= R.drawable.tm_sub_category_sport_soccer;
	public static final int SUB_CATEGORY_SPORT_IMAGE_VOLLEYBALL = R.drawable.tm_sub_category_sport_volleyball;
	public static final int SUB_CATEGORY_SPORT_IMAGE_WRESTLING = R.drawable.tm_sub_category_sport_wrestling;
	public static final int SUB_CATEGORY_SPORT_IMAGE_CURLING = R.drawable.tm_sub_category_sport_curling;
	public static final int SUB_CATEGORY_SPORT_IMAGE_HANDBALL = R.drawable.tm_sub_category_sport_handball;
	public static final int SUB_CATEGORY_SPORT_IMAGE_SKATING = R.drawable.tm_sub_category_sport_skating;
	public static final int SUB_CATEGORY_SPORT_IMAGE_SPAORT_PACKAGES = R.drawable.tm_sub_category_sport_sportspackages;
	
	public static final int SUB_CATEGORY_SPORT_IMAGE_TENNIS = R.drawable.tm_sub_category_sport_tennis;
	
	
	@Override
	public int getMusicImageResourceId() {
		return CATEGORY_IMAGE_MUSIC;
	}

	@Override
	public int getArtTheaterImageResourceId() {
		return CATEGORY_IMAGE_ART_THEATER;
	}

	@Override
	public int getFamilyImageResourceId() {
		return CATEGORY_IMAGE_FAMILY;
	}

	/**
	 * The sports category as a whole has its own image, separate from the sub-category drawables.
	 */
	@Override
	public int getSportImageResourceId() {
		return CATEGORY_IMAGE_SPORTS;
	}

	/**
	 * Resolves to the arts and theater drawable, because CATEGORY_IMAGE_MISC aliases it.
	 */
	@Override
	public int getMiscImageResourceId() {
		return CATEGORY_IMAGE_MISC;
	}

	/**
	 * Fallback for categories without a specific image; it also resolves to the arts and theater
	 * drawable.
	 */
	@Override
	public int getDefaultCategoryImageResourceId() {
		return CATEGORY_IMAGE_DEFAULT;
	}

	/**
	 * From here down, each sport getter returns the matching SUB_CATEGORY_SPORT_IMAGE constant and
	 * no other.
	 */
	@Override
	public int getSportWrestlingImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_WRESTLING;
	}

	@Override
	public int getSportVolleyballImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_VOLLEYBALL;
	}

	@Override
	public int getSportSoccerImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_SOCCER;
	}

	@Override
	public int getSportRodeoImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_RODEO;
	}

	@Override
	public int getSportMotorImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_MOTOR_SPORTS;
	}

	/**
	 * More sports has a drawable of its own and does not fall back to the default category image.
	 */
	@Override
	public int getSportMoreImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_MORE_SPORTS;
	}

	@Override
	public int getSportLacrosseImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_LACROSSE;
	}
	
	@Override
	public int getSportMMAImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_MMA;
	}

	@Override
	public int getSportHockeyImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_HOCKEY;
	}

	@Override
	public int getSportGolfImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_GOLF;
	}

	@Override
	public int getSportFootballImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_FOOTBALL;
	}

	@Override
	public int getSportFieldImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_FIELD_SPORT;
	}

	@Override
	public int getSportCompetitionImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_COMPETITION;
	}

	@Override
	public int getSportBullRidingImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_BULLRIDING;
	}
	
	@Override
	public int getSportBoxingImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_BOXING;
	}
	
	@Override
	public int getSportBasketballImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_BASKETBALL;
	}
	
	@Override
	public int getSportBaseballImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_BASEBALL;
	}

	@Override
	public int getSportTennisImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_TENNIS;
	}

	/**
	 * Returns the sports packages drawable held in SUB_CATEGORY_SPORT_IMAGE_SPAORT_PACKAGES.
	 */
	@Override
	public int getSportSportPackageImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_SPAORT_PACKAGES;
	}

	@Override
	public int getSportSkatingImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_SKATING;
	}

	@Override
	public int getSportHandballImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_HANDBALL;
	}

	@Override
	public int getSportCurlingImageResourceId() {
		return SUB_CATEGORY_SPORT_IMAGE_CURLING;
	}

}
