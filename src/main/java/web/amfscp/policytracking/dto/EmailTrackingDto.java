/*
 * Turns a customer policy-tracking JSON response into one email-tracking record for a policy.
 * mapJsonToDto walks Body.Customer.hasPolicyAccount and builds a dto for each account from its
 * first customer information entry and its name/value pairs. It then sorts the dtos newest first
 * by delivery date through compareTo and returns the first. The dto itself is a mutable bean whose
 * equals and hashCode cover all seven fields, while ordering uses only the delivery date.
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
 * Kelas dto Email Tracking
 *
 */
public class EmailTrackingDto implements Comparable<EmailTrackingDto> {

    /**
     * Shared by all instances. mapJsonToDto writes to it only when a single account fails to map,
     * not when the response as a whole cannot be read.
     */
    private static Log log = LogFactoryUtil.getLog(EmailTrackingDto.class);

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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getDeliveryDt() {
        return deliveryDt;
    }

    public void setDeliveryDt(String deliveryDt) {
        this.deliveryDt = deliveryDt;
    }

    public String getDownloadDt() {
        return downloadDt;
    }

    public void setDownloadDt(String downloadDt) {
        this.downloadDt = downloadDt;
    }

    public String getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(String emailStatus) {
        this.emailStatus = emailStatus;
    }

    /**
     * All fields are plain strings, copied from the response or set by the caller. None is parsed
     * or checked here, so dates stay in whatever text form the service sends.
     */
    private String edmuType;
    private String policyNumber;
    private String holderName;
    private String emailAddress;
    /**
     * mapJsonToDto fills this with the email_delivery_dt value, or leaves it empty when that pair
     * is absent; compareTo orders records by it.
     */
    private String deliveryDt;
    private String downloadDt;
    private String emailStatus;

    /**
     * Default construct email trackings dto
     */
    public EmailTrackingDto() {

    }

    /**
     * Arguments map one-to-one onto the fields in declaration order. Nothing is defaulted, so a
     * null passed in stays null; equals, hashCode and toString all handle null.
     */
    public EmailTrackingDto(String edmuType, String policyNumber, String holderName, String emailAddress, String deliveryDt, String downloadDt, String emailStatus) {
        this.edmuType = edmuType;
        this.policyNumber = policyNumber;
        this.holderName = holderName;
        this.emailAddress = emailAddress;
        this.deliveryDt = deliveryDt;
        this.downloadDt = downloadDt;
        this.emailStatus = emailStatus;
    }

