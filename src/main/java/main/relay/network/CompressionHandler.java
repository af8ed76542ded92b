package main.relay.network;

import java.io.IOException;

import main.relay.Relay;

/** Analyses how well data compresses and keeps totals of the analyses. */
public class CompressionHandler {

    private static long analyses;
    private static long compressed;
    private static long bytesSaved;

    /** Compresses the data with {@link Relay#compressData} and adds the outcome to the totals. */
    public static synchronized CompressionResult analyzeCompression(byte[] data) throws IOException {
        CompressionResult result = new CompressionResult(data, Relay.compressData(data));
        analyses++;
        compressed += result.wasCompressed ? 1 : 0;
        bytesSaved += result.bytesSaved;
        return result;
    }

    /** The totals in one line. */
    public static synchronized String getCompressionStats() {
        return String.format("Compression: %d analyses, %d compressed, %d bytes saved", analyses, compressed, bytesSaved);
    }

    /** Clears the totals. */
    public static synchronized void resetStats() {
        analyses = 0;
        compressed = 0;
        bytesSaved = 0;
    }

    /** The outcome of one analysis. */
    public static class CompressionResult {
        /** Whether the data was compressed; data under the minimum comes back as the same array. */
        public final boolean wasCompressed;
        /** Original less compressed length, negative where deflate grows the data. */
        public final int bytesSaved;
        private final double ratio;

        CompressionResult(byte[] data, byte[] output) {
            wasCompressed = output != data;
            bytesSaved = data.length - output.length;
            ratio = (double) output.length / data.length;
        }

        /** Compressed over original size. */
        public double getCompressionRatio() {
            return ratio;
        }
    }
}
