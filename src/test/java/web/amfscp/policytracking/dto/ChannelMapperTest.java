/*
 * Checks the four channel mappers against PolicyTrackingUtil's sample responses, each parsed fresh
 * and then edited in place before mapping. The tests cover which account a mapper reads when
 * several are present, what happens to accounts that are undated or incomplete, a Body status of
 * "0", and how the hardcopy and health-card fields are formatted. Three helpers do the editing:
 * _account reaches the first policy account, _withOlderRecordFirst puts a dated copy ahead of it,
 * and _withStatus sets Body.status. The JSON factory must be set first, because every parse goes
 * through JSONFactoryUtil.
 */
package web.amfscp.policytracking.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;

import host.PortalHost;

import org.junit.BeforeClass;
import org.junit.Test;

import web.amfscp.policytracking.util.PolicyTrackingUtil;

/**
 * The rules of the channel mappers, on the delivery-tracking answers of PolicyTrackingUtil's
 * samples.
 */
public class ChannelMapperTest {

	/**
	 * Runs once before any test, so that each createJSONObject and createJSONArray call below
	 * reaches the factory that creates portal-impl's JSON objects.
	 */
	@BeforeClass
	public static void setUpJSONFactory() {
		new JSONFactoryUtil().setJSONFactory(PortalHost.jsonFactory());
	}

	@Test
	public void testNewestRecordWins() throws Exception {
		// SMS and e-mail are both read from this one response, so the two mappers must agree on
		// the date 17 Sep 2021.
		JSONObject smsEmail = JSONFactoryUtil.createJSONObject(
			PolicyTrackingUtil.SAMPLE_RESPONSE_SMS_EMAIL);

		assertEquals("17 Sep 2021", SmsTrackingDto.mapJsonToDto(smsEmail, "P1").getDeliveryDt());
		assertEquals("17 Sep 2021", EmailTrackingDto.mapJsonToDto(smsEmail, "P1").getDeliveryDt());

		// The added copy differs from the sample account only in its processedDttm of 01 Jan 2000,
		// and it comes first in hasPolicyAccount.
		JSONObject hardcopy = _withOlderRecordFirst(PolicyTrackingUtil.SAMPLE_RESPONSE_HARDCOPY);

		assertEquals("01 Apr 2019", HardcopyPolicyDto.mapJsonToDto(hardcopy, "P1").getPickupDt());

		JSONObject healthCard = _withOlderRecordFirst(
			PolicyTrackingUtil.SAMPLE_RESPONSE_HEALTH_CARD);

		assertEquals("25 Sep 2017", HealthCardDto.mapJsonToDto(healthCard, "P1").getPickupDt());
	}

	@Test
	public void testUndatedOrUnreadableAccountLeavesTheNewest() throws Exception {
		JSONObject smsEmail = JSONFactoryUtil.createJSONObject(
			PolicyTrackingUtil.SAMPLE_RESPONSE_SMS_EMAIL);

		// The older e-mail is not sent yet, so it has no delivery date

		_account(smsEmail).getJSONArray("hasCustomerInformationIn").getJSONObject(0).put(
			"hasNameValue", JSONFactoryUtil.createJSONArray());

		// Emptying hasNameValue in the first account still leaves the date at 17 Sep 2021.
		assertEquals("17 Sep 2021", EmailTrackingDto.mapJsonToDto(smsEmail, "P1").getDeliveryDt());

		JSONObject hardcopy = _withOlderRecordFirst(PolicyTrackingUtil.SAMPLE_RESPONSE_HARDCOPY);

		// _account here returns the 01 Jan 2000 copy at index 0, so this third account is a copy
		// of that record with hasRelationContact removed, appended after the sample account.
		JSONObject noRelationContact = JSONFactoryUtil.createJSONObject(
			_account(hardcopy).toString());

		noRelationContact.getJSONArray("hasCustomerInformationIn").getJSONObject(0).remove(
			"hasRelationContact");

		hardcopy.getJSONObject("Body").getJSONObject("Customer").getJSONArray(
			"hasPolicyAccount").put(noRelationContact);

		assertEquals("01 Apr 2019", HardcopyPolicyDto.mapJsonToDto(hardcopy, "P1").getPickupDt());

		JSONObject healthCard = _withOlderRecordFirst(
			PolicyTrackingUtil.SAMPLE_RESPONSE_HEALTH_CARD);

		// The first account, the 01 Jan 2000 copy, loses processedDttm and becomes undated, yet
		// the pickup date stays at the sample's 25 Sep 2017.
		_account(healthCard).remove("processedDttm");

		assertEquals("25 Sep 2017", HealthCardDto.mapJsonToDto(healthCard, "P1").getPickupDt());
	}

