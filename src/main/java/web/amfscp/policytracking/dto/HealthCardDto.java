/*
 * Builds one health-card delivery record for a policy from a JSON service response and holds it as
 * a mutable value object. The static mapJsonToDto walks Body.Customer.hasPolicyAccount and turns
 * each readable account into an instance. It then sorts those instances with the pickup-date
 * ordering defined by compareTo and returns the first. equals and hashCode cover all thirteen
 * fields, while compareTo looks only at the pickup date, so two records that compare as 0 need not
 * be equal.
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

public class HealthCardDto implements Comparable<HealthCardDto> {

	/**
	 * Shared by all instances; mapJsonToDto writes one error line for each account it cannot map,
	 * with the policy number and the exception message.
	 */
	private static Log log = LogFactoryUtil.getLog(HealthCardDto.class);

	/**
	 * mapJsonToDto sets this to the health-card tracking type constant, so every mapped record
	 * carries the same value.
	 */
	private String edmuType;
	private String policyNumber;
	private String holderName;
	private String deliveryStatus;
	private String courierName;
	/**
	 * mapJsonToDto reads no value for this and always stores "-", as it also does for returDt and
	 * returNote.
	 */
	private String awbNo;
	private String receiverName;
	private String address;
	/**
	 * Kept as the raw processedDttm string and parsed only when compareTo orders records, so an
	 * unparseable value is stored as is.
	 */
	private String pickupDt;
	private String receiveDt;
	private String returDt;
	private String returNote;
	private String note;						// policyRK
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
	public String getHolderName() {
		return holderName;
	}
	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}
	public String getDeliveryStatus() {
		return deliveryStatus;
	}
	public void setDeliveryStatus(String deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}
	public String getCourierName() {
		return courierName;
	}
	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}
	public String getAwbNo() {
		return awbNo;
	}
	public void setAwbNo(String awbNo) {
		this.awbNo = awbNo;
	}
	public String getReceiverName() {
		return receiverName;
	}
	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPickupDt() {
		return pickupDt;
	}
	public void setPickupDt(String pickupDt) {
		this.pickupDt = pickupDt;
	}
	public String getReceiveDt() {
		return receiveDt;
	}
	public void setReceiveDt(String receiveDt) {
		this.receiveDt = receiveDt;
	}
	public String getReturDt() {
		return returDt;
	}
	public void setReturDt(String returDt) {
		this.returDt = returDt;
	}
	public String getReturNote() {
		return returNote;
	}
	public void setReturNote(String returNote) {
		this.returNote = returNote;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}     
	public HealthCardDto() {
		super();
	}
	/**
	 * Stores each argument as given; unlike mapJsonToDto, it substitutes no "-" defaults.
	 */
	public HealthCardDto(String edmuType, String policyNumber, String holderName, String deliveryStatus,
			String courierName, String awbNo, String receiverName, String address, String pickupDt, String receiveDt,
			String returDt, String returNote, String note) {
		super();
		this.edmuType = edmuType;
		this.policyNumber = policyNumber;
		this.holderName = holderName;
		this.deliveryStatus = deliveryStatus;
		this.courierName = courierName;
		this.awbNo = awbNo;
		this.receiverName = receiverName;
		this.address = address;
		this.pickupDt = pickupDt;
		this.receiveDt = receiveDt;
		this.returDt = returDt;
		this.returNote = returNote;
		this.note = note;
	}
	/**
	 * Returns one record: the one with the latest pickup date. Returns null when Body.status is
	 * not "1", the account list is empty or its first entry is null, or no account can be read. An
	 * account that cannot be read is logged and left out.
	 */
	public static HealthCardDto mapJsonToDto(JSONObject obj,String policyNo) {
		// Collects one record per readable account so the newest can be picked after sorting; it
		// stays empty on every path that returns null.
		List<HealthCardDto> list = new ArrayList<>();
		try {
			JSONArray listData = obj.getJSONObject("Body").getJSONObject("Customer").getJSONArray("hasPolicyAccount");
			// Because of the && order, an empty list stops the check before status is read. A list
			// whose first entry is null is skipped entirely, even if later entries are valid.
			if(listData.length() > 0 && !listData.isNull(0) && obj.getJSONObject("Body").getString("status").equals("1")) {
				// The try is the loop body, so an exception in one account is logged and the loop
				// moves on to the next index instead of abandoning the whole response.
				for(int i=0;i<listData.length();i++) try {
					// Stays "" when no hasNameValue entry is named courier_name, while "-" means
					// the entry exists without a value, so the two cases can be told apart.
					String courierName = "";
					HealthCardDto dto = new HealthCardDto();
					dto.setEdmuType(PolicyTrackingConstant.TRACKING_TYPE_HEALTH_CARD);
					dto.setPolicyNumber(policyNo);
					
					JSONArray arr = listData.getJSONObject(i).getJSONArray("hasCustomerInformationIn");
					// Only the first customer-information entry and its first address are read. A
					// missing leaf field falls back to "-", but a missing object or array on this
					// path throws and leaves this account out.
					String address = arr.getJSONObject(0).getJSONObject("canBeIndividual").getJSONArray("hasAddressesIn").getJSONObject(0).getString("addressLine1","-");
					// The holder name is stored as received; only the receiver name and the
					// address pass through the capitalising helpers.
					String holderName = arr.getJSONObject(0).getJSONObject("canBeIndividual").getString("fullNM","-");
					// An absent hasNameValue array sends this account into the catch below, so it
					// is left out even though the courier name is optional.
					JSONArray hasNameValue = arr.getJSONObject(0).getJSONArray("hasNameValue");
					String receiverName = arr.getJSONObject(0).getJSONObject("hasRelationContact").getString("fullNM","-");
					receiverName = PolicyTrackingUtil.capitalEachWordWithSlash(receiverName);
					// The policy status code serves as the delivery status, with "-" when it is
					// absent.
					String deliveryStatus = listData.getJSONObject(i).getString("policyStatusCD", "-");
					String pickupDt = listData.getJSONObject(i).getString("processedDttm", "-");
					String receiveDt = listData.getJSONObject(i).getString("policyEffectiveDTTM","-");
					String note = listData.getJSONObject(i).getString("policyRK", "-");
					if(hasNameValue.length() > 0) {
						for(int j=0;j<hasNameValue.length();j++) {
							// Every entry is checked, so when courier_name appears more than once
							// the last value wins: entries courier_name=A then courier_name=B give
							// B.
							if(hasNameValue.getJSONObject(j).getString("name").equals("courier_name"))
								courierName = hasNameValue.getJSONObject(j).getString("value","-");
						}
					}
					
					dto.setHolderName(holderName);
					dto.setDeliveryStatus(deliveryStatus);
					dto.setCourierName(courierName);
					dto.setAwbNo("-");
					dto.setReceiverName(receiverName);
					// Capitalising happens after the "-" fallback, so a missing address passes "-"
					// through the helper.
					dto.setAddress(PolicyTrackingUtil.capitalEachWord(address));
					dto.setPickupDt(pickupDt);
					dto.setReceiveDt(receiveDt);
					dto.setReturDt("-");
					dto.setReturNote("-");
					dto.setNote(note);
					
					// Reached only after every read above has succeeded, so a failed account never
					// leaves a partial record in the list.
					list.add(dto);
				} catch(Exception e) {
					log.error("Failed while mapping health card tracking of policy "+policyNo+", error:"+e.getMessage());
				}
				// newest pickup date first
				Collections.sort(list, 
			            Collections.reverseOrder());
			}
		}catch(Exception e){
		}
		// After the descending sort the head is the newest pickup: of two accounts picked up on
		// different dates, the later one is returned. Null also results when the outer catch
		// swallows an exception before any account was added.
		return list.size() > 0 ? list.get(0) : null;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + ((awbNo == null) ? 0 : awbNo.hashCode());
		result = prime * result + ((courierName == null) ? 0 : courierName.hashCode());
		result = prime * result + ((deliveryStatus == null) ? 0 : deliveryStatus.hashCode());
		result = prime * result + ((edmuType == null) ? 0 : edmuType.hashCode());
		result = prime * result + ((holderName == null) ? 0 : holderName.hashCode());
		result = prime * result + ((note == null) ? 0 : note.hashCode());
		result = prime * result + ((pickupDt == null) ? 0 : pickupDt.hashCode());
		result = prime * result + ((policyNumber == null) ? 0 : policyNumber.hashCode());
		result = prime * result + ((receiveDt == null) ? 0 : receiveDt.hashCode());
		result = prime * result + ((receiverName == null) ? 0 : receiverName.hashCode());
		result = prime * result + ((returDt == null) ? 0 : returDt.hashCode());
		result = prime * result + ((returNote == null) ? 0 : returNote.hashCode());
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
		HealthCardDto other = (HealthCardDto) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		if (awbNo == null) {
			if (other.awbNo != null)
				return false;
		} else if (!awbNo.equals(other.awbNo))
			return false;
		if (courierName == null) {
			if (other.courierName != null)
				return false;
		} else if (!courierName.equals(other.courierName))
			return false;
		if (deliveryStatus == null) {
			if (other.deliveryStatus != null)
				return false;
		} else if (!deliveryStatus.equals(other.deliveryStatus))
			return false;
		if (edmuType == null) {
			if (other.edmuType != null)
				return false;
		} else if (!edmuType.equals(other.edmuType))
			return false;
		if (holderName == null) {
			if (other.holderName != null)
				return false;
		} else if (!holderName.equals(other.holderName))
			return false;
		if (note == null) {
			if (other.note != null)
				return false;
		} else if (!note.equals(other.note))
			return false;
		if (pickupDt == null) {
			if (other.pickupDt != null)
				return false;
		} else if (!pickupDt.equals(other.pickupDt))
			return false;
		if (policyNumber == null) {
			if (other.policyNumber != null)
				return false;
		} else if (!policyNumber.equals(other.policyNumber))
			return false;
		if (receiveDt == null) {
			if (other.receiveDt != null)
				return false;
		} else if (!receiveDt.equals(other.receiveDt))
			return false;
		if (receiverName == null) {
			if (other.receiverName != null)
				return false;
		} else if (!receiverName.equals(other.receiverName))
			return false;
		if (returDt == null) {
			if (other.returDt != null)
				return false;
		} else if (!returDt.equals(other.returDt))
			return false;
		if (returNote == null) {
			if (other.returNote != null)
				return false;
		} else if (!returNote.equals(other.returNote))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "{edmuType=" + edmuType + ", policyNumber=" + policyNumber + ", holderName=" + holderName
				+ ", deliveryStatus=" + deliveryStatus + ", courierName=" + courierName + ", awbNo=" + awbNo
				+ ", receiverName=" + receiverName + ", address=" + address + ", pickupDt=" + pickupDt + ", receiveDt="
				+ receiveDt + ", returDt=" + returDt + ", returNote=" + returNote + ", note=" + note + "}";
	}
	@Override
	public int compareTo(HealthCardDto o) {
		// Compares parsed pickup dates only, a missing or unparseable one as the oldest. The
		// reverseOrder sort in mapJsonToDto relies on this to put the newest first.
		return PolicyTrackingUtil.compareDateId(getPickupDt(), o.getPickupDt());
	}
	
}
