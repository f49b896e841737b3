package com.obvarex.android.familytrackergg.directions;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a route from the directions service as XML and reads its steps, bounds, distance and
 * duration. The endpoint is the system property "directions.url".
 */
public class DirectionsClient {
    /**
     * One shared client, so every call reuses its connection pool and threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * from and to are "lat,lng"; mode is "driving", "walking", "bicycling" or "transit"; passby,
     * when not empty, is sent as waypoints. Runs the request synchronously, so call it off the
     * main thread.
     */
    public Document getDirections(String from, String to, String mode, String passby) throws Exception {
        // Without the property, the Google directions XML endpoint is used.
        String endpoint = System.getProperty("directions.url", "https://maps.googleapis.com/maps/api/directions/xml");
        // addQueryParameter percent-encodes each value, so pass values unencoded.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(endpoint).newBuilder()
                .addQueryParameter("origin", from)
                .addQueryParameter("destination", to)
                .addQueryParameter("mode", mode);
        // Null and empty passby both leave out the waypoints parameter.
        if (passby != null && passby.length() > 0) {
            urlBuilder.addQueryParameter("waypoints", passby);
        }
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        Response response = httpClient.newCall(request).execute();
        try {
            // A non-2xx response throws before parsing; the finally still closes the response.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(response.body().byteStream());
            // A status other than OK is only logged, not thrown; the caller gets the document as
            // it is.
            Log.d("FamilyTrackerGG", "directions status: " + text(document.getDocumentElement(), "status"));
            return document;
        } finally {
            response.close();
        }
    }

    /**
     * Steps of all legs, in order; an empty list when the document has no leg.
     */
    public static ArrayList<RouteStep> getSteps(Document document) {
        ArrayList<RouteStep> steps = new ArrayList<RouteStep>();
        // Only the steps directly under a leg; transit steps may nest walking steps inside.
        NodeList legs = document.getElementsByTagName("leg");
        for (int i = 0; i < legs.getLength(); i++) {
            for (Node node = legs.item(i).getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() != Node.ELEMENT_NODE || !"step".equals(node.getNodeName())) {
                    continue;
                }
                Element step = (Element) node;
                LatLng start = latLng(child(step, "start_location"));
                LatLng end = latLng(child(step, "end_location"));
                List<LatLng> points = decodePolyline(text(child(step, "polyline"), "points"));
                steps.add(new RouteStep(start, end, points));
            }
        }
        return steps;
    }

    /**
     * Returns south-west latitude and longitude, then north-east latitude and longitude.
     */
    public static double[] getBounds(Document document) {
        // Only the first bounds element in document order is read. The document must have one:
        // item(0) is null otherwise and child throws.
        Element bounds = (Element) document.getElementsByTagName("bounds").item(0);
        Element sw = child(bounds, "southwest");
        Element ne = child(bounds, "northeast");
        return new double[]{Double.parseDouble(text(sw, "lat")), Double.parseDouble(text(sw, "lng")),
                Double.parseDouble(text(ne, "lat")), Double.parseDouble(text(ne, "lng"))};
    }

    /**
     * Total distance in metres, from the distance of each leg.
     */
    public static int getDistance(Document document) {
        return legsTotal(document, "distance");
    }

    /**
     * Total duration in seconds, from the duration of each leg.
     */
    public static int getDuration(Document document) {
        return legsTotal(document, "duration");
    }

    /**
     * Legs 1200 m and 850 m give 2050. A leg without that element adds nothing; an empty or
     * non-numeric value throws NumberFormatException.
     */
    private static int legsTotal(Document document, String name) {
        int total = 0;
        NodeList legs = document.getElementsByTagName("leg");
        for (int i = 0; i < legs.getLength(); i++) {
            Element value = child((Element) legs.item(i), name);
            if (value != null) {
                total += Integer.parseInt(text(value, "value"));
            }
        }
        return total;
    }

    /**
     * The first direct child element of parent with the given name, or null.
     */
    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        // A missing child gives "", never null.
        return element == null ? "" : element.getTextContent().trim();
    }

    private static LatLng latLng(Element location) {
        return new LatLng(Double.parseDouble(text(location, "lat")), Double.parseDouble(text(location, "lng")));
    }

    /**
     * Decodes an encoded polyline: each value is a zig-zag signed delta of 1e-5 degrees, written
     * in 5-bit chunks plus 63, latitude then longitude.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        // An empty string gives an empty list.
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        // A string that ends inside a value throws StringIndexOutOfBoundsException from charAt.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag: odd results are negative, so 1 becomes -1 and 2 becomes 1. "A@" decodes
                // to one point at 0.00001, -0.00001.
                delta[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            // The sums carry across points, so each point adds to the one before; the first is a
            // delta from 0.
            lat += delta[0];
            lng += delta[1];
            // The sums are in 1e-5 degrees: 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
