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

    ServiceConfig constants = new ServiceConfig();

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

    private String escapeXml(final String str) {
        if (str == null) {
            return str;
        }
        return str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;")
                .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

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

    public String buildOrderRequestUrl(String accountId, String userName, String password, int interfaceTypeId,
            ContactInfo orderRequest) {
        StringBuffer requestXml = new StringBuffer();
        requestXml
                .append(constants.orderOpen)
                .append(constants.firstNameOpen)
                .append(escapeXml(orderRequest.getFirstName()))
                .append(constants.firstNameClose)
                .append(constants.lastNameOpen)
                .append(escapeXml(orderRequest.getLastName()))
                .append(constants.lastNameClose)
                .append(constants.emailOpen)
                .append(escapeXml(orderRequest.getEmail()))
                .append(constants.emailClose)
                .append(constants.phoneOpen)
                .append(escapeXml(orderRequest.getPhone()))
                .append(constants.phoneClose)
                .append(constants.addressOpen)
                .append(escapeXml(orderRequest.getAddress()))
                .append(constants.addressClose)
                .append(constants.cityOpen)
                .append(escapeXml(orderRequest.getCity()))
                .append(constants.cityClose)
                .append(constants.stateOpen)
                .append(escapeXml(orderRequest.getState()))
                .append(constants.stateClose)
                .append(constants.zipOpen)
                .append(escapeXml(orderRequest.getZip()))
                .append(constants.zipClose)
                .append(constants.countryOpen)
                .append(escapeXml(orderRequest.getCountry()))
                .append(constants.countryClose)
                .append(constants.companyOpen)
                .append(escapeXml(orderRequest.getCompany()))
                .append(constants.companyClose)
                .append(constants.titleOpen)
                .append(escapeXml(orderRequest.getTitle()))
                .append(constants.titleClose)
                .append(constants.websiteOpen)
                .append(escapeXml(orderRequest.getWebsite()))
                .append(constants.websiteClose)
                .append(constants.notesOpen)
                .append(escapeXml(orderRequest.getNotes()))
                .append(constants.notesClose)
                .append(constants.faxOpen)
                .append(escapeXml(orderRequest.getFax()))
                .append(constants.faxClose)
                .append(constants.mobileOpen)
                .append(escapeXml(orderRequest.getMobile()))
                .append(constants.mobileClose)
                .append(constants.departmentOpen)
                .append(escapeXml(orderRequest.getDepartment()))
                .append(constants.departmentClose)
                .append(constants.regionOpen)
                .append(escapeXml(orderRequest.getRegion()))
                .append(constants.regionClose)
                .append(constants.labelOpen)
                .append(escapeXml(orderRequest.getLabel()))
                .append(constants.labelClose)
                .append(constants.orderClose);

        StringBuffer requestUrl = new StringBuffer().append(constants.envelopeOpen).append(constants.headerOpen)
                .append(constants.credentialsOpen).append(constants.accountIdOpen).append(escapeXml(accountId))
                .append(constants.accountIdClose).append(constants.userNameOpen).append(escapeXml(userName))
                .append(constants.userNameClose).append(constants.passwordOpen).append(escapeXml(password))
                .append(constants.passwordClose).append(constants.interfaceTypeOpen).append(interfaceTypeId)
                .append(constants.interfaceTypeClose).append(constants.credentialsClose)
                .append(constants.headerClose).append(constants.bodyOpen).append(constants.requestDataOpen)
                .append(requestXml.toString()).append(constants.requestDataClose).append(constants.bodyClose)
                .append(constants.envelopeClose);
        return requestUrl.toString();

    }

    public String buildStatusUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, int orderId) {
        return hostUrl + constants.statusEndpoint + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.statusOrderIdParam + orderId;
    }

    public String buildNoteUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, String extraParams) {
        return hostUrl + constants.noteEndpoint + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.extraParam + extraParams;
    }

    public String buildTimedUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, String extraParams, int orderId) {
        return hostUrl + constants.postEndpoint + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.extraParam + extraParams
                + constants.paramSeparator + constants.orderIdParam + orderId;
    }

    public String buildDetailUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, String extraParams, String orderId) {
        return hostUrl + constants.detailEndpoint + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.extraParam + extraParams
                + constants.paramSeparator + constants.orderIdParam + orderId;
    }

    public String buildItemUrl(String hostUrl, String accountId, String userId, String password,
            int interfaceTypeId, String orderId, String statusUrl, String statusImage, String statusDesc) {
        return hostUrl + constants.itemEndpoint + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.itemOrderIdParam + orderId
                + constants.paramSeparator + constants.statusUrlParam + statusUrl + constants.paramSeparator
                + constants.statusImageParam + statusImage + constants.paramSeparator + constants.statusDescParam
                + statusDesc;
    }

    public String buildCredentialsUrl(String hostUrl, String accountId, String userId, String password,
            String employeeUserId, String employeePassword, int interfaceTypeId) {
        String requestUrl = "";

        try {
            requestUrl = hostUrl + constants.credentialsEndpoint + constants.queryStart + constants.accountIdParam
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

    public String buildBulkUpdateUrl(String hostUrl, String accountId, String userId, String password,
            ArrayList<Contact> contacts) {

        StringBuffer xmlRequest = new StringBuffer();

        xmlRequest.append(constants.contactListOpen);
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);

            String[] params = {
                    constants.contactOpen + constants.attributeSeparator + constants.nameAttribute
                            + escapeXml(contact.getRouteId()) + "\"" + constants.attributeSeparator + constants.phoneAttribute
                            + escapeXml(contact.getStatus()) + "\"" + constants.attributeSeparator + constants.websiteAttribute
                            + escapeXml(contact.getDriverName()) + "\"" + constants.attributeSeparator + constants.emailAttribute
                            + escapeXml(contact.getTimestamp()) + "\"" + constants.attributeSeparator + constants.faxAttribute
                            + escapeXml(contact.getDescription()) + "\"" + constants.attributeSeparator + constants.contactClose
            };
            xmlRequest.append(params[0]);
        }
        xmlRequest.append(constants.contactListClose);

        String requestXml = StringEncoder.encode(xmlRequest.toString());
        String requestUrl = hostUrl + constants.bulkUpdateEndpoint + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(userId)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + "2" + constants.paramSeparator + constants.bulkDataParam + requestXml;

        return requestUrl;
    }

    public String buildPostUrl(String hostUrl, String accountId, String username, String password,
            int interfaceTypeId, String extraParams) {
        return hostUrl + constants.postEndpoint + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(username)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.extraParam + extraParams;

    }

    public String buildPostUrlWithExtra(String hostUrl, String accountId, String username, String password,
            int interfaceTypeId, String extraParams, String orderId) {
        return hostUrl + constants.postEndpoint + constants.queryStart + constants.accountIdParam
                + encodeParam(accountId) + constants.paramSeparator + constants.userIdParam + encodeParam(username)
                + constants.paramSeparator + constants.passwordParam + encodeParam(password)
                + constants.paramSeparator + constants.interfaceTypeParam
                + interfaceTypeId + constants.paramSeparator + constants.extraParam + extraParams
                + constants.paramSeparator + constants.orderIdParam + orderId;

    }

}
