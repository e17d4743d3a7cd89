/*
 * Turns a customer policy-tracking JSON response into one hardcopy-delivery record for a policy.
 * mapJsonToDto builds a dto for each entry of Body.Customer.hasPolicyAccount. It takes status and
 * dates from the account itself, and names and address from the account's first customer
 * information entry. It then sorts the dtos newest first by pickup date and returns the first.
 * awbNo and returDt have no source in the response and are filled with "-". equals and hashCode
 * cover all ten fields, while compareTo looks at the pickup date alone.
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

/**
 * Kelas dto Hardcopy Policy
 *
 */
public class HardcopyPolicyDto implements Comparable<HardcopyPolicyDto> {

    /**
     * Shared by all instances. It is used only when a single account fails to map; failures
     * reading the response as a whole are not logged.
     */
    private static Log log = LogFactoryUtil.getLog(HardcopyPolicyDto.class);

    /**
     * Ten plain string fields. mapJsonToDto sets every one, using "-" wherever the response lacks
     * a value and taking policyNumber straight from the caller. The default constructor leaves all
     * of them null.
     */
    private String edmuType;
    private String policyNumber;
    private String holderName;
    private String deliveryStatus;
    private String awbNo;
    private String receiverName;
    private String address;
    /**
     * Filled from the account's processedDttm, and the only key compareTo sorts by.
     */
    private String pickupDt;
    private String receiveDt;
    private String returDt;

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

    /**
     * Default construct hardcopy policy dto
     */
    public HardcopyPolicyDto() {

    }

    /**
     * Arguments map one-to-one onto the fields in declaration order, with no defaulting or
     * capitalization. Unlike mapJsonToDto, this constructor stores nulls and raw text as given.
     */
    public HardcopyPolicyDto(String edmuType, String policyNumber, String holderName, String deliveryStatus, String awbNo, String receiverName,
                             String address, String pickupDt, String receiveDt, String returDt) {
        this.edmuType = edmuType;
        this.policyNumber = policyNumber;
        this.holderName = holderName;
        this.deliveryStatus = deliveryStatus;
        this.awbNo = awbNo;
        this.receiverName = receiverName;
        this.address = address;
        this.pickupDt = pickupDt;
        this.receiveDt = receiveDt;
        this.returDt = returDt;
    }

