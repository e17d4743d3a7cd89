/*
 * Exercises the portlet end to end over HTTP against an embedded PortalHost, started once for the
 * class on a free port and stopped afterwards. _request returns the answer's body together with
 * the session cookie. _fetch chains two calls: it first requests the page as a user, which signs
 * that user in and yields the fetch URL written into the page, then posts namespaced form fields
 * to that URL with the same cookie. The assertions rest on the host's sample user jdoe and its
 * policies.
 */
package web.amfscp.policytracking.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;

import host.PortalHost;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portlet's page and its /fetch resource, called through the host as a browser calls them.
 */
public class PolicyTrackingPageTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		// Port 0 lets the connector take any free port, and the actual port is read back from it
		// to build _url.
		_tomcat = PortalHost.start(0);

		_url = "http://localhost:" + _tomcat.getConnector().getLocalPort() + "/";
	}

	@AfterClass
	public static void tearDownClass() throws Exception {
		_tomcat.stop();
		_tomcat.destroy();
	}

	@Test
	public void testFetchGivesTheTrackingOfTheUsersPolicy() throws Exception {
		JSONObject json = _fetch("jdoe", "100-000-0000001");

		assertEquals(200, json.getInt("status"));

		JSONObject data = json.getJSONObject("data");

		assertEquals("Hospital Care Plan", data.getString("planName"));
		assertTrue(data.getBoolean("flagSms"));
		assertEquals("17 Sep 2021", data.getJSONObject("smsTracking").getString("deliveryDt"));
		assertTrue(data.getBoolean("flagEmail"));
		assertEquals("Delivered", data.getJSONObject("emailTracking").getString("emailStatus"));
		assertTrue(data.getBoolean("flagHardcopy"));
		assertEquals("Sample/Satpam", data.getJSONObject("hardCopy").getString("receiverName"));
	}

	@Test
	public void testFetchGivesTheHealthCardWhenItHasARecord() throws Exception {
		JSONObject data = _fetch("jdoe", "100-000-0000001").getJSONObject("data");

		assertTrue(data.getBoolean("flagHealthCard"));

		JSONObject healthCard = data.getJSONObject("healthCard");

		assertEquals("NCS", healthCard.getString("courierName"));
		assertEquals("Jane Doe/Istri", healthCard.getString("receiverName"));
		assertEquals("HOSPITAL CARE CARD", healthCard.getString("note"));
		// Because of the Accept-Language "id" sent with each request, months come back as
		// Indonesian abbreviations ("Mei").
		assertEquals("12 Mei 2022", healthCard.getString("pickupDt"));
		assertEquals("16 Mei 2022", healthCard.getString("receiveDt"));

		// The second policy has no health-card record, so its flag is false and healthCard is an
		// empty object rather than missing.
		data = _fetch("jdoe", "100-000-0000002").getJSONObject("data");

		assertFalse(data.getBoolean("flagHealthCard"));
		assertEquals(0, data.getJSONObject("healthCard").length());
	}

	@Test
	public void testGuestGetsThePageWithoutTheList() throws Exception {
		// No screenName means a guest: the page still carries the portlet title heading but has no
		// policy select.
		String page = _request("", null, null)[0];

		assertTrue(page.contains("<h2>Policy Tracking</h2>"));
		assertFalse(page.contains("<select"));
	}

	@Test
	public void testPolicyOfAnotherUserOrNoneGivesStatus500() throws Exception {
		// Both a policy number outside jdoe's list and an empty number give status 500 with an
		// empty data object.
		for (String policyNo : new String[] {"200-000-0000001", ""}) {
			JSONObject json = _fetch("jdoe", policyNo);

			assertEquals(500, json.getInt("status"));
			assertEquals(0, json.getJSONObject("data").length());
		}
	}

	@Test
	public void testSignedInUserSeesTheirPolicies() throws Exception {
		String page = _request("?screenName=jdoe", null, null)[0];

		assertTrue(page.contains("Hospital Care Plan - 100-000-0000001"));
		assertTrue(page.contains("Life Protector 7 - 100-000-0000002"));

		// Its status has no [...], so its lookup fails and it is left out

		assertFalse(page.contains("100-000-0000003"));
	}

	/**
	 * Signs the user in, then posts the policy to the resource URL that the page calls.
	 */
	private static JSONObject _fetch(String screenName, String policyNo) throws Exception {
		// This page request signs jdoe in for a new HTTP session, and page[1] carries that
		// session's cookie to the post.
		String[] page = _request("?screenName=" + screenName, null, null);

		// The resource URL is the first single-quoted argument of a fetch(...) call in the page's
		// script.
		Matcher matcher = Pattern.compile("fetch\\('([^']*)'").matcher(page[0]);

		assertTrue(matcher.find());

		// Every field carries the portlet namespace, because parameters without it are not passed
		// to the portlet. planCode and planName are sent with the same values whichever policy is
		// posted.
		String body = _NAMESPACE + "policyNo=" + URLEncoder.encode(policyNo, "UTF-8") + "&" +
			_NAMESPACE + "planCode=HSP01&" + _NAMESPACE + "planName=Hospital+Care+Plan";

		// group(1) is a relative query such as "?p_p_id=...", appended to the root URL.
		return JSONFactoryUtil.createJSONObject(_request(matcher.group(1), page[1], body)[0]);
	}

	/**
	 * The answer's text and the session cookie.
	 */
	private static String[] _request(String query, String cookie, String body)
		throws Exception {

		HttpURLConnection connection = (HttpURLConnection)new URL(_url + query).openConnection();

		// The user's locale: dates come back written in it

		connection.setRequestProperty("Accept-Language", "id");

		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}

		// setDoOutput turns the request into a POST, and the body has to be written before
		// getHeaderField below sends the request.
		if (body != null) {
			connection.setDoOutput(true);

			try (OutputStream outputStream = connection.getOutputStream()) {
				outputStream.write(body.getBytes("UTF-8"));
			}
		}

		// Only the name=value part before the first ';' is kept, and when the server sets no
		// cookie, the one passed in is returned unchanged.
		String setCookie = connection.getHeaderField("Set-Cookie");

		try (InputStream inputStream = connection.getInputStream();
			Scanner scanner = new Scanner(inputStream, "UTF-8")) {

			// With the "\\A" delimiter, next() returns the whole stream as one token. An empty
			// body would make next() throw NoSuchElementException.
			return new String[] {
				scanner.useDelimiter("\\A").next(),
				(setCookie == null) ? cookie : setCookie.split(";")[0]
			};
		}
	}

	/**
	 * Must equal "_" + the portlet name + "_", the prefix the host strips from request parameters.
	 */
	private static final String _NAMESPACE = "_policy_tracking_portlet_";

	private static Tomcat _tomcat;
	private static String _url;

}