	@Test
	public void testStatusOtherThanOneGivesNull() throws Exception {
		// Body.status "0" makes every mapper return null instead of a DTO.
		JSONObject smsEmail = _withStatus(PolicyTrackingUtil.SAMPLE_RESPONSE_SMS_EMAIL, "0");

		assertNull(SmsTrackingDto.mapJsonToDto(smsEmail, "P1"));
		assertNull(EmailTrackingDto.mapJsonToDto(smsEmail, "P1"));
		assertNull(
			HardcopyPolicyDto.mapJsonToDto(
				_withStatus(PolicyTrackingUtil.SAMPLE_RESPONSE_HARDCOPY, "0"), "P1"));
		assertNull(
			HealthCardDto.mapJsonToDto(
				_withStatus(PolicyTrackingUtil.SAMPLE_RESPONSE_HEALTH_CARD, "0"), "P1"));
	}

	@Test
	public void testHardcopyAndHealthCardFields() throws Exception {
		JSONObject hardcopyResponse = JSONFactoryUtil.createJSONObject(
			PolicyTrackingUtil.SAMPLE_RESPONSE_HARDCOPY);

		// The lower-case "delivered" put here is expected back as "DELIVERED".
		_account(hardcopyResponse).put("policyStatusCD", "delivered");

		HardcopyPolicyDto hardcopy = HardcopyPolicyDto.mapJsonToDto(hardcopyResponse, "P1");

		assertEquals("DELIVERED", hardcopy.getDeliveryStatus());
		assertEquals("Sample/Satpam", hardcopy.getReceiverName());
		assertEquals(
			"1 Sample Street, Sample District-0000-: Sample City", hardcopy.getAddress());
		assertEquals("04 Apr 2019", hardcopy.getReceiveDt());

		HealthCardDto healthCard = HealthCardDto.mapJsonToDto(
			JSONFactoryUtil.createJSONObject(PolicyTrackingUtil.SAMPLE_RESPONSE_HEALTH_CARD),
			"P1");

		assertEquals("NCS", healthCard.getCourierName());
		assertEquals("Sample/Satpam", healthCard.getReceiverName());
		assertEquals("IKHTISAR MPPTII", healthCard.getNote());
	}

	/**
	 * Returns the first entry of Body.Customer.hasPolicyAccount, and the tests put and remove keys
	 * on it to edit the response that the mappers then read.
	 */
	private static JSONObject _account(JSONObject response) {
		return response.getJSONObject("Body").getJSONObject("Customer").getJSONArray(
			"hasPolicyAccount").getJSONObject(0);
	}

	/**
	 * Replaces hasPolicyAccount with a two-entry array: a copy dated 01 Jan 2000 first, then the
	 * sample's own account.
	 */
	private static JSONObject _withOlderRecordFirst(String sample) throws Exception {
		JSONObject response = JSONFactoryUtil.createJSONObject(sample);

		// The copy is made through its JSON text so that setting processedDttm leaves the original
		// account unchanged.
		JSONObject older = JSONFactoryUtil.createJSONObject(_account(response).toString());

		older.put("processedDttm", "01 Jan 2000");

		JSONArray accounts = JSONFactoryUtil.createJSONArray();

		accounts.put(older);
		accounts.put(_account(response));

		response.getJSONObject("Body").getJSONObject("Customer").put("hasPolicyAccount", accounts);

		return response;
	}

	/**
	 * The status sits under Body, next to Customer.
	 */
	private static JSONObject _withStatus(String sample, String status) throws Exception {
		JSONObject response = JSONFactoryUtil.createJSONObject(sample);

		response.getJSONObject("Body").put("status", status);

		return response;
	}

}
