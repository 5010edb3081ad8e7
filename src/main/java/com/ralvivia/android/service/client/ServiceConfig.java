/*
 * Holds, as plain strings, the pieces from which requests are assembled. These are the protocol
 * and the prod and test hosts, page names, query separators and parameter prefixes, the SOAP
 * envelope and PostOrderStatus element tags, the bulk order-status XML pieces, category names,
 * failure messages and the directions endpoint. Every field is a public non-final instance field,
 * so each new ServiceConfig starts from these defaults, and a change to one object affects no
 * other. MercuryClient creates a fresh one for each postOrderStatus and getDirections call.
 */
package com.ralvivia.android.service.client;

public class ServiceConfig {

	//Md2 Server Constants
	public String protocol = "https://";
	//Prod
	public String prodBaseUrl = "md2.orders.example/ws/";
	//Test
	public String testBaseUrl = "md2test.orders.example/ws/";
	/**
	 * Host and path split of the base URLs. prodHost followed by prodPath gives the same text as
	 * prodBaseUrl, and likewise for test.
	 */
	public String prodHost = "md2.orders.example";
	public String prodPath = "/ws/";
	public String testHost = "md2test.orders.example";
	public String testPath = "/ws/";

	/**
	 * Starts the query string. postOrderStatus also puts it between the asmx page and
	 * postOrderStatusOp.
	 */
	public String queryStart = "?";
	public String paramSeparator = "&";
	/**
	 * Parameter prefixes end in an equals sign so a value can be appended directly. For example,
	 * accountIdParam then 12 gives accountid=12, and paramSeparator joins it to the next pair.
	 */
	public String accountIdParam = "accountid=";
	public String userIdParam = "userid=";
	public String passwordParam = "password=";
	public String interfaceTypeParam = "interfacetypeid=";
	public String categoryTypeParam = "categorytype=";

	/**
	 * Page names carry no leading slash, so they follow a base URL that ends in one, as both base
	 * URLs above do.
	 */
	public String mobileAppDataPage = "GetMobileAppData.aspx";
	public String mobileRouteDataPage = "getmobileroutedata.aspx";
	public String routeIdParam = "routeid=";
	public String orderIdParam = "orderid=";

	public String mobileAppDataDetailPage = "GetMobileAppDataDetail.aspx";
	public String recordIdParam = "recordid=";

	public String blabberMessagePage = "GetBlabberMessage.aspx";
	public String messageIdParam = "messageid=";

	public String orderStatusPage = "orderstatus.aspx";
	public String userReferenceIdParam = "userreferenceid=";
	public String statusCodeParam = "statuscode=";
	public String statusDateParam = "statusdate=";

