/*
 * Checks DateHelper against fixed calendar days: ISO text parsing and formatting, the packed
 * numeric forms, ISO weekday numbers and names, comparisons that ignore the time of day, and the
 * far-future threshold.
 */
package com.syvito.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateHelperTest {

	@Test
	public void isoDatesRoundTripZeroPadded() {
		Date d = DateHelper.parseIsoDate("2026-03-05");
		assertEquals("2026-03-05", DateHelper.isoFormatDate(d));
		// intizeYMD packs the day as 2026*10000 + 3*100 + 5 = 20260305; intizeYMDHM appends hour
		// and minute, which are 0000 because a parsed ISO date sits at midnight.
		assertEquals(20260305L, DateHelper.intizeYMD(d));
		assertEquals(202603050000L, DateHelper.intizeYMDHM(d));
		assertEquals("2026-03-06", DateHelper.isoFormatDate(DateHelper.addDays(d, 1)));
	}

	@Test
	public void badDatesGiveTheDefault() {
		// Month 13 and day 40 give null rather than a rolled-over date, and the one-argument form
		// has no default to fall back to.
		assertNull(DateHelper.parseIsoDate("2026-13-40"));
		assertNull(DateHelper.parseIsoDate(null));
		Date def = new Date(0);
		assertEquals(def, DateHelper.parseIsoDate("soon", def));
	}

	@Test
	public void weekdaysAreIsoNumbered() {
		assertEquals(1, DateHelper.isoWeekDay(DateHelper.parseIsoDate("2026-12-14"))); // a Monday
		assertEquals(7, DateHelper.isoWeekDay(DateHelper.parseIsoDate("2026-12-20"))); // a Sunday
		// Each digit is an ISO day, 1 = Monday to 7 = Sunday; true asks for the short names joined
		// by ", ", false for full names.
		assertEquals("Mon, Wed, Sun", DateHelper.formatIsodays("137", true));
		assertEquals("Friday", DateHelper.formatIsodays("5", false));
	}

	@Test
	public void comparisonsAreByDay() {
		Date morning = DateHelper.parseIsoDate("2026-12-16");
		// Twenty hours past midnight is still the same calendar day, so isDateBeforeDate is false
		// and isSameDate true although the times differ.
		Date evening = new Date(morning.getTime() + 20 * 3600 * 1000L);
		assertFalse(DateHelper.isDateBeforeDate(morning, evening));
		assertTrue(DateHelper.isSameDate(morning, evening));
		assertTrue(DateHelper.isDateBeforeDate(morning, DateHelper.addDays(evening, 1)));
		assertTrue(DateHelper.isToday(new Date()));
		assertTrue(DateHelper.isEpoch(DateHelper.parseIsoDate("1970-01-01")));
	}

	@Test
	public void farFutureIsMoreThanAWeekAhead() {
		// addDays with null counts from now; exactly FAR_FUTURE_DAYS ahead is not far future and
		// one day more is, so the test is strictly greater than; null text gives false.
		assertFalse(DateHelper.isFarFuture(DateHelper.isoFormatDate(DateHelper.addDays(null, DateHelper.FAR_FUTURE_DAYS))));
		assertTrue(DateHelper.isFarFuture(DateHelper.isoFormatDate(DateHelper.addDays(null, DateHelper.FAR_FUTURE_DAYS + 1))));
		assertFalse(DateHelper.isFarFuture(null));
	}
}
