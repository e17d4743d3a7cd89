/*
 * Builds a PolicyTrackingDto for one policy and supplies date and text helpers for it.
 * getPolicyTracking calls DeliveryTrackingApiUtil.getTracking for "e-Policy", shared by the SMS
 * and email parts, then for "Hardcopy Policy" and "Kartu Kesehatan". Each response is mapped into
 * its DTO, and its date fields are rewritten through parseDateId in the theme display's locale.
 * Dates are both read and written with PolicyTrackingConstant.NEW_FORMAT_DATE. Further helpers
 * capitalise words and test whether the portal's domain contains a listed marker.
 */
package web.amfscp.policytracking.util;

import api.impl.amfscp.DeliveryTrackingApiUtil;

import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.portlet.PortletRequest;

import web.amfscp.policytracking.constants.PolicyTrackingConstant;
import web.amfscp.policytracking.dto.EmailTrackingDto;
import web.amfscp.policytracking.dto.HardcopyPolicyDto;
import web.amfscp.policytracking.dto.HealthCardDto;
import web.amfscp.policytracking.dto.PolicyTrackingDto;
import web.amfscp.policytracking.dto.SmsTrackingDto;

public class PolicyTrackingUtil {
	
	private static Log log = LogFactoryUtil.getLog(PolicyTrackingUtil.class);
	
	/**
	 * Substrings matched by isDev against the portal URL's domain; a domain containing any one of
	 * them counts as a development host.
	 */
	private static final String[] DOMAIN_EXCLUDE_LIST = {"dev", "local", "webarq"};
	
