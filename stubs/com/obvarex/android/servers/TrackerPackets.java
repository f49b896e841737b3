// Stand-in for the tracker server's packet decoding, part of the app's backend stand-in (see the class comment).
package com.obvarex.android.servers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the tracker server's packet decoding (the app's own TCP backend, which cannot be
 * had): reads the packets TrackerDb.buildCommandData / TrackerUtils.buildQueryPacket make, the
 * exact inverse of TrackerUtils.fillDeviceIdBytes and buildPacket.
 */
public class TrackerPackets {

    /** One tracked point as a kind-66 record carries it; speed in km/h, time in local millis. */
    public static class TrackedPoint {
        public final long time;
        public final double lat, lng;
        public final float speed, direction, accuracy;

        public TrackedPoint(long time, double lat, double lng, float speed, float direction, float accuracy) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
            this.speed = speed;
            this.direction = direction;
            this.accuracy = accuracy;
        }
    }

    /** End offset of the packet (its length), bytes 5-6 of the 15-byte header. */
    public static int packetLength(byte[] header) {
        return ((header[5] & 0xFF) << 8) | (header[6] & 0xFF);
    }

    /** The device id of bytes 7-14 as 16 uppercase hex digits, as getDeviceIdHex gives it. */
    public static String deviceId(byte[] packet) {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 7; i < 15; i++) {
            sb.append(String.format("%02X", packet[i] & 0xFF));
        }
        return sb.toString();
    }

    /** The 25-byte kind-66 records of a packet; none for any other kind. */
    public static List<TrackedPoint> decodeRecords(byte[] packet, int length) {
        List<TrackedPoint> points = new ArrayList<>();
        if ((packet[2] & 0xFF) != 66) {
            return points;
        }
        for (int i = 15; i + 25 <= length; i += 25) {
            points.add(new TrackedPoint(decodeTime(packet, i),
                    decodeBcd4(packet, i + 7), decodeBcd4(packet, i + 11),
                    decodeBcd3(packet, i + 15), decodeBcd2(packet, i + 18),
                    decodeBcd2(packet, i + 20)));
        }
        return points;
    }

    // 0x14, yy, MM, dd, HH, mm, ss as plain binary numbers, local time
    private static long decodeTime(byte[] p, int i) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((p[i] & 0xFF) * 100 + (p[i + 1] & 0xFF), (p[i + 2] & 0xFF) - 1, p[i + 3] & 0xFF,
                p[i + 4] & 0xFF, p[i + 5] & 0xFF, p[i + 6] & 0xFF);
        return c.getTimeInMillis();
    }

    // four two-digit bytes, 5 decimals, sign 0x80 on the first byte: 12,34,56,78 is 123.45678
    private static double decodeBcd4(byte[] p, int i) {
        int b0 = p[i] & 0xFF;
        double v = ((b0 & 0x7F) * 1000000 + (p[i + 1] & 0xFF) * 10000 + (p[i + 2] & 0xFF) * 100 + (p[i + 3] & 0xFF)) / 100000.0;
        return (b0 & 0x80) != 0 ? -v : v;
    }

    // thousands in the low nibble of the first byte (0x10 marks it for positives), sign 0x80,
    // then two digits and digit plus one decimal: 0x11,23,45 is 1234.5
    private static float decodeBcd3(byte[] p, int i) {
        int b0 = p[i] & 0xFF;
        float v = (b0 & 0x0F) * 1000 + (p[i + 1] & 0xFF) * 10 + (p[i + 2] & 0xFF) / 10f;
        return (b0 & 0x80) != 0 ? -v : v;
    }

    // two digits, then digit plus one decimal: 12,34 is 123.4
    private static float decodeBcd2(byte[] p, int i) {
        return (p[i] & 0xFF) * 10 + (p[i + 1] & 0xFF) / 10f;
    }
}