	public String orderStatusAsmxPage = "orderstatus.asmx";
	public String postOrderStatusOp = "op=PostOrderStatus";
	/**
	 * Attribute values in these tags use single quotes, so the Java strings need no escaped double
	 * quotes.
	 */
	public String soapEnvelopeStart = "<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' " +
		"xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>";
	public String soapEnvelopeEnd = "</soap:Envelope>";
	public String soapHeaderStart = "<soap:Header>";
	public String soapHeaderEnd = "</soap:Header>";
	/**
	 * The header and PostOrderStatus elements open with a namespace attribute and close without
	 * one, as XML end tags require.
	 */
	public String orderStatusHeaderStart = "<MNAPIOrderStatusHeader xmlns='http://tempuri.org/'>";
	public String orderStatusHeaderEnd = "</MNAPIOrderStatusHeader>";
	public String soapBodyStart = "<soap:Body>";
	public String soapBodyEnd = "</soap:Body>";
	public String postOrderStatusStart = "<PostOrderStatus xmlns='http://tempuri.org/'>";
	public String postOrderStatusEnd = "</PostOrderStatus>";
	public String requestStart = "<request>";
	public String requestEnd = "</request>";
	public String accountIdStart = "<AccountID>";
	public String accountIdEnd = "</AccountID>";
	public String userIdStart = "<UserID>";
	public String userIdEnd = "</UserID>";
	public String passwordStart = "<Password>";
	public String passwordEnd = "</Password>";
	public String interfaceTypeIdStart = "<InterfaceTypeID>";
	public String interfaceTypeIdEnd = "</InterfaceTypeID>";
	public String userReferenceIdStart = "<UserReferenceID>";
	public String userReferenceIdEnd = "</UserReferenceID>";
	public String statusCodeStart = "<StatusCode>";
	public String statusCodeEnd = "</StatusCode>";
	public String statusTextStart = " <StatusText>";
	public String statusTextEnd = " </StatusText>";
	public String statusTimestampStart = "<StatusTimestamp>";
	public String statusTimestampEnd = "</StatusTimestamp>";
	public String deliveryTextStart = "<DeliveryText>";
	public String deliveryTextEnd = "</DeliveryText>";
	public String deviceLatitudeStart = "<DeviceLatitude>";
	public String deviceLatitudeEnd = "</DeviceLatitude>";
	public String deviceLongitudeStart = "<DeviceLongitude>";
	public String deviceLongitudeEnd = "</DeviceLongitude>";
	public String firmNameStart = "<FirmName>";
	public String firmNameEnd = "</FirmName>";
	public String recipAddressStart = "<RecipAddress>";
	public String recipAddressEnd = "</RecipAddress>";
	public String recipCityStart = "<RecipCity>";
	public String recipCityEnd = "</RecipCity>";
	public String recipStateStart = "<RecipState>";
	public String recipStateEnd = "</RecipState>";
	public String recipZipStart = "<RecipZip>";
	public String recipZipEnd = "</RecipZip>";
	public String recipPhoneStart = "<RecipPhone>";
	public String recipPhoneEnd = "</RecipPhone>";
	public String recipLatitudeStart = "<RecipLatitude>";
	public String recipLatitudeEnd = "</RecipLatitude>";
	public String recipLongitudeStart = "<RecipLongitude>";
	public String recipLongitudeEnd = "</RecipLongitude>";
	public String signatureStart = "<Signature>";
	public String signatureEnd = "</Signature>";
	public String signatureNameStart = "<SignatureName>";
	public String signatureNameEnd = "</SignatureName>";
	public String photoStart = "<Photo>";
	public String photoEnd = "</Photo>";

	public String bulkOrderStatusPage = "bulkmobileorderstatus.aspx";
	public String bulkXmlParam = "bulkxml=";
	public String mobileDataStart = "<MOBILEDATA>";
	/**
	 * ORDERSTATUS is left open for attributes and closed with selfClosingTag. Each attribute
	 * prefix ends in an opening double quote, so the value needs its own closing quote:
	 * userReferenceIdAttr, then A1, then a quote gives userreferenceid="A1".
	 */
	public String orderStatusElementStart = "<ORDERSTATUS";
	public String userReferenceIdAttr = "userreferenceid=\"";
	public String statusCodeAttr = "statuscode=\"";
	public String statusTextAttr = "statustext=\"";
	public String statusDateAttr = "statusdate=\"";
	public String selfClosingTag = "/>";
	public String mobileDataEnd = "</MOBILEDATA>";
	public String space = " ";
	public String deliveryTextAttr = "DeliveryText=\"";
	public String statusTextParam = "statustext=";

	public String validateCredentialsPage = "validatecredentials.aspx";

	/**
	 * Category names for the zone list and the three delivery-route views.
	 */
	public String zonesName = "Zones";
	public String deliveryRouteSummaryName = "DeliveryRouteSummary";
	public String deliveryRouteStopsName = "DeliveryRouteStops";
	public String deliveryStopDetailName = "DeliveryStopDetail";

	/**
	 * Same text as testHost and prodHost.
	 */
	public String testHostAlt = "md2test.orders.example";
	public String prodHostAlt = "md2.orders.example";

	public String googleMapsHost = "maps.googleapis.com";

	/**
	 * Fixed message texts for network, malformed-URL, timeout, certificate and XML failures.
	 */
	public String networkErrorMessage = "Network Error. Please try again after some time";
	public String malformedUrlMessage = "URL from an incorrect specification. Please check the URL";
	public String timeoutMessage = "Timed Out.";
	public String certificateErrorMessage = "Certificate Error. Hostname is not allowed";
	public String xmlErrorMessage = "Xml Error.";

	//Google Maps Constans
	public String directionsUrl = "https://maps.googleapis.com/maps/api/directions/xml?";

}
