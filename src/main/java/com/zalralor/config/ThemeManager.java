/*
 * Builds themed Android drawables and color state lists from a configuration tree, and reads image
 * URLs from the same tree. ThemeManager is a lazily created singleton. setConfiguration stores the
 * first row of a ConfigModel as root, and getColor reads colors from that row's theme-data child,
 * falling back to white on any failure. The inner Factory, Button and ListBubble helpers are
 * created once as static fields during class initialisation. They call back into the singleton
 * through ThemeManager.this for every color, so colors are read each time a drawable is built
 * rather than when the helpers are created. setConfiguration must run first: until then every
 * color falls back to white and the URL getters throw.
 */
package com.zalralor.config;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the active theme row and exposes the color lookup that all the drawable builders below
 * use; the ThemeColors interface it implements adds no members in this file.
 */
public final class ThemeManager implements ConfigConsts.ThemeColors{
    /**
     * Created on the first get() call, which also happens while the static FACTORY, BUTTON and
     * LIST_BUBBLE fields below are being initialised.
     */
    private static ThemeManager INSTANCE;
    public static final String TAG = ThemeManager.class.getName();
    private ConfigModel configModel;
    /**
     * First row of the configuration model; it stays null until setConfiguration runs, and every
     * lookup starts from its theme-data child.
     */
    private DataRow root;
    /**
     * Alpha channel values from 0 to 255, where the number in each name is roughly the percentage
     * of transparency: TRANSPARENCY_50 is 0x80 = 128, and TRANSPARENCY_90 is 0x1a = 26, leaving
     * about 10% opacity.
     */
    public static final int OPAQUE = 0xff;
    public static final int TRANSPARENT = 0x00;
    public static final int TRANSPARENCY_10 = 0xe1;
    public static final int TRANSPARENCY_15 = 0xd9;
    public static final int TRANSPARENCY_30 = 0xb2;
    public static final int TRANSPARENCY_40 = 0x99;
    public static final int TRANSPARENCY_50 = 0x80;
    public static final int TRANSPARENCY_80 = 0x33;
    public static final int TRANSPARENCY_90 = 0x1a;
    public static final int TRANSPARENCY_95 = 0x0d;
    /**
     * 0xaa = 170 of 255, about two thirds opaque; used for semi-transparent fills and for the
     * overlapping action bar.
     */
    public static final int TRANSPARENCY_DEFAULT = 0xaa;

    public static final int ROW_EVEN = 0;
    public static final int ROW_ODD = 1;

    /**
     * Static fields initialise in textual order, so INSTANCE (with no initializer) is still null
     * here and get() creates the singleton that owns these three inner-class instances.
     */
    public static Factory FACTORY = get().new Factory();
    public static Button BUTTON = get().new Button();
    public static ListBubble LIST_BUBBLE = get().new ListBubble();

    /**
     * Lazily creates the singleton on first call; the assignment happens both here and inside the
     * constructor.
     */
    public static ThemeManager get(){
        if(INSTANCE == null){
           INSTANCE = new ThemeManager();
        }
        return INSTANCE;
    }

    /**
     * Selection uses the first matching entry in insertion order, so pressed is checked before
     * anything else. A view that is both selected and pressed gets the pressed drawable; a view
     * that is only active gets normal. Selected alone also shows the pressed drawable.
     */
    static StateListDrawable buildStateListDrawable(Drawable normal, Drawable pressed){
        StateListDrawable states = new StateListDrawable();
        int statePressed = android.R.attr.state_pressed;
        int stateActive = android.R.attr.state_active;
        int stateSelected = android.R.attr.state_selected;
        // A spec containing a single 0 matches every state, so this last entry is the fallback
        // whenever none of the earlier three states is set.
        int statePassive = 0;

        states.addState(new int[]{statePressed}, pressed);
        states.addState(new int[]{stateActive}, normal);
        states.addState(new int[]{stateSelected}, pressed);
        states.addState(new int[]{statePassive}, normal);

        return states;
    }

