/*
 * Builds one SMS delivery record for a policy from the same account response shape that
 * HealthCardDto reads, and holds it as a mutable value object. mapJsonToDto maps each readable
 * account under Body.Customer.hasPolicyAccount. It takes the phone number from the first address,
 * and the delivery date and status from hasNameValue. It then sorts the records by delivery date
 * through compareTo and returns the newest. equals and hashCode span all seven fields, while
 * compareTo uses only the delivery date.
 */
package web.amfscp.policytracking.dto;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import web.amfscp.policytracking.constants.PolicyTrackingConstant;
import web.amfscp.policytracking.util.PolicyTrackingUtil;

public class SmsTrackingDto implements Comparable<SmsTrackingDto> {

	/**
	 * Used only for the per-account error line in mapJsonToDto.
	 */
	private static Log log = LogFactoryUtil.getLog(SmsTrackingDto.class);

	private String edmuType;
	private String policyNumber;
	/**
	 * mapJsonToDto always sets this and dept to empty strings; only the constructor or the setters
	 * put other values here.
	 */
	private String documentType;
	private String dept;
	private String phoneNumber;
	/**
	 * The raw sms_delivery_dt string, parsed only when records are compared.
	 */
	private String deliveryDt;
	private String smsStatus;		//sms_status
	public String getEdmuType() {
		return edmuType;
	}
	public void setEdmuType(String edmuType) {
		this.edmuType = edmuType;
	}
	public String getPolicyNumber() {
		return policyNumber;
	}
	public void setPolicyNumber(String policyNumber) {
		this.policyNumber = policyNumber;
	}
	public String getDocumentType() {
		return documentType;
	}
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getDeliveryDt() {
		return deliveryDt;
	}
	public void setDeliveryDt(String deliveryDt) {
		this.deliveryDt = deliveryDt;
	}
	public String getSmsStatus() {
		return smsStatus;
	}
	public void setSmsStatus(String smsStatus) {
		this.smsStatus = smsStatus;
	}
	public SmsTrackingDto() {
		super();
	}
	public SmsTrackingDto(String edmuType, String policyNumber, String documentType, String dept, String phoneNumber,
			String deliveryDt, String smsStatus) {
		super();
		this.edmuType = edmuType;
		this.policyNumber = policyNumber;
		this.documentType = documentType;
		this.dept = dept;
		this.phoneNumber = phoneNumber;
		this.deliveryDt = deliveryDt;
		this.smsStatus = smsStatus;
	}
	/**
	 * Returns the record with the latest SMS delivery date. Returns null when Body.status is not
	 * "1", the account list is empty or its first entry is null, or no account can be read. An
	 * account that cannot be read is logged and left out.
	 */
	public static SmsTrackingDto mapJsonToDto(JSONObject obj,String policyNo) {
		List<SmsTrackingDto> list = new ArrayList<>();
		try {
			JSONArray listData = obj.getJSONObject("Body").getJSONObject("Customer").getJSONArray("hasPolicyAccount");
			if(listData.length() > 0 && !listData.isNull(0) && obj.getJSONObject("Body").getString("status").equals("1")) {
				for(int i=0;i<listData.length();i++) try {
					// Both start as "" so that an account lacking these entries still maps, while
					// "-" marks an entry that is present without a value.
					String deliveryDt = "";
					String smsStatus = "";
					SmsTrackingDto dto = new SmsTrackingDto();
					dto.setEdmuType(PolicyTrackingConstant.TRACKING_TYPE_SMS);
					dto.setPolicyNumber(policyNo);
					dto.setDocumentType("");
					dto.setDept("");
					
					JSONArray arr = listData.getJSONObject(i).getJSONArray("hasCustomerInformationIn");
					// Only the first customer-information entry and its first address supply the
					// phone number. A missing object on this path throws and leaves this account
					// out.
					String phoneNo = arr.getJSONObject(0).getJSONObject("canBeIndividual").getJSONArray("hasAddressesIn").getJSONObject(0).getString("mobilePhoneNO","-");
					// An absent hasNameValue array sends the account into the catch below, so an
					// account without name-value pairs yields no SMS record.
					JSONArray hasNameValue = arr.getJSONObject(0).getJSONArray("hasNameValue");
					
					if(hasNameValue.length() > 0) {
						for(int j=0;j<hasNameValue.length();j++) {
							// The two name checks are separate ifs, so one pass finds both values
							// in any order, and a repeated name keeps its last value.
							if(hasNameValue.getJSONObject(j).getString("name").equals("sms_delivery_dt")) {
								deliveryDt = hasNameValue.getJSONObject(j).getString("value","-");
							}
							if(hasNameValue.getJSONObject(j).getString("name").equals("sms_status")) {
								smsStatus = hasNameValue.getJSONObject(j).getString("value","-");
							}
						}
					}
					
					dto.setPhoneNumber(phoneNo);
					dto.setDeliveryDt(deliveryDt);
					dto.setSmsStatus(smsStatus);
					// Reached only after every read has succeeded, so a failed account never
					// leaves a partial record.
					list.add(dto);
				} catch(Exception e) {
					log.error("Failed while mapping sms tracking of policy "+policyNo+", error:"+e.getMessage());
				}
				// newest delivery date first
				Collections.sort(list, 
			            Collections.reverseOrder());
			}
		}catch(Exception e){
		}
		// Returns the head of the descending sort. It returns null when nothing was mapped,
		// including when the outer catch swallowed an exception, such as one raised while reading
		// Body or Customer.
		return list.size() > 0 ? list.get(0) : null;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((deliveryDt == null) ? 0 : deliveryDt.hashCode());
		result = prime * result + ((dept == null) ? 0 : dept.hashCode());
		result = prime * result + ((documentType == null) ? 0 : documentType.hashCode());
		result = prime * result + ((edmuType == null) ? 0 : edmuType.hashCode());
		result = prime * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		result = prime * result + ((policyNumber == null) ? 0 : policyNumber.hashCode());
		result = prime * result + ((smsStatus == null) ? 0 : smsStatus.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SmsTrackingDto other = (SmsTrackingDto) obj;
		if (deliveryDt == null) {
			if (other.deliveryDt != null)
				return false;
		} else if (!deliveryDt.equals(other.deliveryDt))
			return false;
		if (dept == null) {
			if (other.dept != null)
				return false;
		} else if (!dept.equals(other.dept))
			return false;
		if (documentType == null) {
			if (other.documentType != null)
				return false;
		} else if (!documentType.equals(other.documentType))
			return false;
		if (edmuType == null) {
			if (other.edmuType != null)
				return false;
		} else if (!edmuType.equals(other.edmuType))
			return false;
		if (phoneNumber == null) {
			if (other.phoneNumber != null)
				return false;
		} else if (!phoneNumber.equals(other.phoneNumber))
			return false;
		if (policyNumber == null) {
			if (other.policyNumber != null)
				return false;
		} else if (!policyNumber.equals(other.policyNumber))
			return false;
		if (smsStatus == null) {
			if (other.smsStatus != null)
				return false;
		} else if (!smsStatus.equals(other.smsStatus))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "{edmuType=" + edmuType + ", policyNumber=" + policyNumber + ", documentType=" + documentType
				+ ", dept=" + dept + ", phoneNumber=" + phoneNumber + ", deliveryDt=" + deliveryDt + ", smsStatus="
				+ smsStatus + "}";
	}
	@Override
	public int compareTo(SmsTrackingDto o) {
		// Compares parsed delivery dates only, an empty or unparseable one as the oldest. The
		// reverseOrder sort in mapJsonToDto relies on this to put the newest first.
		return PolicyTrackingUtil.compareDateId(getDeliveryDt(), o.getDeliveryDt());
	}
	
}