	/**
	 * Fixed JSON in the Body.Customer.hasPolicyAccount shape for the "Hardcopy Policy" issue type,
	 * with Body.status "1".
	 */
	public static final String SAMPLE_RESPONSE_HARDCOPY = "{\"Body\":{\"Customer\":{\"hasPolicyAccount\":[{\"hasCustomerInformationIn\":[{\"canBeIndividual\":{\"hasAddressesIn\":[{\"addressLine1\":\"1 SAMPLE STREET, SAMPLE DISTRICT-0000-: SAMPLE CITY\"}],\"fullNM\":\"JANE ROE\"},\"hasNameValue\":[{\"name\":\"courier_name\",\"value\":\"KGP\"}],\"dependentNO\":\"000000000000000\",\"hasRelationContact\":{\"fullNM\":\"SAMPLE/SATPAM\"}}],\"issueTypeCD\":\"Hardcopy Policy\",\"processedDttm\":\"01 Apr 2019\",\"policyNO\":\"000-0000000\",\"policyEffectiveDTTM\":\"04 Apr 2019\",\"policyStatusCD\":\"OK\"}],\"haveCommunicatedMessage\":[{\"deliveryStatusCD\":\"200\",\"bizContext\":\"0\",\"additionalRk\":\"3042\",\"messageID\":\"1234567890\",\"deliveryStatusDesc\":\"success\",\"message\":\"ok\"}]},\"service\":\"getPolicyDetails\",\"appID\":\"EDMU\",\"operation\":\"detail\",\"transactionId\":\"Detail-EDMU-adsa82189jdsa\",\"entity\":\"AMFS\",\"status\":\"1\"}}";
	/**
	 * Fixed JSON in the same shape for the "e-Policy" issue type, with SMS and email dates and
	 * statuses held in hasNameValue pairs.
	 */
	public static final String SAMPLE_RESPONSE_SMS_EMAIL = "{\"Body\":{\"Customer\":{\"hasPolicyAccount\":[{\"hasCustomerInformationIn\":[{\"canBeIndividual\":{\"hasAddressesIn\":[{\"mobilePhoneNO\":\"6280000000000\",\"emailAddress\":\"JOHN.DOE@MAIL.EXAMPLE\"}],\"fullNM\":\"JOHN DOE\"},\"hasNameValue\":[{\"name\":\"sms_delivery_dt\",\"value\":\"10 Aug 2021\"},{\"name\":\"sms_download_dt\",\"value\":\"17 Sep 2021\"},{\"name\":\"sms_status\",\"value\":\"DELIVERED\"},{\"name\":\"email_delivery_dt\",\"value\":\"10 Aug 2021\"},{\"name\":\"email_download_dt\",\"value\":\"17 Sep 2021\"},{\"name\":\"email_status\",\"value\":\"Delivered\"}]}],\"policyExpirationDTTM\":\"10 Nov 2021\",\"issueTypeCD\":\"e-Policy\",\"policyNO\":\"000-000-0000000\",\"sourceChannelCD\":\"Regenerate\",\"issueDt\":\"05 Jan 2011\"},{\"hasCustomerInformationIn\":[{\"canBeIndividual\":{\"hasAddressesIn\":[{\"mobilePhoneNO\":\"6280000000000\",\"emailAddress\":\"JOHN.DOE@MAIL.EXAMPLE\"}],\"fullNM\":\"JOHN DOE\"},\"hasNameValue\":[{\"name\":\"sms_delivery_dt\",\"value\":\"17 Sep 2021\"},{\"name\":\"sms_download_dt\",\"value\":\"17 Sep 2021\"},{\"name\":\"sms_status\",\"value\":\"DELIVERED\"},{\"name\":\"email_delivery_dt\",\"value\":\"17 Sep 2021\"},{\"name\":\"email_download_dt\",\"value\":\"17 Sep 2021\"},{\"name\":\"email_status\",\"value\":\"Delivered\"}]}],\"policyExpirationDTTM\":\"17 Dec 2021\",\"issueTypeCD\":\"e-Policy\",\"policyNO\":\"000-000-0000000\",\"sourceChannelCD\":\"Regenerate\",\"issueDt\":\"05 Jan 2011\"}],\"haveCommunicatedMessage\":[{\"deliveryStatusCD\":\"200\",\"bizContext\":\"0\",\"additionalRk\":\"506\",\"messageID\":\"1234567890\",\"deliveryStatusDesc\":\"success\",\"message\":\"ok\"}]},\"service\":\"getPolicyDetails\",\"appID\":\"EDMU\",\"operation\":\"detail\",\"transactionId\":\"Detail-EDMU-adsa82189jdsa\",\"entity\":\"AMFS\",\"status\":\"1\"}}";
	/**
	 * Fixed JSON in the same shape for the "Kartu Kesehatan" issue type.
	 */
	public static final String SAMPLE_RESPONSE_HEALTH_CARD = "{\"Body\":{\"Customer\":{\"hasPolicyAccount\":[{\"hasCustomerInformationIn\":[{\"canBeIndividual\":{\"hasAddressesIn\":[{\"addressLine1\":\"2 SAMPLE AVENUE  SAMPLE TOWN 00000  : SAMPLE TOWN\"}],\"fullNM\":\"Bapak RICHARD ROE\"},\"hasNameValue\":[{\"name\":\"courier_name\",\"value\":\"NCS\"}],\"dependentNO\":\"00000000000\",\"hasRelationContact\":{\"fullNM\":\"SAMPLE/Satpam\"}}],\"policyRK\":\"IKHTISAR MPPTII\",\"issueTypeCD\":\"Kartu Kesehatan\",\"processedDttm\":\"25 Sep 2017\",\"policyNO\":\"000-000-0000001\",\"policyEffectiveDTTM\":\"27 Sep 2017\",\"policyStatusCD\":\"OK\"}],\"haveCommunicatedMessage\":[{\"deliveryStatusCD\":\"200\",\"bizContext\":\"0\",\"additionalRk\":\"79\",\"messageID\":\"1234567890\",\"deliveryStatusDesc\":\"success\",\"message\":\"ok\"}]},\"service\":\"getPolicyDetails\",\"appID\":\"EDMU\",\"operation\":\"detail\",\"transactionId\":\"Detail-EDMU-adsa82189jdsa\",\"entity\":\"AMFS\",\"status\":\"1\"}}";

