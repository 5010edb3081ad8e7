package com.ralvivia.android.model;

import com.ralvivia.android.service.client.ServiceConfig;
import com.ralvivia.android.service.client.ServiceException;
import com.ralvivia.android.xml.handlers.CategoryResponseHandler;
import com.ralvivia.android.xml.handlers.DeliveryOrderHandler;
import com.ralvivia.android.xml.handlers.DirectionsHandler;
import com.ralvivia.android.xml.handlers.JobResultHandler;
import com.ralvivia.android.xml.handlers.MailItemHandler;
import com.ralvivia.android.xml.handlers.MessageHandler;
import com.ralvivia.android.xml.handlers.MessageItemHandler;
import com.ralvivia.android.xml.handlers.OrderSummaryHandler;
import com.ralvivia.android.xml.handlers.PostOrderStatusHandler;
import com.ralvivia.android.xml.handlers.RouteHandler;
import com.ralvivia.android.xml.handlers.RouteStopsHandler;
import com.ralvivia.android.xml.handlers.StopDetailHandler;
import com.ralvivia.android.xml.handlers.ZoneResponseHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses each service reply with the SAX handler that builds its model. Every call makes its own
 * parser and handler, so calls may overlap.
 */
public class XmlParser {

    private void parse(InputStream is, DefaultHandler handler) throws ServiceException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(is, handler);
        } catch (Exception e) {
            throw new ServiceException(new ServiceConfig().xmlErrorMessage, e);
        }
    }

    public Feed parseFeed(InputStream is) throws ServiceException {
        JobResultHandler handler = new JobResultHandler();
        parse(is, handler);
        return handler.getJobResult();
    }

    public Feed parseFeedList(InputStream is) throws ServiceException {
        return parseFeed(is);
    }

    public Document2 parseDocument(InputStream is) throws ServiceException {
        MessageHandler handler = new MessageHandler();
        parse(is, handler);
        return handler.getResponse();
    }

    public ReportSettings parseChannel(InputStream is) throws ServiceException {
        OrderSummaryHandler handler = new OrderSummaryHandler();
        parse(is, handler);
        return handler.getOrders();
    }

    public OrderSummary parseThumbnail(InputStream is) throws ServiceException {
        StopDetailHandler handler = new StopDetailHandler();
        parse(is, handler);
        return handler.getResult();
    }

    public Catalog parseConfig(InputStream is) throws ServiceException {
        RouteStopsHandler handler = new RouteStopsHandler();
        parse(is, handler);
        return handler.getResult();
    }

    public Account parseLink(InputStream is) throws ServiceException {
        DirectionsHandler handler = new DirectionsHandler();
        parse(is, handler);
        return handler.getDirections();
    }

    public Tag parseWidget(InputStream is) throws ServiceException {
        PostOrderStatusHandler handler = new PostOrderStatusHandler();
        parse(is, handler);
        return handler.getResult();
    }

    public ProductList parseCategory(InputStream is) throws ServiceException {
        CategoryResponseHandler handler = new CategoryResponseHandler();
        parse(is, handler);
        return handler.getCodOrders();
    }

    public ServiceList parseSchedule(InputStream is) throws ServiceException {
        CategoryResponseHandler handler = new CategoryResponseHandler();
        parse(is, handler);
        return handler.getPickupOrders();
    }

    public Document parseTracks(InputStream is) throws ServiceException {
        CategoryResponseHandler handler = new CategoryResponseHandler();
        parse(is, handler);
        return handler.getUndeliveredOrders();
    }

    public OrderList parseGenre(InputStream is) throws ServiceException {
        CategoryResponseHandler handler = new CategoryResponseHandler();
        parse(is, handler);
        return handler.getDeclinedCcOrders();
    }

    public Section parseEpg(InputStream is) throws ServiceException {
        CategoryResponseHandler handler = new CategoryResponseHandler();
        parse(is, handler);
        return handler.getUnauthorizedOrders();
    }

    public ReturnList parseProfile(InputStream is) throws ServiceException {
        CategoryResponseHandler handler = new CategoryResponseHandler();
        parse(is, handler);
        return handler.getIncompleteTransactions();
    }

    public InvoiceList parseSession(InputStream is) throws ServiceException {
        CategoryResponseHandler handler = new CategoryResponseHandler();
        parse(is, handler);
        return handler.getFiledOrders();
    }

    public Batch parsePlaylist(InputStream is) throws ServiceException {
        MessageItemHandler handler = new MessageItemHandler();
        parse(is, handler);
        return handler.getModule();
    }

    public Product parseStation(InputStream is) throws ServiceException {
        DeliveryOrderHandler handler = new DeliveryOrderHandler();
        parse(is, handler);
        return handler.getOrder();
    }

    public ReceiptList parseVideos(InputStream is) throws ServiceException {
        ZoneResponseHandler handler = new ZoneResponseHandler();
        parse(is, handler);
        return handler.getResponse();
    }

    public RemarkList parseUpdate(InputStream is) throws ServiceException {
        RouteHandler handler = new RouteHandler();
        parse(is, handler);
        return handler.getMobileData();
    }

    public ItemList parseItemList(InputStream is) throws ServiceException {
        MailItemHandler handler = new MailItemHandler();
        parse(is, handler);
        return handler.getResponse();
    }
}
