/*
 * Checks Validator's email and minimum-age rules, with birthdays taken relative to today so the
 * age cases hold on any day the test runs.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The rules behind the sign-up, golden ticket and unlock forms and the age gate. */
public class ValidatorTest {

	@Test
	public void emailNeedsANameADomainAndATopLevelDomainOfTwoLettersOrMore() {
		assertTrue(Validator.validateEmailAddress("ada@example.org"));
		assertTrue(Validator.validateEmailAddress("ada.lovelace@mail.example.co"));
		assertFalse(Validator.validateEmailAddress("ada@example"));
		assertFalse(Validator.validateEmailAddress("ada@example.c"));
		assertFalse(Validator.validateEmailAddress("@example.org"));
		assertFalse(Validator.validateEmailAddress("ada example.org"));
		assertFalse(Validator.validateEmailAddress(""));
		// Null is rejected rather than thrown on.
		assertFalse(Validator.validateEmailAddress(null));
	}

	@Test
	public void thirteenIsReachedOnTheBirthdayItself() {
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -13);
		// A birthday exactly thirteen years ago today counts as thirteen.
		assertTrue(age13(birthday));
		birthday.add(Calendar.DATE, 1); // thirteen tomorrow
		assertFalse(age13(birthday));
		// Two months before that date puts the thirteenth birthday about two months in the past.
		birthday.add(Calendar.MONTH, -2);
		assertTrue(age13(birthday));
		assertFalse(Validator.validateAge(13, 0, 0, 1990)); // no day given
	}

	private static boolean age13(Calendar birthday) {
		// Arguments are the minimum age, then day, month and year; the month is Calendar's
		// zero-based one, January being 0.
		return Validator.validateAge(13, birthday.get(Calendar.DATE), birthday.get(Calendar.MONTH), birthday.get(Calendar.YEAR));
	}
}