	/**
	 * All steps share one try, so an exception logs and returns the DTO with only the parts set so
	 * far. For example, a failed hard-copy lookup leaves SMS and email set while hard copy and
	 * health card stay null.
	 */
	public static PolicyTrackingDto getPolicyTracking(
			PortletRequest request, ThemeDisplay td, String policyNo) {
		PolicyTrackingDto dto = new PolicyTrackingDto();
		JSONObject objSmsEmail = null; 
		JSONObject objHardcopy = null;
		
		try {
			objSmsEmail = DeliveryTrackingApiUtil.getTracking(policyNo, "e-Policy");
			SmsTrackingDto smsTracking = SmsTrackingDto.mapJsonToDto(objSmsEmail, policyNo);
			if(Validator.isNotNull(smsTracking)) {
				// Only the SMS delivery date is reformatted, while email gets both its delivery
				// and download dates rewritten.
				String deliveryDt=parseDateId(smsTracking.getDeliveryDt(), td.getLocale());
				smsTracking.setDeliveryDt(deliveryDt);
			}
			dto.setSmsTracking(smsTracking);
			
			EmailTrackingDto emailTracking = EmailTrackingDto.mapJsonToDto(objSmsEmail, policyNo);
			if(Validator.isNotNull(emailTracking)) {
				String deliveryDt=parseDateId(emailTracking.getDeliveryDt(), td.getLocale());
				emailTracking.setDeliveryDt(deliveryDt);
				String downloadDt=parseDateId(emailTracking.getDownloadDt(), td.getLocale());
				emailTracking.setDownloadDt(downloadDt);
			}
			dto.setEmailTracking(emailTracking);
			
			objHardcopy = DeliveryTrackingApiUtil.getTracking(policyNo, "Hardcopy Policy");
			HardcopyPolicyDto hardcopyPolicy = HardcopyPolicyDto.mapJsonToDto(objHardcopy, policyNo);
			if(Validator.isNotNull(hardcopyPolicy)) {
				String pickupDt=parseDateId(hardcopyPolicy.getPickupDt(), td.getLocale());
				hardcopyPolicy.setPickupDt(pickupDt);
				String receiveDt=parseDateId(hardcopyPolicy.getReceiveDt(), td.getLocale());
				hardcopyPolicy.setReceiveDt(receiveDt);
			}
			dto.setHardcopyPolicy(hardcopyPolicy);
			
			JSONObject objHealthCard = DeliveryTrackingApiUtil.getTracking(policyNo, "Kartu Kesehatan");
			HealthCardDto healthCard = HealthCardDto.mapJsonToDto(objHealthCard, policyNo);
			if(Validator.isNotNull(healthCard)) {
				String pickupDt=parseDateId(healthCard.getPickupDt(), td.getLocale());
				healthCard.setPickupDt(pickupDt);
				String receiveDt=parseDateId(healthCard.getReceiveDt(), td.getLocale());
				healthCard.setReceiveDt(receiveDt);
			}
			dto.setHealthCard(healthCard);
			
		} catch (Exception e) {
			log.error("Error While mapping JSON to DTO : "+e.getLocalizedMessage());
		}

		return dto;
	}
	
	/**
	 * Runs the full lookup and discards the result, so its only effects are those of the calls
	 * inside getPolicyTracking.
	 */
	public static void updateLatestTracking(
			PortletRequest request, ThemeDisplay td, String policyNo){
		getPolicyTracking(request, td, policyNo);
		
	}
	