    /**
     * json to dto
     */
    public static HardcopyPolicyDto mapJsonToDto(JSONObject obj, String policyNo) {
        // Collects one dto per readable account. It stays empty, and the method returns null, when
        // there are no accounts, the first account is null, or the status is not "1".
        List<HardcopyPolicyDto> list = new ArrayList<HardcopyPolicyDto>();
        try {

            // If this path or the status read below throws, the outer catch swallows it without
            // logging. The list is still empty then, so the method returns null.
            JSONArray listData = obj.getJSONObject("Body").getJSONObject("Customer").getJSONArray("hasPolicyAccount");
            // Only index 0 is tested for JSON null. A null at a later index fails inside the
            // per-account catch and is skipped.
            if (listData.length() > 0 && !listData.isNull(0)) {
                // Any status other than "1" skips mapping entirely, even when accounts are
                // present.
                if (obj.getJSONObject("Body").getString("status").equals("1")) {

                    // An account that cannot be read is logged and left out.
                    for (int i = 0; i < listData.length(); i++) try {

                        // A fresh dto for each account, so a failure partway through discards only
                        // that account's object.
                        HardcopyPolicyDto dto = new HardcopyPolicyDto();

                        dto.setEdmuType(PolicyTrackingConstant.TRACKING_TYPE_HARDCOPY_POLICY);
                        dto.setPolicyNumber(policyNo);

                        JSONArray arr = listData.getJSONObject(i).getJSONArray("hasCustomerInformationIn");

                        // Only the first customer information entry and its first address are
                        // read. addressLine1 defaults to "-" before capitalization.
                        String address = arr.getJSONObject(0).getJSONObject("canBeIndividual").getJSONArray("hasAddressesIn").getJSONObject(0)
                                .getString("addressLine1", "-");
                        String holderName = arr.getJSONObject(0).getJSONObject("canBeIndividual").getString("fullNM", "-");
                        // The receiver name comes from hasRelationContact rather than
                        // canBeIndividual. If that object is missing, the reads fail and the catch
                        // drops the whole account, even though the holder name was readable.
                        String receiverName = arr.getJSONObject(0).getJSONObject("hasRelationContact").getString("fullNM", "-");
                        receiverName = PolicyTrackingUtil.capitalEachWordWithSlash(receiverName);
                        // Status and both dates are read from the account object itself, not from
                        // the customer entry, and each defaults to "-".
                        String deliveryStatus = listData.getJSONObject(i).getString("policyStatusCD", "-");

                        String pickupDt = listData.getJSONObject(i).getString("processedDttm", "-");
                        // policyEffectiveDTTM is stored as receiveDt.
                        String receiveDt = listData.getJSONObject(i).getString("policyEffectiveDTTM", "-");

                        dto.setHolderName(holderName);

                        // Uppercased, so the same status sent in different letter cases is stored
                        // identically; "-" is unaffected.
                        dto.setDeliveryStatus(deliveryStatus.toUpperCase());
                        // Along with returDt below, this is always "-" from this mapper, whatever
                        // the response holds.
                        dto.setAwbNo("-");
                        dto.setReceiverName(receiverName);
                        // The holder name is stored as received, while the address and receiver
                        // name pass through the util's capitalization helpers.
                        dto.setAddress(PolicyTrackingUtil.capitalEachWord(address));
                        dto.setPickupDt(pickupDt);
                        dto.setReceiveDt(receiveDt);
                        dto.setReturDt("-");

                        // Added only after every read succeeds, so no partial dto reaches the
                        // list.
                        list.add(dto);
                    } catch (Exception ex) {
                        // Logs only the policy number and the exception message; the failing
                        // account's index and stack trace are not recorded.
                        log.error("Failed while mapping hardcopy policy tracking of policy " + policyNo + ", error:" + ex.getMessage());
                    }

                    // Runs once after the loop, because the try-catch is the loop's whole body.
                    // Reverse order puts the latest pickup date first. Collections.sort is stable,
                    // so among equal dates the account earliest in the response is returned.
                    Collections.sort(list, Collections.reverseOrder());
                }
            }
        } catch (Exception ex) {

        }

        // The latest of the accounts read is returned, or null if there are none.
        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public int hashCode() {
        // Folds all ten fields with multiplier 31, counting null as 0, matching equals field for
        // field. Mutating a dto while it is held in a hash-based collection changes its hash and
        // loses the entry.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((awbNo == null) ? 0 : awbNo.hashCode());
        result = prime * result + ((deliveryStatus == null) ? 0 : deliveryStatus.hashCode());
        result = prime * result + ((edmuType == null) ? 0 : edmuType.hashCode());
        result = prime * result + ((holderName == null) ? 0 : holderName.hashCode());
        result = prime * result + ((pickupDt == null) ? 0 : pickupDt.hashCode());
        result = prime * result + ((policyNumber == null) ? 0 : policyNumber.hashCode());
        result = prime * result + ((receiveDt == null) ? 0 : receiveDt.hashCode());
        result = prime * result + ((receiverName == null) ? 0 : receiverName.hashCode());
        result = prime * result + ((returDt == null) ? 0 : returDt.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass never equals a plain
        // HardcopyPolicyDto.
        if (getClass() != obj.getClass())
            return false;
        HardcopyPolicyDto other = (HardcopyPolicyDto) obj;
        // Each field follows the same null-safe pattern: both null counts as equal, one null does
        // not, and otherwise String.equals decides.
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
        return true;
    }

    @Override
    public String toString() {
        // Null fields print as the word null. Mapped dtos show "-" for awbNo and returDt rather
        // than null.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("edmuType=").append(edmuType).append(", ");
        builder.append("policyNumber=").append(policyNumber).append(", ");
        builder.append("holderName=").append(holderName).append(", ");
        builder.append("deliveryStatus=").append(deliveryStatus).append(", ");
        builder.append("awbNo=").append(awbNo).append(", ");
        builder.append("receiverName=").append(receiverName).append(", ");
        builder.append("address=").append(address).append(", ");
        builder.append("pickupDt=").append(pickupDt).append(", ");
        builder.append("receiveDt=").append(receiveDt).append(", ");
        builder.append("returDt=").append(returDt);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Orders by parsed pickup date only; a missing or unparseable date, such as "-", orders first,
     * as the oldest. Equal dates compare as 0 even when equals is false, which affects sorted sets
     * and maps.
     */
    @Override
    public int compareTo(HardcopyPolicyDto o) {
        // mapJsonToDto sorts with Collections.reverseOrder, which swaps these arguments so that
        // later pickup dates come first.
        return PolicyTrackingUtil.compareDateId(getPickupDt(), o.getPickupDt());
    }


}
