/*
 * Checks both tabs of the locations screen. The list tab shows the places and opens one place's
 * detail by guid. The map tab puts a marker for each place, and tapping a marker's info window
 * opens the same detail. Each tab is a child activity reached through AppUnderTest.tab by its tag.
 */
package com.zalralor.app_1588.locations;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.google.android.gms.maps.model.Marker;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationsTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void listedPlaceOpensWithItsDetails() throws Exception {
		Activity locations = open(tab("LocationsViewController"));
		awaitTexts(locations, "LIST");
		// The list tab is the one shown first, so its tag is read from the TabHost instead of
		// being written out.
		Activity list = AppUnderTest.tab(locations, ((TabHost) locations.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertEquals(LocationsList.class, list.getClass());
		awaitTexts(list, "Localhost Records", "Le Loopback");

		tap(list, "Le Loopback");
		Intent intent = started(list);
		assertEquals(LocationsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("702", intent.getStringExtra(IntentExtras.get("guid")));
		Activity place = open(intent);
		awaitTexts(place, "Le Loopback", "Check in", "INFO", "COMMENTS");
		assertTrue(page(place), page(place).contains("Where the tour starts."));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mapMarksThePlacesAndOpensOne() throws Exception {
		Activity locations = open(tab("LocationsViewController"));
		awaitTexts(locations, "MAP");
		Activity map = AppUnderTest.tab(locations, "Map");
		// The markers are read by reflection from the private field locationMarkers, so renaming
		// that field breaks this test at getDeclaredField.
		Field field = LocationsMap.class.getDeclaredField("locationMarkers");
		field.setAccessible(true);
		List<Marker> markers = (List<Marker>) field.get(map);
		// Two places are listed, so the wait ends once both markers exist; the second one must be
		// Le Loopback.
		await(() -> markers.size() == 2);
		Marker loopback = markers.get(1);
		assertEquals("Le Loopback", loopback.getTitle());

		loopback.showInfoWindow(); // tapped
		// With the info window shown, tapping its title text starts the detail for guid "702".
		tap(map, "Le Loopback");
		Intent intent = started(map);
		assertEquals(LocationsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("702", intent.getStringExtra(IntentExtras.get("guid")));
	}
}