	/**
	 * Returns null both for blank input, which parseDate never parses, and for text that fails to
	 * parse; only the second case is logged.
	 */
	public static Date parseStringDateId(String date){
		try {
			return parseNewFormatDate(date);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Compares two dates as parseStringDateId reads them; an empty or unparseable one orders
	 * first, as the oldest.
	 */
	public static int compareDateId(String date, String otherDate) {
		// Two empty or unparseable dates give two nulls and so compare as equal (0).
		return Comparator.nullsFirst(Comparator.<Date>naturalOrder()).compare(
			parseStringDateId(date), parseStringDateId(otherDate));
	}

	public static Date parseNewFormatDate(String text) throws Exception {
		return parseDate(text, PolicyTrackingConstant.NEW_FORMAT_DATE);
	}
	
	public static Date parseDate(String text, String pattern) 
		throws Exception{
		Date date = null;
		// Blank text returns null instead of throwing. Building a fresh SimpleDateFormat per call
		// means no formatter instance is shared between threads.
		if(Validator.isNotNull(text)) {
			SimpleDateFormat dateFormatter = 
		        new SimpleDateFormat(pattern);

			date = dateFormatter.parse(text);
		}
		return date;
	}
	
	/**
	 * Parses and re-formats with the same pattern, so the effect is to render the text in the
	 * given locale. Blank or unparseable input yields null here, because parseStringDateId already
	 * swallows the parse error; the original text comes back only when formatting itself throws.
	 */
	public static String parseDateId(String date,Locale locale){
		try {
			Date dt = parseStringDateId(date);
			return formatDate(dt, PolicyTrackingConstant.NEW_FORMAT_DATE, locale);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return date;
	}
	
	public static String toNewFormatDate(Date date) throws Exception {
		return formatDate(date, PolicyTrackingConstant.NEW_FORMAT_DATE, null);
	}
	
	/**
	 * A null date gives null text. With a null locale the formatter uses the JVM default locale,
	 * which is what toNewFormatDate relies on.
	 */
	public static String formatDate(Date date, String pattern, Locale locale) throws Exception {
		String text = null;
		if(Validator.isNotNull(date)) {
			SimpleDateFormat dateFormatter =
				new SimpleDateFormat(pattern);
			
			if(locale!=null) {
				dateFormatter = new SimpleDateFormat(pattern, locale);
			}
			text = dateFormatter.format(date);
		}
		return text;
	}
	
	public static String capitalEachWord(String text) {
		return capitalEachWord(text, null);
	}
	
	/**
	 * Capitalises on spaces first, then on "/". For example, "AB CD/EF" becomes "Ab Cd/ef" after
	 * the first pass and "Ab Cd/Ef" after the second, because a segment containing a space keeps
	 * the case after its first letter.
	 */
	public static String capitalEachWordWithSlash(String text) {
		String result = capitalEachWord(text);
		result = capitalEachWord(result, "/");
		return result;
	}
	
	public static String capitalEachWord(String text, String separator) {
		if(Validator.isNull(separator)) {
			separator = " ";
		}
		// split reads the separator as a regex, and the same text joins the result; a null or
		// blank separator becomes a space, and null text throws at trim. Empty segments stay
		// empty, so "a  b" becomes "A  B" with both spaces kept.
		String[] result = text.trim().split(separator);
		
		return Arrays.stream(result)
			.map(x -> {
				String results = "";
				if(x.trim().length()>0){
					results = String.valueOf(x.charAt(0)).toUpperCase() + 
							(x.contains(" ")?x.substring(1):(x.substring(1).toLowerCase()));
				}
				return results;
			})
			.collect(Collectors.joining(separator));
	}
	
	public static boolean isDev(PortletRequest request) {
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay)
				request.getAttribute(WebKeys.THEME_DISPLAY);
			// Any exception here, such as a missing theme display attribute, is caught and gives
			// false.
			String domain = HttpUtil.getDomain(themeDisplay.getPortalURL());
			
			// Matching is by plain substring, so a domain holding "local" anywhere, as "localhost"
			// does, counts as development.
			if(!Arrays.stream(DOMAIN_EXCLUDE_LIST).anyMatch(domain::contains)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	

}
