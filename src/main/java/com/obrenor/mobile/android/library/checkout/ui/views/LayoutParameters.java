/*
 * Prebuilt layout-parameter constants, grouped by the container they suit: plain ViewGroup, the
 * FrameLayout used under a tab host, and LinearLayout. Each constant is one shared instance, so
 * changing its fields changes it for every view that holds that same object.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class LayoutParameters {

    //Scrollview or ViewGroup
    public static final ViewGroup.LayoutParams VIEWGROUP_MATCH_X_MATCH_WEIGHT_1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public static final ViewGroup.LayoutParams VIEWGROUP_WRAP_X_WRAP_WEIGHT_1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    public static final ViewGroup.LayoutParams VIEWGROUP_MATCH_X_WRAP_WEIGHT_1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    //TabHost
    public static final FrameLayout.LayoutParams TABHOST_MATCH_X_WRAP_WEIGHT_1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    //LinearLayout
    public static final LinearLayout.LayoutParams LINEARLAYOUT_MATCH_X_MATCH_WEIGHT_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2.0F);
    public static final LinearLayout.LayoutParams LINEARLAYOUT_MATCH_X_WRAP_WEIGHT_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0F);

}
