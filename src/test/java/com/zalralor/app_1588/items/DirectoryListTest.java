/*
 * Checks the directory screen in its list mode. It opens from its link and waits for the
 * expandable list to fill. Group headers and each child's title are then flattened into one list,
 * so the order can be checked. Last, it clicks the first child of the second group and checks the
 * ItemsDetail intent and the screen it opens.
 */
package com.zalralor.app_1588.items;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectoryListTest {

	@Test
	public void directoryIsListedByGroupAndOpensAnEntry() throws Exception {
		AppUnderTest.start();
		Activity directory = open(link(host(), "moro://DirectoryViewController")); // K_ITEM_VIEW_DEFAULT is "list"
		assertEquals(DirectoryList.class, directory.getClass());
		ExpandableListView list = first(directory.getWindow().getDecorView(), ExpandableListView.class);
		// The adapter fills only after the data arrives, so waiting on the group count keeps the
		// test from reading an empty list.
		await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			shown.add(String.valueOf(adapter.getGroup(g)));
			// Child titles are read by building each child view with a null convertView and taking
			// its R.id.title text; group headers go through String.valueOf(getGroup).
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				shown.add(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.title)).getText().toString());
		}
		// "Band" holds two entries and "Crew" one, so group 1, child 0 is "Lee Router", the row
		// clicked below.
		assertEquals(Arrays.asList("Band", "Ana Port", "Sam Socket", "Crew", "Lee Router"), shown);

		// The packed child position (group 1, child 0) is converted to the flat row index that the
		// ListView clicks by.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent entry = started(directory);
		assertEquals(ItemsDetail.class.getName(), entry.getComponent().getClassName());
		assertEquals("1603", entry.getStringExtra(IntentExtras.get("guid")));
		assertEquals(6, entry.getIntExtra(IntentExtras.get("itemType"), 0));
		awaitTexts(open(entry), "Lee Router", "Sound");
	}
}