    /**
     * json to dto
     */
    public static EmailTrackingDto mapJsonToDto(JSONObject obj, String policyNo) {
        // Collects one dto per readable account. It stays empty, and the method returns null, when
        // the response has no accounts, a null first account, or a status other than "1".
        List<EmailTrackingDto> list = new ArrayList<EmailTrackingDto>();
        try {
            // If any step of this path or the status read below throws, the outer catch swallows
            // it without logging. The list is still empty at that point, so the method returns
            // null.
            JSONArray listData = obj.getJSONObject("Body").getJSONObject("Customer").getJSONArray("hasPolicyAccount");
            // Only the first element is checked for JSON null. A later null element reaches the
            // loop and fails inside the per-account catch.
            if (listData.length() > 0 && !listData.isNull(0)) {
                if (obj.getJSONObject("Body").getString("status").equals("1")) {
                    // An account that cannot be read is logged and left out.
                    for (int i = 0; i < listData.length(); i++) try {

                        // Each of the three tracking values starts empty and keeps "" when its
                        // name is missing from hasNameValue. A name that is present but has no
                        // value gives "-" instead.
                        String deliveryDt = "";
                        String downloadDt = "";
                        String emailStatus = "";

                        EmailTrackingDto dto = new EmailTrackingDto();

                        dto.setEdmuType(PolicyTrackingConstant.TRACKING_TYPE_EMAIL);
                        dto.setPolicyNumber(policyNo);

                        JSONArray arr = listData.getJSONObject(i).getJSONArray("hasCustomerInformationIn");

                        // Only the first customer information entry and its first address are
                        // read. A missing emailAddress key falls back to "-", which lowercasing
                        // leaves unchanged.
                        String emailAddress = arr.getJSONObject(0).getJSONObject("canBeIndividual").getJSONArray("hasAddressesIn").getJSONObject(0).getString("emailAddress", "-");
                        emailAddress = emailAddress.toLowerCase();

                        String holderName = arr.getJSONObject(0).getJSONObject("canBeIndividual").getString("fullNM", "-");

                        // If hasNameValue is missing, the reads below fail and the catch drops the
                        // whole account.
                        JSONArray hasNameValue = arr.getJSONObject(0).getJSONArray("hasNameValue");

                        if (hasNameValue.length() > 0) {
                            for (int j = 0; j < hasNameValue.length(); j++) {
                                // The three checks are independent and run for every pair, so when
                                // a name repeats, the last pair wins. For example, two
                                // email_status pairs, "SENT" then "READ", leave "READ".
                                if (hasNameValue.getJSONObject(j).getString("name").equals("email_delivery_dt")) {
                                    deliveryDt = hasNameValue.getJSONObject(j).getString("value", "-");

                                }
                                if (hasNameValue.getJSONObject(j).getString("name").equals("email_download_dt")) {
                                    downloadDt = hasNameValue.getJSONObject(j).getString("value", "-");
                                }
                                if (hasNameValue.getJSONObject(j).getString("name").equals("email_status")) {
                                    emailStatus = hasNameValue.getJSONObject(j).getString("value", "-");
                                }
                            }
                        }

                        dto.setHolderName(holderName);
                        dto.setEmailAddress(emailAddress);
                        dto.setDeliveryDt(deliveryDt);
                        dto.setDownloadDt(downloadDt);
                        dto.setEmailStatus(emailStatus);

                        // Added only after every read above succeeds, so a failure at any step
                        // leaves no partial dto in the list.
                        list.add(dto);
                    } catch (Exception ex) {
                        // Only the policy number and the exception message are logged, not the
                        // stack trace or the account index.
                        log.error("Failed while mapping email tracking of policy " + policyNo + ", error:" + ex.getMessage());
                    }

                    // Runs once after the loop, because the try-catch is the loop's whole body.
                    // Reverse order puts the latest delivery date first. Collections.sort is
                    // stable, so accounts with equal dates keep their response order, and the
                    // earliest of them is returned.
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
        // Folds all seven fields with multiplier 31, counting null as 0, so equal dtos always hash
        // alike. Changing a field while the dto sits in a HashSet, or serves as a HashMap key,
        // changes its hash, and the entry can no longer be found.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deliveryDt == null) ? 0 : deliveryDt.hashCode());
        result = prime * result + ((downloadDt == null) ? 0 : downloadDt.hashCode());
        result = prime * result + ((edmuType == null) ? 0 : edmuType.hashCode());
        result = prime * result + ((emailAddress == null) ? 0 : emailAddress.hashCode());
        result = prime * result + ((emailStatus == null) ? 0 : emailStatus.hashCode());
        result = prime * result + ((holderName == null) ? 0 : holderName.hashCode());
        result = prime * result + ((policyNumber == null) ? 0 : policyNumber.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // EmailTrackingDto, even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        EmailTrackingDto other = (EmailTrackingDto) obj;
        // Each field follows the same null-safe pattern: both null counts as equal, one null does
        // not, and otherwise String.equals decides.
        if (deliveryDt == null) {
            if (other.deliveryDt != null)
                return false;
        } else if (!deliveryDt.equals(other.deliveryDt))
            return false;
        if (downloadDt == null) {
            if (other.downloadDt != null)
                return false;
        } else if (!downloadDt.equals(other.downloadDt))
            return false;
        if (edmuType == null) {
            if (other.edmuType != null)
                return false;
        } else if (!edmuType.equals(other.edmuType))
            return false;
        if (emailAddress == null) {
            if (other.emailAddress != null)
                return false;
        } else if (!emailAddress.equals(other.emailAddress))
            return false;
        if (emailStatus == null) {
            if (other.emailStatus != null)
                return false;
        } else if (!emailStatus.equals(other.emailStatus))
            return false;
        if (holderName == null) {
            if (other.holderName != null)
                return false;
        } else if (!holderName.equals(other.holderName))
            return false;
        if (policyNumber == null) {
            if (other.policyNumber != null)
                return false;
        } else if (!policyNumber.equals(other.policyNumber))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Null fields print as the word null. The mapper sets every field, but policyNumber is
        // null when the caller passes null, and the default constructor leaves every field null.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("edmuType=").append(edmuType).append(", ");
        builder.append("policyNumber=").append(policyNumber).append(", ");
        builder.append("holderName=").append(holderName).append(", ");
        builder.append("emailAddress=").append(emailAddress).append(", ");
        builder.append("deliveryDt=").append(deliveryDt).append(", ");
        builder.append("downloadDt=").append(downloadDt).append(", ");
        builder.append("emailStatus=").append(emailStatus);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Orders by parsed delivery date only; an empty or unparseable date orders first, as the
     * oldest. Two dtos with the same date compare as 0 even when equals is false, which matters in
     * sorted sets.
     */
    @Override
    public int compareTo(EmailTrackingDto o) {

        // Collections.reverseOrder in mapJsonToDto swaps the arguments of this call, so later
        // delivery dates sort first.
        return PolicyTrackingUtil.compareDateId(getDeliveryDt(), o.getDeliveryDt());
    }

}
