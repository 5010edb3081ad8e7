/*
 * Builds request strings: query-string URLs for the service pages, an origin/destination route
 * query, a SOAP envelope for an order-status post, and a bulk-update URL carrying escaped XML.
 * Every piece of fixed text, such as page names, parameter names, separators and XML tags, comes
 * from a ServiceConfig instance, so the builders only decide order and which values are encoded.
 * Credentials go through encodeParam or URLEncoder, XML content through escapeXml, and other
 * arguments are concatenated verbatim. The builders keep no state besides the constants object and
 * can be called in any order.
 */
package com.ralvivia.android.service.client;

import android.util.Log;

import com.ralvivia.android.model.Contact;
import com.ralvivia.android.model.ContactInfo;
import com.ralvivia.android.util.StringEncoder;
import com.google.android.maps.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestUrlBuilder {

    /**
     * Source of every page name, parameter name, separator and tag used below; the output text
     * depends entirely on its values.
     */
    ServiceConfig constants = new ServiceConfig();

    /**
     * Form-encodes a value as UTF-8, so "a b&c" becomes "a+b%26c"; null comes back as null, which
     * string concatenation in the builders turns into the text "null". If UTF-8 encoding throws,
     * the raw value is returned.
     */
    private String encodeParam(final String value) {
        if (value == null) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Replaces & first so the ampersands introduced by the later entities are not escaped again:
     * "<a&b>" becomes "&lt;a&amp;b&gt;", whereas escaping & last would give
     * "&amp;lt;a&amp;b&amp;gt;". None of these characters is special in a regex or a replacement
     * string, so replaceAll acts as a plain replace here.
     */
    private String escapeXml(final String str) {
        if (str == null) {
            return str;
        }
        return str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;")
                .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    /**
     * Appends origin and destination directly after url with no leading separator, so url must
     * already end in '?' or '&'; E6 coordinates are divided by 1e6, so a latitude of 37422000
     * becomes 37.422. When src is null, url is returned untouched and dest is not read.
     */
    public String appendRouteParams(String url, GeoPoint src, GeoPoint dest) {

        if (src != null) {
            url += "origin=" + src.getLatitudeE6() / 1e6 + "," + src.getLongitudeE6() / 1e6;
            url += "&";
            url += "destination=" + dest.getLatitudeE6() / 1e6 + "," + dest.getLongitudeE6() / 1e6;
            url += "&key=YOUR_GOOGLE_MAPS_API_KEY";
            url += "&sensor=true";
        }
        return url;

    }

    /**
     * Wraps each ContactInfo getter value, XML-escaped, between a start and end tag constant in a
     * fixed order, then places that inner block inside a SOAP envelope whose header carries the
     * escaped account, user name and password and the raw interfaceTypeId. Which getter lands in
     * which element follows the append chain exactly, so reordering one pair changes what the
     * server receives in that element. A null getter value passes escapeXml as null and
     * StringBuffer appends it as "null".
     */
    public String buildOrderStatusRequest(String accountId, String userName, String password, int interfaceTypeId,
            ContactInfo orderRequest) {
        StringBuffer requestXml = new StringBuffer();
        requestXml
                .append(constants.requestStart)
                .append(constants.userReferenceIdStart)
                .append(escapeXml(orderRequest.getFirstName()))
                .append(constants.userReferenceIdEnd)
                .append(constants.statusCodeStart)
                .append(escapeXml(orderRequest.getLastName()))
                .append(constants.statusCodeEnd)
                .append(constants.statusTextStart)
                .append(escapeXml(orderRequest.getEmail()))
                .append(constants.statusTextEnd)
                .append(constants.statusTimestampStart)
                .append(escapeXml(orderRequest.getPhone()))
                .append(constants.statusTimestampEnd)
                .append(constants.deliveryTextStart)
                .append(escapeXml(orderRequest.getAddress()))
                .append(constants.deliveryTextEnd)
                .append(constants.deviceLatitudeStart)
                .append(escapeXml(orderRequest.getCity()))
                .append(constants.deviceLatitudeEnd)
                .append(constants.deviceLongitudeStart)
                .append(escapeXml(orderRequest.getState()))
                .append(constants.deviceLongitudeEnd)
                .append(constants.firmNameStart)
                .append(escapeXml(orderRequest.getZip()))
                .append(constants.firmNameEnd)
                .append(constants.recipAddressStart)
                .append(escapeXml(orderRequest.getCountry()))
                .append(constants.recipAddressEnd)
                .append(constants.recipCityStart)
                .append(escapeXml(orderRequest.getCompany()))
                .append(constants.recipCityEnd)
                .append(constants.recipStateStart)
                .append(escapeXml(orderRequest.getTitle()))
                .append(constants.recipStateEnd)
                .append(constants.recipZipStart)
                .append(escapeXml(orderRequest.getWebsite()))
                .append(constants.recipZipEnd)
                .append(constants.recipPhoneStart)
                .append(escapeXml(orderRequest.getNotes()))
                .append(constants.recipPhoneEnd)
                .append(constants.recipLatitudeStart)
                .append(escapeXml(orderRequest.getFax()))
                .append(constants.recipLatitudeEnd)
                .append(constants.recipLongitudeStart)
                .append(escapeXml(orderRequest.getMobile()))
                .append(constants.recipLongitudeEnd)
                .append(constants.signatureStart)
                .append(escapeXml(orderRequest.getDepartment()))
                .append(constants.signatureEnd)
                .append(constants.signatureNameStart)
                .append(escapeXml(orderRequest.getRegion()))
                .append(constants.signatureNameEnd)
                .append(constants.photoStart)
                .append(escapeXml(orderRequest.getLabel()))
                .append(constants.photoEnd)
                .append(constants.requestEnd);

        // The header is built before the body, and the inner request XML sits between
        // postOrderStatusStart and postOrderStatusEnd.
        StringBuffer envelope = new StringBuffer().append(constants.soapEnvelopeStart).append(constants.soapHeaderStart)
                .append(constants.orderStatusHeaderStart).append(constants.accountIdStart).append(escapeXml(accountId))
                .append(constants.accountIdEnd).append(constants.userIdStart).append(escapeXml(userName))
                .append(constants.userIdEnd).append(constants.passwordStart).append(escapeXml(password))
                .append(constants.passwordEnd).append(constants.interfaceTypeIdStart).append(interfaceTypeId)
                .append(constants.interfaceTypeIdEnd).append(constants.orderStatusHeaderEnd)
                .append(constants.soapHeaderEnd).append(constants.soapBodyStart).append(constants.postOrderStatusStart)
                .append(requestXml.toString()).append(constants.postOrderStatusEnd).append(constants.soapBodyEnd)
                .append(constants.soapEnvelopeEnd);
        return envelope.toString();

    }

    /**
     * Produces hostUrl, the page and queryStart followed by the account, user and password
     * parameters, each encoded, then the interface type and message id as decimal integers, all
     * joined by paramSeparator.
     */
    public String buildBlabberMessageUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, int messageId) {
        return hostUrl + constants.blabberMessagePage + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.messageIdParam + messageId;
    }

    /**
     * Same encoded credential prefix on mobileAppDataPage, ending with the category parameter;
     * category is appended verbatim, so any '&' or space in it reaches the URL as is.
     */
    public String buildMobileAppDataUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, String category) {
        return hostUrl + constants.mobileAppDataPage + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.categoryTypeParam + category;
    }

    /**
     * Targets mobileRouteDataPage with category and an integer orderId; two overloads below share
     * this name, and Java picks among them by argument count and the static type of orderId.
     */
    public String buildMobileRouteDataUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, String category, int orderId) {
        return hostUrl + constants.mobileRouteDataPage + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.categoryTypeParam + category
                + constants.paramSeparator + constants.orderIdParam + orderId;
    }

    /**
     * Same shape as the route-data URL with an order id, but on mobileAppDataDetailPage, with
     * orderId taken as a String and appended verbatim.
     */
    public String buildMobileAppDataDetailUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, String category, String orderId) {
        return hostUrl + constants.mobileAppDataDetailPage + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.categoryTypeParam + category
                + constants.paramSeparator + constants.orderIdParam + orderId;
    }

    /**
     * Only the three credential values are encoded; userReferenceId, statusCode, statusText and
     * statusDate are appended verbatim, so they must already be URL-safe for the query to parse as
     * intended.
     */
    public String buildOrderStatusPageUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, String userReferenceId, String statusCode, String statusText, String statusDate) {
        return hostUrl + constants.orderStatusPage + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.userReferenceIdParam + userReferenceId
                + constants.paramSeparator + constants.statusCodeParam + statusCode + constants.paramSeparator
                + constants.statusTextParam + statusText + constants.paramSeparator + constants.statusDateParam
                + statusDate;
    }

    /**
     * Encodes all five credential values with URLEncoder directly instead of encodeParam; if
     * encoding throws, the exception message is logged and the initial empty string is returned.
     */
    public String buildCredentialsUrl(String hostUrl, String accountId, String userId, String password,
            String employeeUserId, String employeePassword, int interfaceTypeId) {
        // Stays empty when encoding fails, so an empty return marks that case.
        String requestUrl = "";

        try {
            requestUrl = hostUrl + constants.validateCredentialsPage + constants.queryStart + constants.accountIdParam
                    + URLEncoder.encode(accountId, "UTF-8") + constants.paramSeparator + constants.userIdParam
                    + URLEncoder.encode(userId, "UTF-8") + constants.paramSeparator + constants.passwordParam
                    + URLEncoder.encode(password, "UTF-8") + constants.paramSeparator + "employeeuserid="
                    + URLEncoder.encode(employeeUserId, "UTF-8") + constants.paramSeparator + "employeepassword="
                    + URLEncoder.encode(employeePassword, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.d("Credentials:Enc Exc", e.getMessage());
        }

        return requestUrl;
    }

    /**
     * Builds one self-closing element per contact with five escaped attributes, wraps them in
     * mobileDataStart and mobileDataEnd, passes the XML through StringEncoder.encode and appends
     * it as the bulk XML parameter; the interface type is fixed at "2". An empty list yields only
     * the two wrapper tags.
     */
    public String buildBulkUpdateUrl(String hostUrl, String accountId, String userId, String password,
            ArrayList<Contact> contacts) {

        StringBuffer xmlRequest = new StringBuffer();

        xmlRequest.append(constants.mobileDataStart);
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);

            // A literal double quote closes each attribute value; escapeXml turns any quote inside
            // a value into &quot;, so a value cannot end its attribute early.
            String orderStatusElement =
                    constants.orderStatusElementStart + constants.space + constants.userReferenceIdAttr
                            + escapeXml(contact.getRouteId()) + "\"" + constants.space + constants.statusCodeAttr
                            + escapeXml(contact.getStatus()) + "\"" + constants.space + constants.statusTextAttr
                            + escapeXml(contact.getDriverName()) + "\"" + constants.space + constants.statusDateAttr
                            + escapeXml(contact.getTimestamp()) + "\"" + constants.space + constants.deliveryTextAttr
                            + escapeXml(contact.getDescription()) + "\"" + constants.space + constants.selfClosingTag;
            xmlRequest.append(orderStatusElement);
        }
        xmlRequest.append(constants.mobileDataEnd);

        String requestXml = StringEncoder.encode(xmlRequest.toString());
        String requestUrl = hostUrl + constants.bulkOrderStatusPage + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + "2" + constants.paramSeparator + constants.bulkXmlParam + requestXml;

        return requestUrl;
    }

    /**
     * Route-data URL without an order id; credentials are encoded and category is appended
     * verbatim.
     */
    public String buildMobileRouteDataUrl(String hostUrl, String accountId, String username, String password,
            int interfaceTypeId, String category) {
        return hostUrl + constants.mobileRouteDataPage + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(username)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.categoryTypeParam + category;

    }

    /**
     * Produces the same text as the int overload, but takes orderId as a String and appends it
     * verbatim.
     */
    public String buildMobileRouteDataUrl(String hostUrl, String accountId, String username, String password,
            int interfaceTypeId, String category, String orderId) {
        return hostUrl + constants.mobileRouteDataPage + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(username)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.categoryTypeParam + category
                + constants.paramSeparator + constants.orderIdParam + orderId;

    }

}
