// Stand-in for the directions web service, part of the app's backend stand-in (see the class comment).
package com.obvarex.android.servers;

import com.obvarex.android.familytrackergg.TrackerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the directions web service (its XML answer): a route computed from the origin,
 * the waypoints and the destination, each stretch cut into 3 straight steps; distances by the
 * app's own TrackerUtils.vincentyDistance, durations from a speed per travel mode. It holds only
 * what DirectionsClient reads.
 */
public class DirectionsXml {

    /** "lat,lng" origin and destination, waypoints "lat,lng|lat,lng" (may be empty), mode as sent. */
    public static String build(String origin, String destination, String waypoints, String mode) {
        List<double[]> stops = new ArrayList<>();
        stops.add(parse(origin));
        if (waypoints != null) {
            for (String w : waypoints.split("\\|")) {
                if (w.contains(",")) stops.add(parse(w.replace("via:", "")));
            }
        }
        stops.add(parse(destination));

        double speed = speedOf(mode);
        StringBuilder steps = new StringBuilder();
        long totalDistance = 0, totalDuration = 0;
        double south = 90, west = 180, north = -90, east = -180;
        for (int s = 0; s + 1 < stops.size(); s++) {
            double[] a = stops.get(s), b = stops.get(s + 1);
            for (int k = 0; k < 3; k++) {
                double[] from = {a[0] + (b[0] - a[0]) * k / 3, a[1] + (b[1] - a[1]) * k / 3};
                double[] to = {a[0] + (b[0] - a[0]) * (k + 1) / 3, a[1] + (b[1] - a[1]) * (k + 1) / 3};
                long distance = Math.round(TrackerUtils.vincentyDistance(from[0], from[1], to[0], to[1]));
                totalDistance += distance;
                totalDuration += Math.round(distance / speed);
                steps.append("<step>")
                        .append(location("start_location", from)).append(location("end_location", to))
                        .append("<polyline><points>").append(encodePolyline(from, to)).append("</points></polyline>")
                        .append("</step>");
            }
            for (double[] p : new double[][]{a, b}) {
                south = Math.min(south, p[0]);
                north = Math.max(north, p[0]);
                west = Math.min(west, p[1]);
                east = Math.max(east, p[1]);
            }
        }
        // Status is always OK and all stops share one leg; the real service answers one leg per
        // stopover waypoint.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route>"
                + "<leg>" + steps + value("duration", totalDuration) + value("distance", totalDistance)
                + "</leg><bounds>" + location("southwest", new double[]{south, west})
                + location("northeast", new double[]{north, east})
                + "</bounds></route></DirectionsResponse>";
    }

    // metres per second
    private static double speedOf(String mode) {
        if ("walking".equals(mode)) return 5 / 3.6;
        if ("bicycling".equals(mode)) return 15 / 3.6;
        if ("transit".equals(mode)) return 30 / 3.6;
        return 50 / 3.6;
    }

    private static double[] parse(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static String location(String tag, double[] p) {
        return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
    }

    private static String value(String tag, long value) {
        return "<" + tag + "><value>" + value + "</value></" + tag + ">";
    }

    // the standard encoded-polyline algorithm (1e5 precision, deltas, 5-bit chunks + 63)
    static String encodePolyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
