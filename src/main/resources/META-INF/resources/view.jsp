<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://xmlns.jcp.org/portlet_3_0" prefix="portlet" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%@ page import="java.util.List" %>
<%@ page import="web.amfscp.policytracking.constants.MVCCommandNames" %>
<%@ page import="web.amfscp.policytracking.dto.ListPolicyDto" %>

<portlet:defineObjects />

<portlet:resourceURL escapeXml="false" id="<%= MVCCommandNames.FETCH_RESOURCE %>" var="fetchURL" />

<%
List<ListPolicyDto> listPolicy = (List<ListPolicyDto>)renderRequest.getAttribute("listPolicy");
String policyNo = (String)renderRequest.getAttribute("policyNo");
String authToken = (String)renderRequest.getAttribute("authToken");
%>

<% if (listPolicy == null) { %>
	<p>Please sign in to track your policies.</p>
<% } else if (listPolicy.isEmpty()) { %>
	<p>You have no policy to track.</p>
<% } else { %>
	<label for="<portlet:namespace />policy">Policy</label>
	<select id="<portlet:namespace />policy">
		<option value="">Choose a policy</option>
		<% for (ListPolicyDto policy : listPolicy) { %>
			<option value="<%= HtmlUtil.escapeAttribute(policy.getPolicyNo()) %>"
				data-plan-code="<%= HtmlUtil.escapeAttribute(policy.getPlanCode()) %>"
				data-plan-name="<%= HtmlUtil.escapeAttribute(policy.getPlanName()) %>"
				<%= policy.getPolicyNo().equals(policyNo) ? "selected" : "" %>>
				<%= HtmlUtil.escape(policy.getPlanName()) %> - <%= HtmlUtil.escape(policy.getPolicyNo()) %>
			</option>
		<% } %>
	</select>
	<div id="<portlet:namespace />tracking"></div>

	<script>
		(function() {
			var namespace = '<portlet:namespace />';
			var select = document.getElementById(namespace + 'policy');
			var tracking = document.getElementById(namespace + 'tracking');
			var sections = [
				['flagSms', 'smsTracking', 'SMS', {phoneNumber: 'Phone number', deliveryDt: 'Delivery date', smsStatus: 'Status'}],
				['flagEmail', 'emailTracking', 'E-mail', {holderName: 'Policy holder', emailAddress: 'E-mail address', deliveryDt: 'Delivery date', downloadDt: 'Download date', emailStatus: 'Status'}],
				['flagHardcopy', 'hardCopy', 'Hardcopy policy', {holderName: 'Policy holder', address: 'Address', deliveryStatus: 'Status', awbNo: 'AWB number', receiverName: 'Receiver', pickupDt: 'Pickup date', receiveDt: 'Receive date', returDt: 'Return date'}],
				['flagHealthCard', 'healthCard', 'Health card', {holderName: 'Card holder', address: 'Address', deliveryStatus: 'Status', courierName: 'Courier', awbNo: 'AWB number', receiverName: 'Receiver', pickupDt: 'Pickup date', receiveDt: 'Receive date', returDt: 'Return date', returNote: 'Return note', note: 'Note'}]
			];

			function add(tag, text) {
				var element = tracking.appendChild(document.createElement(tag));

				element.textContent = text;

				return element;
			}

			function show(json) {
				tracking.textContent = '';

				if (json.status !== 200) {
					add('p', 'The tracking of this policy is not available.');

					return;
				}

				var data = json.data;

				add('h3', data.planName + ' - ' + data.policyNo);

				sections.forEach(function(section) {
					if (!data[section[0]]) {
						return;
					}

					add('h4', section[2]);

					var table = add('table', '');

					Object.keys(section[3]).forEach(function(key) {
						var row = table.insertRow();

						row.insertCell().textContent = section[3][key];
						row.insertCell().textContent = data[section[1]][key] || '-';
					});
				});

				if (tracking.childElementCount === 1) {
					add('p', 'No delivery of this policy has been tracked yet.');
				}
			}

			function fetchTracking() {
				var option = select.options[select.selectedIndex];

				if (!option.value) {
					tracking.textContent = '';

					return;
				}

				var body = new URLSearchParams();

				body.append(namespace + 'policyNo', option.value);
				body.append(namespace + 'planCode', option.dataset.planCode);
				body.append(namespace + 'planName', option.dataset.planName);
				body.append('p_auth', '<%= HtmlUtil.escapeJS(authToken) %>');

				fetch('<%= fetchURL %>', {body: body, credentials: 'same-origin', method: 'POST'})
					.then(function(response) {
						return response.json();
					})
					.then(show);
			}

			select.addEventListener('change', fetchTracking);

			if (select.value) {
				fetchTracking();
			}
		})();
	</script>
<% } %>