    /**
     * Color counterpart of buildStateListDrawable: the four rows and the four colors line up by
     * index. Pressed or selected maps to the pressed color; active and the zero catch-all map to
     * normal.
     */
    static ColorStateList buildColorStateList(int normal, int pressed){
        int[][] states = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_active},
            new int[]{android.R.attr.state_selected},
            new int[]{0}
        };
        int[] colors = new int[]{
            pressed,
            normal,
            pressed,
            normal
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Private so only get() creates the instance; it also registers itself in INSTANCE.
     */
    private ThemeManager(){
        INSTANCE = this;
    }

    /**
     * Must be called before any color or URL lookup; it replaces root, so later drawables pick up
     * the new theme while drawables already built keep their colors.
     */
    public void setConfiguration(ConfigModel model){
        this.configModel = model;
        this.root = configModel.getFirst();
    }

    /**
     * Reads an int under the given key from the theme-data child of root. Any exception from that
     * lookup falls back to white, including the NullPointerException raised while root is still
     * unset. Because of that, a missing or malformed color never stops a drawable from being
     * built.
     */
    public int getColor(int xmlResId){
        int color;
        try {
            color = root.getChild(R.string.K_THEME_DATA).getInt(xmlResId);
        } catch (Exception e) {
            Log.w(TAG, "Could not find theme color");
            color = getDefaultColor();
        }
        return color;
    }

    /**
     * Unlike getColor, nothing here catches a missing root or theme node, so this throws before
     * setConfiguration has run.
     */
    public String getHeaderLogoUrl(){
        return root.getChild(R.string.K_THEME_DATA).getValue(R.string.K_HEADER_LOGO);
    }
    public String getHeaderImageUrl(){
        return root.getChild(R.string.K_THEME_DATA).getValue(R.string.K_HEADERIMAGE);
    }

    /**
     * Returns an empty string when the theme has no background-images child; with no root or theme
     * node it throws instead.
     */
    public String getBackgroundUrl(int xmlCatalogKey){
        DataRow bgImages = root.getChild(R.string.K_THEME_DATA).getChild(R.string.K_BACKGROUND_IMAGES);
        if(bgImages != null){
            return bgImages.getValue(xmlCatalogKey);
        }
        return "";
    }
    /**
     * Collects every non-empty value of the background-images child into a set, so duplicates
     * collapse: values "a", "" and "a" give a one-element set. It returns an empty set when that
     * child is absent.
     */
    public Set<String> getBackgroundUrls(){
        Set<String> urls = new HashSet<String>();
        DataRow bgImages = root.getChild(R.string.K_THEME_DATA).getChild(R.string.K_BACKGROUND_IMAGES);
        if(bgImages != null){
           for(String val : bgImages.values){
               if(!Utils.isEmpty(val)){
                  urls.add(val);
               }
           }
        }
        return urls;
    }

    /**
     * Fixed white; getColor also uses this as its fallback, and Button text colors use it for both
     * states.
     */
    public int getDefaultColor(){
        return Color.WHITE;
    }
    /**
     * Constant light gray with full alpha; it does not read the theme.
     */
    public int getHeaderColor(){
        return Color.parseColor("#FFF5F5F5");
    }

    /**
     * Fills the rectangle with white when the navigation title color's brightness is above 200,
     * and with dark gray otherwise. Alpha 0xe1 (225) leaves it nearly opaque.
     */
    public static GradientDrawable getActionBarCountContainer(){
        final int brightness = GraphicsHelper.getBrightness(ThemeManager.get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
        int borderColor;
        if(brightness > 200){
            borderColor = Color.WHITE;
        }else{
            borderColor = Color.DKGRAY;
        }
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setColor(borderColor);
        mDrawable.setAlpha(TRANSPARENCY_10);
        return mDrawable;
    }

    /**
     * Both states use the table background fill; only the selected tab gets 5-unit rounded corners
     * and a 2-pixel stroke in the separator color.
     */
    public  static GradientDrawable getGalleryTabBackground(boolean selected){
        int borderColor = ThemeManager.get().getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR);
        int contentColor = ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR);

        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setColor(contentColor);
        if(selected){
            mDrawable.setCornerRadius(5f);
            mDrawable.setStroke(2, borderColor);
        }
        return mDrawable;
    }

    /**
     * Maps fixed string keys to theme colors passed through removeAlpha. Each Start/End pair uses
     * the same color, so any consumer drawing a gradient from them gets a flat fill. All button
     * variants share the navigation bar color, input text is a fixed literal, and button text uses
     * the white default.
     */
    public Map getObreNorTheme(){
        Map<String, String> mapTheme = new HashMap<String, String>();
                mapTheme.put("kGlobalTextColor", GraphicsHelper.removeAlpha(getColor(R.string.K_GLOBAL_TEXT_COLOR)));
                mapTheme.put("kAltTextColor", GraphicsHelper.removeAlpha(getColor(R.string.K_ALT_TEXT_COLOR)));
                mapTheme.put("kLinkTextColor", GraphicsHelper.removeAlpha(getColor(R.string.K_LINK_COLOR)));
                mapTheme.put("kNavigationBarTextColor", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR)));
                mapTheme.put("kInputTextColor", "#333333");
                mapTheme.put("kButtonTextColor", GraphicsHelper.removeAlpha(getDefaultColor()));
                mapTheme.put("kTitlebarTextColor", GraphicsHelper.removeAlpha(getColor(R.string.K_GLOBAL_TEXT_COLOR)));
                mapTheme.put("kTabBackgroundColorStart", GraphicsHelper.removeAlpha(getColor(R.string.K_TAB_BACKGROUND_COLOR)));
                mapTheme.put("kTabBackgroundColorEnd", GraphicsHelper.removeAlpha(getColor(R.string.K_TAB_BACKGROUND_COLOR)));
                mapTheme.put("kNavigationBarColorStart", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_BAR_COLOR)));
                mapTheme.put("kNavigationBarColorEnd", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_BAR_COLOR)));
                mapTheme.put("kTableBackgroundColorStart", GraphicsHelper.removeAlpha(getColor(R.string.K_TABLE_BACKGROUND_COLOR)));
                mapTheme.put("kTableBackgroundColorEnd", GraphicsHelper.removeAlpha(getColor(R.string.K_TABLE_BACKGROUND_COLOR)));
                mapTheme.put("kTableEvenColorStart", GraphicsHelper.removeAlpha(getColor(R.string.K_MUSIC_TABLE_EVEN_COLOR)));
                mapTheme.put("kTableEvenColorEnd", GraphicsHelper.removeAlpha(getColor(R.string.K_MUSIC_TABLE_EVEN_COLOR)));
                mapTheme.put("kTableOddColorStart", GraphicsHelper.removeAlpha(getColor(R.string.K_MUSIC_TABLE_ODD_COLOR)));
                mapTheme.put("kTableOddColorEnd", GraphicsHelper.removeAlpha(getColor(R.string.K_MUSIC_TABLE_ODD_COLOR)));
                mapTheme.put("kButtonColorStart", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_BAR_COLOR)));
                mapTheme.put("kButtonColorEnd", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_BAR_COLOR)));
                mapTheme.put("kPositiveButtonColorStart", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_BAR_COLOR)));
                mapTheme.put("kPositiveButtonColorEnd", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_BAR_COLOR)));
                mapTheme.put("kNegativeButtonColorStart", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_BAR_COLOR)));
                mapTheme.put("kNegativeButtonColorEnd", GraphicsHelper.removeAlpha(getColor(R.string.K_NAVIGATION_BAR_COLOR)));
        return mapTheme;
    }
    /**
     * Builds drawables and color state lists for lists, tabs, action bar, media boxes and
     * navigation buttons; each call builds new objects from the colors current at that moment.
     */
    public final class Factory{

        @SuppressWarnings("deprecation")
        public GradientDrawable newRectangleDrawable(int startColor, int endColor, float radius, int strokeColor, int strokeWidth, int alpha){
            int lStartColor = GraphicsHelper.changeAlpha(startColor,alpha);
            int lEndColor = GraphicsHelper.changeAlpha(endColor,alpha);
            GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{lStartColor, lEndColor});
            mDrawable.setShape(GradientDrawable.RECTANGLE);
            mDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
            mDrawable.setCornerRadius(radius);
            mDrawable.setStroke(strokeWidth, strokeColor);
            return mDrawable;
        }

        /**
         * Zebra striping: odd positions get color 0 (fully transparent), and even positions get
         * the even-row color at alpha 0x33. For example, position 3 gives 3 % 2 = 1, which makes
         * it transparent. When selectable is false both slots hold the same drawable, so pressing
         * changes nothing.
         */
        public StateListDrawable newListColorStates(int position, boolean selectable){
            int defaultColor = position % 2 != 0 ? 0 : GraphicsHelper.changeAlpha(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_EVEN_COLOR), TRANSPARENCY_80);

            ColorDrawable passive = new ColorDrawable(defaultColor);
            ColorDrawable pressed = new ColorDrawable(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR));
            return selectable ? buildStateListDrawable(passive, pressed) : buildStateListDrawable(passive, passive);
        }

        /**
         * Radio-style indicator built from nested ovals. Insets shrink each layer from the
         * container bounds, so in a 32-unit box the outline inset by 7 on each side spans about 18
         * units. In the pressed stack the glow, inset by 10, spans about 12 units, and the color
         * dot, inset by 12, spans about 8 units.
         */
        public StateListDrawable newCompoundButtonDrawable(){
            int size = Utils.pix(32);
            int defaultSize = Utils.pix(18);
            int dotSize = Utils.pix(12);
            int overSize = Utils.pix(10);
            int pressSize = Utils.pix(8);
            int borderSize = Utils.pix(7);

            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(Color.TRANSPARENT);
            background.setSize(size, size);

            GradientDrawable outline = new GradientDrawable();
            outline.setShape(GradientDrawable.OVAL);
            outline.setColor(Color.TRANSPARENT);
            outline.setStroke(2, GraphicsHelper.getHighlightColor());
            outline.setSize(defaultSize, defaultSize);
            outline.setDither(true);

            GradientDrawable glow = new GradientDrawable();
            glow.setShape(GradientDrawable.OVAL);
            glow.setColor(GraphicsHelper.changeAlpha(ThemeManager.this.getColor(R.string.K_NAVIGATION_BAR_COLOR), TRANSPARENCY_95));
            glow.setSize(dotSize, dotSize);
            glow.setDither(true);

            GradientDrawable color = new GradientDrawable();
            color.setShape(GradientDrawable.OVAL);
            color.setColor(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR));
            color.setSize(pressSize, pressSize);
            color.setDither(true);

            GradientDrawable focus = new GradientDrawable();
            focus.setShape(GradientDrawable.OVAL);
            focus.setColor(GraphicsHelper.changeAlpha(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR), TRANSPARENCY_90));
            focus.setSize(size, size);

            LayerDrawable passive = new LayerDrawable(new Drawable[]{background, outline});
            passive.setLayerInset(1, borderSize, borderSize, borderSize, borderSize);

            // The pressed look reuses the whole passive layer list as its bottom layer, so the
            // outline stays visible beneath the glow and dot.
            LayerDrawable pressed = new LayerDrawable(new Drawable[]{passive, glow, color});
            pressed.setLayerInset(1, overSize, overSize, overSize, overSize);
            pressed.setLayerInset(2, dotSize, dotSize, dotSize, dotSize);

            StateListDrawable states = new StateListDrawable();
            int stateChecked = android.R.attr.state_checked;
            int stateFocused = android.R.attr.state_focused;
            int statePressed = android.R.attr.state_pressed;
            int stateWindowFocused = android.R.attr.state_window_focused;

            // The first entry matches any checked state and the second matches any unchecked
            // state, so checked always shows the pressed stack and unchecked always shows the
            // passive one.
            states.addState(new int[]{stateChecked}, pressed);
            states.addState(new int[]{-stateChecked}, passive);
            states.addState(new int[]{stateChecked, -stateWindowFocused }, pressed);
            states.addState(new int[]{-stateChecked, -stateWindowFocused }, passive);
            states.addState(new int[]{-stateChecked, statePressed }, passive);
            states.addState(new int[]{stateChecked, stateFocused }, pressed);
            states.addState(new int[]{-stateChecked, stateFocused }, passive);

            return states;
        }

        /**
         * Tints a bitmap resource with the theme color stored under the given key; if that key is
         * missing, the tint falls back to white through getColor.
         */
        public BitmapDrawable newColoredBitmap(int iconResId, int themeColorKey){
            return GraphicsHelper.tintDrawableResource(iconResId, ThemeManager.this.getColor(themeColorKey));
        }

        /**
         * The normal state shows the bare icon. Pressed or selected shows the same icon drawn over
         * a solid fill in the alt text color, because layer order puts the color first,
         * underneath.
         */
        public StateListDrawable newActionBarIcon(int resId){
            Drawable icon = App.get().getResources().getDrawable(resId);
            ColorDrawable color = new ColorDrawable((ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR)));
            LayerDrawable selectedDrawable = new LayerDrawable(new Drawable[]{color,icon});
            return buildStateListDrawable(
                    icon,
                    selectedDrawable);
        }

        /**
         * Pressed text is white; the empty state set matches everything else, giving the theme
         * color under xmlResId. The order matters, because a catch-all placed first would hide the
         * pressed row.
         */
        public ColorStateList newTextColorStates(int xmlResId){
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed},
                    new int[] { }
            };
            int[] colors = new int[] {
                    Color.WHITE,
                    ThemeManager.this.getColor(xmlResId)
            };
            return new ColorStateList(states, colors);
        }

        /**
         * Translucent dark strip (alpha 140) with an accent bar in the alt text color. The top
         * inset of 42 puts the accent at the bottom: a 48-unit-tall drawable shows a 6-unit bar.
         */
        public Drawable newMediaTitleBackground(){
            int stroke = Utils.pix(1);

            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.parseColor("#FF3D3D3D"));
            background.setSize(stroke, Utils.pix(48));
            background.setAlpha(140);

            GradientDrawable bottomStroke = new GradientDrawable();
            bottomStroke.setShape(GradientDrawable.RECTANGLE);
            bottomStroke.setColor(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR));
            bottomStroke.setSize(stroke, Utils.pix(8));

            LayerDrawable drawable = new LayerDrawable(new Drawable[]{background,bottomStroke});
            drawable.setLayerInset(0, 0, 0, 0, 0);
            drawable.setLayerInset(1, 0, Utils.pix(42), 0, 0);

            return drawable;
        }

        /**
         * Color 0 with alpha 0 draws nothing; it serves as an empty background.
         */
        public ColorDrawable newTransparentDrawable(){
            ColorDrawable drawable = new ColorDrawable();
            drawable.setAlpha(0);
            return drawable;
        }

        /**
         * Applies alpha 0xaa to the given color's drawable.
         */
        public ColorDrawable newSemiTransparentDrawable(int colorInt){
            ColorDrawable drawable = new ColorDrawable(colorInt);
            drawable.setAlpha(TRANSPARENCY_DEFAULT);
            return drawable;
        }

        /**
         * Uses the odd-row table color as the base color.
         */
        public ColorDrawable newSemiTransparentDrawable(){
            return newSemiTransparentDrawable(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_ODD_COLOR));
        }

        /**
         * Highlight color at alpha 0x1a, about 10% opaque.
         */
        public Drawable newDividerHorizontal(){
            int baseColor = GraphicsHelper.getHighlightColor();
            ColorDrawable divider = new ColorDrawable(GraphicsHelper.changeAlpha(baseColor, TRANSPARENCY_90));
            return divider;
        }

        /**
         * Same icon tinted twice: navigation bar color normally, alt text color when pressed or
         * selected.
         */
        public StateListDrawable newCommentBubbleStates() {
            BitmapDrawable normal = newColoredBitmap(R.drawable.ab_comment_icon_light, R.string.K_NAVIGATION_BAR_COLOR);
            BitmapDrawable pressed = newColoredBitmap(R.drawable.ab_comment_icon_light, R.string.K_ALT_TEXT_COLOR);
            return buildStateListDrawable(normal, pressed);
        }

        /**
         * Tab background with a thin separator line at the bottom. The top inset of 1 on the
         * background leaves a one-unit gap above it. Normally the separator layer starts 46 units
         * down, giving a 2-unit line on a 48-unit tab. When pressed it starts 42 down, giving a
         * 6-unit bar, and the press tint layer has no inset, so it covers the full bounds.
         */
        public StateListDrawable newTabStates(){

            final int stroke = Utils.pix(1);

            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(GraphicsHelper.changeAlpha(ThemeManager.this.getColor(R.string.K_TAB_BACKGROUND_COLOR), OPAQUE));

            ColorDrawable pressColor = new ColorDrawable(GraphicsHelper.changeAlpha(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR), TRANSPARENCY_30));

            GradientDrawable bottomStroke = new GradientDrawable();
            bottomStroke.setShape(GradientDrawable.RECTANGLE);
            bottomStroke.setColor(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR));

            GradientDrawable pressBottomStroke = new GradientDrawable();
            pressBottomStroke.setShape(GradientDrawable.RECTANGLE);
            pressBottomStroke.setColor(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR));

            LayerDrawable normal = new LayerDrawable(new Drawable[]{background,bottomStroke});
            normal.setLayerInset(0, 0, stroke, 0, 0);
            normal.setLayerInset(1, 0, Utils.pix(46), 0, 0);

            LayerDrawable pressed = new LayerDrawable(new Drawable[]{background, pressColor, pressBottomStroke});
            pressed.setLayerInset(0, 0, stroke, 0, 0);

            pressed.setLayerInset(2, 0, Utils.pix(42), 0, 0);

            StateListDrawable states = new StateListDrawable();

            final int stateSelected = android.R.attr.state_selected;
            final int statePressed = android.R.attr.state_pressed;
            final int stateFocused = android.R.attr.state_focused;

            // Selected tabs, and any pressed tab, take the pressed look; an unselected, unfocused,
            // unpressed tab takes the normal look. Entry order decides which of several matching
            // specs wins.
            states.addState(new int[]{stateSelected, -stateFocused, -statePressed}, pressed);
            states.addState(new int[]{-stateSelected, -stateFocused, -statePressed}, normal);
            states.addState(new int[]{statePressed}, pressed);
            states.addState(new int[]{stateFocused, stateSelected, -statePressed}, pressed);

            return states;
        }

        /**
         * Uses the same state table as newTabStates but with flat colors: transparent normally,
         * and the separator color when selected or pressed.
         */
        public StateListDrawable newTabHighlightStates(){
            ColorDrawable normal = new ColorDrawable(Color.TRANSPARENT);
            ColorDrawable pressed = new ColorDrawable(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR));

            StateListDrawable states = new StateListDrawable();

            final int stateSelected = android.R.attr.state_selected;
            final int statePressed = android.R.attr.state_pressed;
            final int stateFocused = android.R.attr.state_focused;

            states.addState(new int[]{stateSelected, -stateFocused, -statePressed}, pressed);
            states.addState(new int[]{-stateSelected, -stateFocused, -statePressed}, normal);
            states.addState(new int[]{statePressed}, pressed);
            states.addState(new int[]{stateFocused, stateSelected, -statePressed}, pressed);

            return states;
        }

        /**
         * Vertical divider one unit wide, drawn over the tab background. The line color contrasts
         * with the background: white at alpha 0x1a when brightness is under 200, black otherwise.
         * On a 48-unit-tall tab the top line is inset 47 from the bottom (1 unit), and the
         * separator is inset 46 from the top (2 units). The middle line is inset 10 at both ends,
         * giving 28 units.
         */
        public LayerDrawable newTabDivider(){
            final int line = Utils.pix(1);
            final int offset = Utils.pix(2);
            final int pad = Utils.pix(10);


            int dkColor = GraphicsHelper.getBrightness(ThemeManager.this.getColor(R.string.K_TAB_BACKGROUND_COLOR)) < 200
                    ? GraphicsHelper.changeAlpha(Color.WHITE, TRANSPARENCY_90) : GraphicsHelper.changeAlpha(Color.BLACK, TRANSPARENCY_90);

            GradientDrawable base = new GradientDrawable();
            base.setShape(GradientDrawable.RECTANGLE);
            base.setColor(ThemeManager.this.getColor(R.string.K_TAB_BACKGROUND_COLOR));
            base.setSize(line, Utils.pix(48));

            GradientDrawable bottomStroke = new GradientDrawable();
            bottomStroke.setShape(GradientDrawable.RECTANGLE);
            bottomStroke.setColor(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR));
            bottomStroke.setSize(line, offset);

            GradientDrawable topStroke = new GradientDrawable();
            topStroke.setShape(GradientDrawable.RECTANGLE);
            topStroke.setColor(dkColor);
            topStroke.setSize(line, line);

            GradientDrawable stroke = new GradientDrawable();
            stroke.setShape(GradientDrawable.RECTANGLE);
            stroke.setColor(dkColor);
            stroke.setSize(line, Utils.pix(26));

            LayerDrawable layered = new LayerDrawable(new Drawable[] { base, topStroke, bottomStroke, stroke });
            layered.setLayerInset(0, 0, 0, 0, 0);
            layered.setLayerInset(1, 0, 0, 0, Utils.pix(47));
            layered.setLayerInset(2, 0, Utils.pix(46), 0, 0);
            layered.setLayerInset(3, 0, pad, 0, pad);

            return layered;
        }

        /**
         * Normal text is white on tabs darker than brightness 200 and black otherwise. Pressed or
         * selected text is chosen the same way against the separator color at alpha 0xb2, which is
         * the press tint used by newTabStates.
         */
        public ColorStateList newTabTextColorStates(){
            int color;
            int normalColor = ThemeManager.this.getColor(R.string.K_TAB_BACKGROUND_COLOR);
            int backgroundBrightness = GraphicsHelper.getBrightness(normalColor);
            color = backgroundBrightness < 200 ? Color.WHITE : Color.BLACK;

            int pressColor = GraphicsHelper.changeAlpha(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR), TRANSPARENCY_30);
            int pressBackgroundBrightness = GraphicsHelper.getBrightness(pressColor);
            int pressedTextColor = pressBackgroundBrightness < 200 ? Color.WHITE : Color.BLACK;

            return buildColorStateList(color, pressedTextColor);
        }

        /**
         * The normal state gets the contrast color faded to alpha 0xb2; pressed or selected gets
         * the full contrast color, so the active sub-tab stands out.
         */
        public ColorStateList newSubTabTextColorStates(){
            int color;
            int backgroundColor = ThemeManager.this.getColor(R.string.K_TAB_BACKGROUND_COLOR);
            int backgroundBrightness = GraphicsHelper.getBrightness(backgroundColor);
            color = backgroundBrightness < 200 ? Color.WHITE : Color.BLACK;
            return buildColorStateList(
                GraphicsHelper.changeAlpha(color, TRANSPARENCY_30),
                color
            );
        }

        /**
         * Single-color version of the contrast rule above: white below brightness 200, black
         * otherwise.
         */
        public int newSubTabTextColor(){
            int backgroundColor = ThemeManager.this.getColor(R.string.K_TAB_BACKGROUND_COLOR);
            int brightness = GraphicsHelper.getBrightness(backgroundColor);
            return brightness < 200 ? Color.WHITE : Color.BLACK;
        }

        public BitmapDrawable newTabIndicator(){
            BitmapDrawable drawable = newColoredBitmap(R.drawable.slider_tab_arrow, R.string.K_NAVIGATION_BAR_COLOR);
            return drawable;
        }

        /**
         * Transparent background behind the alt-colored underline.
         */
        public LayerDrawable newAltStrokeBackground(boolean inset){
            return newAltStrokeBackground(inset, Color.TRANSPARENT);
        }

        /**
         * Row background with a one-unit underline in the alt text color. The top inset of 31 on a
         * 32-unit background puts the line at the bottom edge. With inset true it is also pulled
         * in 16 units from each side.
         */
        public LayerDrawable newAltStrokeBackground(boolean inset, int colorBg){

            GradientDrawable background = new GradientDrawable();
            background.setColor(colorBg);
            background.setShape(GradientDrawable.RECTANGLE);
            background.setSize(Utils.getDeviceWidth(), Utils.pix(32));

            GradientDrawable stroke = new GradientDrawable();
            stroke.setShape(GradientDrawable.RECTANGLE);
            stroke.setColor(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR));
            stroke.setSize(Utils.getDeviceWidth(), Utils.pix(1));

            LayerDrawable layered = new LayerDrawable(new Drawable[]{background, stroke});

            int offset = inset ? Utils.pix(16) : 0;
            layered.setLayerInset(1, offset , Utils.pix(31), offset, 0);

            return layered;
        }

        /**
         * Same layout as newAltStrokeBackground without the side inset, with the line in the
         * separator color.
         */
        public LayerDrawable newSeparatorStrokeBackground(int colorBg){
            GradientDrawable background = new GradientDrawable();
            background.setColor(colorBg);
            background.setShape(GradientDrawable.RECTANGLE);
            background.setSize(Utils.getDeviceWidth(), Utils.pix(32));

            GradientDrawable stroke = new GradientDrawable();
            stroke.setShape(GradientDrawable.RECTANGLE);
            stroke.setColor(ThemeManager.this.getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR));
            stroke.setSize(Utils.getDeviceWidth(), Utils.pix(1));

            LayerDrawable layered = new LayerDrawable(new Drawable[]{background, stroke});
            layered.setLayerInset(1, 0, Utils.pix(31), 0, 0);

            return layered;
        }

        /**
         * Alt text color at alpha 0x33; newMediaBox(boolean) and newTwoToneBox build on it.
         */
        public GradientDrawable newMediaBox(){
            GradientDrawable normal = new GradientDrawable();
            normal.setColor(GraphicsHelper.changeAlpha(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR), TRANSPARENCY_80));
            normal.setShape(GradientDrawable.RECTANGLE);
            return normal;
        }

        /**
         * Returns the plain translucent box unless pressable. In that case pressed or selected
         * states switch to an opaque fill in the alt text color.
         */
        public Drawable newMediaBox(boolean pressable){
            Drawable drawable = newMediaBox();
            if(pressable){
                GradientDrawable pressed = new GradientDrawable();
                pressed.setColor(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR));
                pressed.setShape(GradientDrawable.RECTANGLE);
                drawable = buildStateListDrawable(drawable, pressed);
            }
            return drawable;
        }

        /**
         * Global text color at alpha 40 of 255, under a square resource overlay drawn on top.
         */
        public LayerDrawable newBeveledMediaBox() {
            GradientDrawable color = new GradientDrawable();
            color.setColor(GraphicsHelper.changeAlpha(ThemeManager.this.getColor(R.string.K_GLOBAL_TEXT_COLOR), 40));
            color.setShape(GradientDrawable.RECTANGLE);
            Drawable mediabox = App.get().getResources().getDrawable(R.drawable.mediabox_square);

            LayerDrawable layered = new LayerDrawable(new Drawable[]{color, mediabox});

            return layered;
        }

        public GradientDrawable newProgressViewBackground() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ThemeManager.this.getColor(R.string.K_TABLE_BACKGROUND_COLOR));
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(2);
            return drawable;
        }

        /**
         * Stacks a shadow, a bitmap tinted with the navigation bar color, a gradient overlay and a
         * highlight, bottom to top. The three resource lookups are cast to BitmapDrawable, so
         * those resources must decode as bitmaps.
         */
        public LayerDrawable newPictureFrame() {
            Resources rez = App.get().getResources();
            BitmapDrawable shadow = (BitmapDrawable) rez.getDrawable(R.drawable.action_modal_shadow);
            BitmapDrawable color = newColoredBitmap(R.drawable.action_modal_color, R.string.K_NAVIGATION_BAR_COLOR);
            BitmapDrawable gradient = (BitmapDrawable) rez.getDrawable(R.drawable.test_ios_overlay);
            BitmapDrawable highlight = (BitmapDrawable) rez.getDrawable(R.drawable.action_modal_highlight);
            LayerDrawable layered = new LayerDrawable(new Drawable[]{shadow, color, gradient, highlight});
            layered.setAlpha(OPAQUE);
            return layered;
        }

        /**
         * Adds a band of the global text color at alpha 40 over the media box. A top box covers
         * all but the bottom 17 units; otherwise the band starts 22 units from the top.
         */
        public LayerDrawable newTwoToneBox(boolean topBox) {
            Drawable box = newMediaBox();
            GradientDrawable color = new GradientDrawable();
            color.setColor(ThemeManager.this.getColor(R.string.K_GLOBAL_TEXT_COLOR));
            color.setShape(GradientDrawable.RECTANGLE);
            color.setAlpha(40);

            LayerDrawable layered = new LayerDrawable(new Drawable[]{box, color});
            if(topBox){
                layered.setLayerInset(1, 0, 0, 0, Utils.pix(17));
            }else{
                layered.setLayerInset(1, 0, Utils.pix(22), 0, 0);
            }
            return layered;
        }

        /**
         * Solid navigation bar color; when overLap is true it gets alpha 0xaa so content behind it
         * shows through.
         */
        public Drawable newActionBarBackground(boolean overLap){
            int defaultBackgroundColor = ThemeManager.this.getColor(R.string.K_NAVIGATION_BAR_COLOR);
            ColorDrawable cDrawable = new ColorDrawable(defaultBackgroundColor);
            if(overLap){
                cDrawable.setAlpha(TRANSPARENCY_DEFAULT);
            }
            return cDrawable;
        }

        /**
         * White line with an intrinsic size of 100×1 and alpha 115 of 255.
         */
        public GradientDrawable newWhiteHighlightLine() {
            GradientDrawable hightlight = new GradientDrawable();
            hightlight.setColor(Color.WHITE);
            hightlight.setShape(GradientDrawable.RECTANGLE);
            hightlight.setSize(100, 1);
            hightlight.setAlpha(115);
            return hightlight;
        }

        /**
         * Alpha is applied only below 255, so OPAQUE leaves the theme color's own alpha untouched.
         * Each bottom-to-top gradient comes from successive getHsvChange shifts: -0.20 for the
         * passive base, then +0.10 for both the passive end and the pressed base, then +0.20 for
         * the pressed end. The passive end and the pressed start are therefore the same color. Box
         * mode adds a 1-pixel stroke in the alt text color to both states.
         */
        public StateListDrawable newNavigationButtonStates(int alpha, boolean isBox){
            int baseColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR);

            if(alpha < OPAQUE){
                baseColor = GraphicsHelper.changeAlpha(baseColor, alpha);
            }

            int basePassColor = GraphicsHelper.getHsvChange(baseColor, -0.20f);
            int passGradColor = GraphicsHelper.getHsvChange(basePassColor, 0.10f);

            int basePressColor = GraphicsHelper.getHsvChange(basePassColor, 0.10f);
            int pressGradColor = GraphicsHelper.getHsvChange(basePressColor, 0.20f);

            GradientDrawable passive = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{basePassColor, passGradColor});
            GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{basePressColor, pressGradColor});

            if(isBox){
                passive.setGradientRadius(0.8f);
                passive.setStroke(1, ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));

                pressed.setGradientRadius(0.8f);
                pressed.setStroke(1, ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
            }
            return buildStateListDrawable(passive, pressed);
        }

    }

    /**
     * Builds button backgrounds, close buttons and button text colors; only the text color list is
     * cached per instance.
     */
    public final class Button{

        private ColorStateList textColorStates;

        /**
         * Rounded rectangle in the navigation bar color, becoming the alt text color when pressed
         * or selected. Insets of 2 left, 0 top, 2 right and 3 bottom keep both states the same
         * size inside the view bounds.
         */
        public StateListDrawable newBackgroundStates(){
            Resources rez = App.get().getResources();
            Drawable overlay = rez.getDrawable(R.drawable.button_overlay_matte);

            GradientDrawable buttonColor =  new GradientDrawable();
            buttonColor.setColor(ThemeManager.this.getColor(R.string.K_NAVIGATION_BAR_COLOR));
            buttonColor.setShape(GradientDrawable.RECTANGLE);
            buttonColor.setCornerRadius(7f);
            LayerDrawable layeredNormal = new LayerDrawable(new Drawable[]{
                buttonColor
            });
            layeredNormal.setLayerInset(0, 2, 0, 2, 3);

            GradientDrawable buttonColorPress =  new GradientDrawable();
            buttonColorPress.setShape(GradientDrawable.RECTANGLE);
            buttonColorPress.setColor(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR));
            buttonColorPress.setCornerRadius(7f);
            LayerDrawable layeredPressed = new LayerDrawable(new Drawable[]{
                buttonColorPress
            });
            layeredPressed.setLayerInset(0, 2, 0, 2, 3);

            return ThemeManager.buildStateListDrawable(layeredNormal, layeredPressed);

        }

        /**
         * Same shapes as newBackgroundStates but with the overlay drawn on top of each color.
         * Alpha 0x99 (153) is set on the whole state list, so every state is equally translucent.
         */
        public StateListDrawable newBackgroundStatesSemiTransparent(){
            final Resources rez = App.get().getResources();
            final Drawable overlay = rez.getDrawable(R.drawable.button_overlay_matte);

            GradientDrawable buttonColor =  new GradientDrawable();
            buttonColor.setColor(ThemeManager.this.getColor(R.string.K_NAVIGATION_BAR_COLOR));
            buttonColor.setShape(GradientDrawable.RECTANGLE);
            buttonColor.setCornerRadius(7f);
            LayerDrawable layeredNormal = new LayerDrawable(new Drawable[]{
                buttonColor, overlay
            });
            layeredNormal.setLayerInset(0, 2, 0, 2, 3);

            GradientDrawable buttonColorPress =  new GradientDrawable();
            buttonColorPress.setShape(GradientDrawable.RECTANGLE);
            buttonColorPress.setColor(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR));
            buttonColorPress.setCornerRadius(7f);
            LayerDrawable layeredPressed = new LayerDrawable(new Drawable[]{
                buttonColorPress, overlay
            });
            layeredPressed.setLayerInset(0, 2, 0, 2, 3);

            final StateListDrawable stateList = ThemeManager.buildStateListDrawable(layeredNormal, layeredPressed);
            stateList.setAlpha(TRANSPARENCY_40);
            return stateList;
        }

        /**
         * Oval in the navigation bar color, switching to the alt text color when pressed or
         * selected. The close-icon resource is layered on top in both states.
         */
        public StateListDrawable newFlatCloseButtonStates(){
            Resources rez = App.get().getResources();
            Drawable buttonFinish = rez.getDrawable(R.drawable.golden_ticket_close);

            GradientDrawable color =  new GradientDrawable();
            color.setShape(GradientDrawable.OVAL);
            color.setColor(
                ThemeManager.this.getColor(R.string.K_NAVIGATION_BAR_COLOR)
            );
            LayerDrawable layeredNormal = new LayerDrawable(new Drawable[]{
                color, buttonFinish
            });

            GradientDrawable colorPress =  new GradientDrawable();
            colorPress.setShape(GradientDrawable.OVAL);
            colorPress.setColor(
                    ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR)
            );
            LayerDrawable layeredPressed = new LayerDrawable(new Drawable[]{
                    colorPress, buttonFinish
            });

            return ThemeManager.buildStateListDrawable(layeredNormal, layeredPressed);
        }

        /**
         * Builds through the static FACTORY, which is already set once the class has initialised.
         * The color bitmap is tinted per state and the close overlay drawn above it.
         */
        public StateListDrawable newCloseButtonStates(){
            Resources rez = App.get().getResources();
            Drawable buttonFinish = rez.getDrawable(R.drawable.close_button_overlay);

            BitmapDrawable color =  FACTORY.newColoredBitmap(R.drawable.close_button_color, R.string.K_NAVIGATION_BAR_COLOR);
            LayerDrawable layeredNormal = new LayerDrawable(new Drawable[]{
                    color, buttonFinish
            });

            BitmapDrawable colorPress =  FACTORY.newColoredBitmap(R.drawable.close_button_color, R.string.K_ALT_TEXT_COLOR);
            LayerDrawable layeredPressed = new LayerDrawable(new Drawable[]{
                    colorPress, buttonFinish
            });

            return ThemeManager.buildStateListDrawable(layeredNormal, layeredPressed);
        }

        /**
         * Built once and cached on this Button instance. Both entries use the fixed white default,
         * so the text does not change when pressed.
         */
        public ColorStateList newTextColorStates(){
            if(textColorStates == null){
                int defaultColor = ThemeManager.this.getDefaultColor();
                int[][] states = new int[][] {
                        new int[] { android.R.attr.state_pressed},
                        new int[0]
                };
                int[] colors = new int[] {
                        defaultColor,
                        defaultColor
                };
                textColorStates = new ColorStateList(states, colors);
            }
            return textColorStates;
        }
    }

    /**
     * Builds list-bubble backgrounds, tails and text colors; the arrow dimensions are fixed when
     * LIST_BUBBLE is created during class initialisation.
     */
    public class ListBubble{

        private ColorStateList titleTextStates;
        private ColorStateList bodyTextStates;
        public final int arrowWidth = Utils.pix(20);
        public final int arrowHeight = Utils.pix(40);

        ListBubble(){}

        /**
         * Created once; dark gray text normally, white when pressed or selected, matching the
         * alt-colored selected background.
         */
        public ColorStateList getTitleColorStates(){
            if(titleTextStates == null){
                titleTextStates = buildColorStateList(Color.DKGRAY, Color.WHITE);
            }
            return titleTextStates;
        }
        /**
         * Created once; black text normally, white when pressed or selected.
         */
        public ColorStateList getBodyColorStates(){
            if(bodyTextStates == null){
                bodyTextStates = buildColorStateList(Color.BLACK, Color.WHITE);
            }
            return bodyTextStates;
        }

        /**
         * Light gray when highlighted, white otherwise; the selected state uses the alt text
         * color. Both states get alpha 0xd9 (217), and the stroke width of 0 draws no border.
         */
        public StateListDrawable newBackgroundStates(boolean needsHighlight){
            int bgColor = needsHighlight ? Color.LTGRAY : Color.WHITE;
            GradientDrawable normal = FACTORY.newRectangleDrawable(bgColor, bgColor, 0f, 0, 0, TRANSPARENCY_15);

            int color = ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR);
            GradientDrawable selected = FACTORY.newRectangleDrawable(color, color, 0f, color, 0, TRANSPARENCY_15);
            return buildStateListDrawable(normal, selected);
        }

        /**
         * Triangle tail sized arrowWidth×arrowHeight, so PathShape scales the path to whatever
         * bounds it gets. Pointing right, the tip sits at (arrowWidth, arrowHeight/2): the right
         * edge, halfway down. Pointing left, it sits at the left edge with the flat side on the
         * right. Both states share the same Path object.
         */
        public StateListDrawable newBubbleTailStates(boolean pointRight, boolean needsHighlight){
            Path path = new Path();
            if(pointRight){
                path.moveTo(0, 0); // top
                path.lineTo(arrowWidth, arrowHeight/2); // tip
                path.lineTo(0, arrowHeight); // bottom
                path.lineTo(0, 0); // top start over
                path.close();
            }else{
                path.moveTo(arrowWidth, 0); // top
                path.lineTo(arrowWidth, arrowHeight); // bottom
                path.lineTo(0, arrowHeight/2); // tip
                path.lineTo(arrowWidth, 0);// top
                path.close();
            }
            ShapeDrawable normal = new ShapeDrawable(new PathShape(path, arrowWidth, arrowHeight));
            if(needsHighlight){
                normal.getPaint().setColor(Color.LTGRAY);
            }else{
                normal.getPaint().setColor(Color.WHITE);
            }
            // Alpha is set after setColor, because setColor also replaces the paint's alpha with
            // the color's own; in the reverse order the 0xd9 alpha would be lost.
            normal.getPaint().setAlpha(TRANSPARENCY_15);

            ShapeDrawable selected = new ShapeDrawable(new PathShape(path, arrowWidth, arrowHeight));
            selected.getPaint().setColor(ThemeManager.this.getColor(R.string.K_ALT_TEXT_COLOR));
            // Same ordering reason as for the normal state: the alpha must follow setColor so it
            // matches the background's 0xd9.
            selected.getPaint().setAlpha(TRANSPARENCY_15);
            return buildStateListDrawable(normal, selected);
        }
    }
}
