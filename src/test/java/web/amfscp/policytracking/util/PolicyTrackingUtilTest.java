/*
 * Checks PolicyTrackingUtil's date rewriting across locales and its word capitalising, including
 * with slashes.
 */
package web.amfscp.policytracking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

/**
 * The date and capitalising helpers that the channel sections rest on.
 */
public class PolicyTrackingUtilTest {

	@Test
	public void testDatesAreRewrittenInTheGivenLocale() throws Exception {
		// The same English input is written back with the month abbreviated in the given locale:
		// "Aug" becomes "Agu" for Indonesian.
		assertEquals("10 Agu 2021", PolicyTrackingUtil.parseDateId("10 Aug 2021", new Locale("id")));
		assertEquals("10 Aug 2021", PolicyTrackingUtil.parseDateId("10 Aug 2021", Locale.ENGLISH));
		// A "-" date from the service gives null, and so does an empty string.
		assertNull(PolicyTrackingUtil.parseDateId("-", Locale.ENGLISH));
		assertNull(PolicyTrackingUtil.parseStringDateId(""));
		// Parsing and then formatting returns the input "10 Aug 2021" unchanged.
		assertEquals(
			"10 Aug 2021",
			PolicyTrackingUtil.toNewFormatDate(PolicyTrackingUtil.parseStringDateId("10 Aug 2021")));
	}

	@Test
	public void testCapitalising() {
		assertEquals(
			"1 Sample Street, Sample City",
			PolicyTrackingUtil.capitalEachWord("1 SAMPLE STREET, sample city"));
		// A run of two spaces is kept as it is; only the letters of each word change case.
		assertEquals("Sample  Town", PolicyTrackingUtil.capitalEachWord("SAMPLE  TOWN"));
		assertEquals(
			"Sample/Satpam Rumah", PolicyTrackingUtil.capitalEachWordWithSlash("SAMPLE/SATPAM RUMAH"));
	}

}
