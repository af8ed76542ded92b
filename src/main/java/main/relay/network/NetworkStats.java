package main.relay.network;

/** Counts outgoing packets, which are sent from several threads. */
public class NetworkStats {

    private static long totalPackets;
    private static long compressiblePackets;
    private static long totalBytes;

    /** Records a packet of the given estimated size. */
    public static synchronized void recordPacket(int size, boolean compressible) {
        totalPackets++;
        compressiblePackets += compressible ? 1 : 0;
        totalBytes += size;
    }

    /** Packets recorded. */
    public static synchronized long getTotalPackets() {
        return totalPackets;
    }

    /** Packets that reach the compression minimum. */
    public static synchronized long getCompressiblePackets() {
        return compressiblePackets;
    }

    /** Estimated bytes recorded. */
    public static synchronized long getTotalBytes() {
        return totalBytes;
    }

    /** The counts in one line. */
    public static synchronized String getNetworkStats() {
        return String.format("Network: %d packets, %d compressible (%.1f%%), %d bytes", totalPackets, compressiblePackets,
                totalPackets == 0 ? 0.0 : 100.0 * compressiblePackets / totalPackets, totalBytes);
    }

    /** Clears the counts. */
    public static synchronized void reset() {
        totalPackets = 0;
        compressiblePackets = 0;
        totalBytes = 0;
    }
}
