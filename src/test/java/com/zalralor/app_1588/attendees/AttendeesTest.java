/*
 * Opens the attendees screen through the app's link launcher and checks the list and the count
 * shown in its title. It then narrows the list with the search field and checks that tapping an
 * attendee starts a view intent for their page on the backend server.
 */
package com.zalralor.app_1588.attendees;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalralor.app_1588.R;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendeesTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void searchNarrowsTheListAndAnAttendeeOpensTheirPage() throws Exception {
		Activity host = host();
		new LaunchActionHelper(host, "moro://AttendeesViewController", "RecentActivity").run(); // the app's links carry no title
		Activity attendees = open(started(host));
		awaitTexts(attendees, "Attendees (2)", "Ada Lovelace", "Grace Hopper", "Localhost Records");

		((EditText) attendees.findViewById(R.id.search_text)).setText("records");
		awaitTexts(attendees, "Attendees (1)");
		assertFalse(texts(attendees).contains("Ada Lovelace"));
		tap(attendees, "Grace Hopper");
		Intent page = started(attendees);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page is an ACTION_VIEW intent on a URL built from the backend's base address and the
		// attendee's path.
		assertEquals(BackendServer.BASE + "/grace", page.getDataString());
	}
}
