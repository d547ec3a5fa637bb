/*
 * Writes a list under one name through the FileSystemAccessor singleton, reads it back and
 * compares, then reads a name never written.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feeds' disk cache: objects serialised into the application's files and read back. */
@RunWith(RobolectricTestRunner.class)
public class FileSystemAccessorTest {

	@Test
	public void objectWrittenToFileIsReadBackAndMissingFileGivesNull() {
		ArrayList<String> feed = new ArrayList<String>(Arrays.asList("news", "tour"));
		assertTrue(FileSystemAccessor.get().putObjectToFile("12345", feed));
		// assertEquals compares contents, so a list read back from the file passes.
		assertEquals(feed, FileSystemAccessor.get().getReadFileToObject("12345"));
		assertNull(FileSystemAccessor.get().getReadFileToObject("67890"));
	}
}
