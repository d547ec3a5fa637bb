/*
 * Downloads a binary property list and parses it into gallery rows plus two optional extras, a
 * modal row and a golden ticket id. Rows come from the homephotos array, and their image URLs are
 * then rewritten for the configured view style. Either extra sets forceIsDataReady. equals
 * compares the inherited rows and both extras.
 */
package com.zalralor.app_1588.home;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class HomeModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    public static final String TAG = HomeModel.class.getName();

    /**
     * Resource ids of column key strings; Keys.get turns such an id into the key text used for
     * DataRow lookups.
     */
    public static final int CAPTION = R.string.K_CAPTION;
    public static final int ACTION_TITLE = R.string.K_ACTION_TITLE;
    public static final int ACTION_URL = R.string.K_ACTION_URL;
    public static final int DETAIL_TEXT = R.string.K_DETAIL_TEXT;
    public static final int TITLE = R.string.K_TITLE;
    public static final int URL = R.string.K_URL;
    public static final int ONE_X = R.string.K_ONE_X;
    public static final int IMG = R.string.K_IMG;
    public static final int ID = R.string.K_ID;

    public enum TransitionType {
        DefaultFade,

        ShiftLeft,
        ShiftRight,

        RevealFromRight,
        RevealFromLeft,
        RevealFromTop,
        RevealFromBottom,

        MoveInFromLeft,
        MoveInFromRight,
        MoveInFromTop,
        MoveInFromBottom,

        LaunchClose,
        LaunchOpen,
    }

    /**
     * Feed fields dropped from each photo row.
     */
    private List<String> omittedKeys = Arrays.asList(new String[] { "guid", "pubDate" });
    /**
     * Fields dropped when flattening the modal dictionary.
     */
    private List<String> omittedModalKeys = Arrays.asList(new String[] { "width", "height", "@2x" });
    private DataRow modalDataRow;
    private String goldenTicketId;

    public HomeModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        // The cast requires a dictionary root; download, parse and cast failures all propagate out
        // of the constructor.
        NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);

        parseSimpleList(rootDict, "homephotos", omittedKeys);

        // Parsing the modal object
        convertImageUrls();
        // Optional; without it modalDataRow stays null.
        NSDictionary modal = (NSDictionary)rootDict.objectForKey("modal");

        if (modal != null) {
            NSUtils.resetIndex(); // force the index to be reset to 0
            modalDataRow = new DataRow(15); // mid size caption data enum
            NSUtils.parseDictFlatten(modal, modalDataRow, omittedModalKeys);
            forceIsDataReady = true;
        }

        goldenTicketId = NSUtils.parseString(rootDict, "golden_ticket");

        // A non-empty ticket alone also forces data ready, even with no modal.
        if (! Utils.isEmpty(goldenTicketId)) {
            forceIsDataReady = true;
        }
    }

    @Override
    public boolean equals(Object o) {
        // True only for another HomeModel whose inherited rows, modal row and golden ticket id all
        // match.
        boolean equals = false;

        if (o == null) {
            return equals;
        }

        if ( o instanceof HomeModel) {
            HomeModel model = (HomeModel)o;
            equals = super.equals(o); /* Parse data rows */

            if (equals) {
                boolean modalRowEqual = modalDataRowEqual(model.getModalDataRow());
                boolean goldenTicketEqual = goldenTicketIdEqual(model.getGoldenTicketId());
                equals = modalRowEqual && goldenTicketEqual;
            }
        }
        return equals;
    }

    private boolean modalDataRowEqual(DataRow oModalDataRow) {
        boolean equal = false;

        // Two null rows match; a null row never matches a present one.
        if (modalDataRow == null && oModalDataRow == null) {
            equal = true;
        } else if (modalDataRow != null && oModalDataRow != null) {
            equal = modalDataRow.equals(oModalDataRow);
        }
        return equal;
    }

    private boolean goldenTicketIdEqual(String oGoldenTicketId) {
        boolean equal = false;

        // Two ids that Utils.isEmpty reports empty match each other; an empty id never matches a
        // non-empty one.
        if (Utils.isEmpty(goldenTicketId) && Utils.isEmpty(oGoldenTicketId)) {
            equal = true;
        } else if (!Utils.isEmpty(goldenTicketId) && !Utils.isEmpty(oGoldenTicketId)) {
            equal = goldenTicketId.equals(oGoldenTicketId);
        }
        return equal;
    }

    /**
     * Rewrites each row's image URL in place: coverflow fits images to CoverFlow.DEFAULT_SIZE, any
     * other style uses the scaled-background width rewrite. Rows with an empty image value are
     * left unchanged.
     */
    private void convertImageUrls() {
        ConfigManager confMan = ConfigManager.get();
        boolean coverFlow = confMan.getValue(R.string.K_HOME_VIEW_STYLE).equalsIgnoreCase("coverflow");
        String img = Keys.get(R.string.K_IMG);

        for (DataRow row : dataRows) {
            String val = row.getValue(img);

            if (! Utils.isEmpty(val)) {
                if (coverFlow) {
                    val = UrlUtils.maxFitToSize(val, CoverFlow.DEFAULT_SIZE.x, CoverFlow.DEFAULT_SIZE.y);
                } else {
                    val = UrlUtils.changeWidthScaledBackground(val);
                }
                // Replaces the value at the key's own index, so the row's column layout is
                // unchanged.
                int imgKeyIdx = row.getIndex(img);
                row.values[imgKeyIdx] = val;
            }
        }
    }

    DataRow getModalDataRow() {
        return modalDataRow;
    }

    String getGoldenTicketId() {
        return goldenTicketId;
    }
}
