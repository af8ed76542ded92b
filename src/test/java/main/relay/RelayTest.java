/*
 * Checks Relay's compression helpers directly, then runs the stub server's relay commands over
 * standard input and output, and sends packets through a mixin-woven connection. The last two go
 * through Loader.launch, whose class loader defines its own copies of the main classes.
 */
package main.relay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.List;

import main.relay.network.NetworkStats;

import net.fabricmc.loader.Loader;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

class RelayTest {

    @Test
    void compressionCalls() throws IOException {
        // 600 bytes, the size decompressData is told to expect; asking for 601 must fail with
        // exactly this message.
        byte[] data = "relay ".repeat(100).getBytes();
        byte[] compressed = Relay.compressData(data);
        assertArrayEquals(data, Relay.decompressData(compressed, 600));
        assertEquals(compressed.length / 600.0, Relay.getCompressionRatio(data));
        IOException e = assertThrows(IOException.class, () -> Relay.decompressData(compressed, 601));
        assertEquals("Decompressed size mismatch: expected 601, got 600", e.getMessage());

        // The same array must come back, so 255 bytes is below the compression minimum and its
        // ratio is exactly 1.0.
        byte[] small = new byte[255];
        assertSame(small, Relay.compressData(small));
        assertEquals(1.0, Relay.getCompressionRatio(small));
        assertEquals("relay:compressed_packet", Relay.COMPRESSED_PACKET_ID.toString());
    }

    /**
     * Runs the server at the given operator level, one command per chat line, and returns each
     * printed packet as a line; System.out is put back even if the server throws.
     */
    private static List<String> serve(String level, String chat) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        System.setOut(new PrintStream(replies, true, UTF_8));
        System.setIn(new ByteArrayInputStream(chat.getBytes(UTF_8)));
        try {
            Main.main(new String[] {level});
        } finally {
            System.setOut(out);
        }
        return replies.toString(UTF_8).lines().toList();
    }

    @Test
    void commandsOnTheServer() throws Exception {
        // Network counts take in every feedback packet since a reset at 128 bytes each: the reset
        // reply, four test lines and the compression line make 6 and 768, then the reset reply and
        // compression line make 2 and 256.
        assertLinesMatch(List.of("§e.* reset", "§fRandom Data .*", "§fRepetitive Data .*", "§fMixed Data .*",
                "§fSmall Data (100 bytes): §cNot compressed, 100.0% compression ratio, 0 bytes saved",
                "§aCompression: 4 analyses, 3 compressed, \\d+ bytes saved",
                "§bNetwork: 6 packets, 0 compressible (0.0%), 768 bytes",
                "§e.* reset",
                "§aCompression: 0 analyses, 0 compressed, 0 bytes saved",
                "§bNetwork: 2 packets, 0 compressible (0.0%), 256 bytes"),
                serve("4", "relay reset\nrelay test\n/relay stats\nrelay reset\nrelay stats\n"));
        // At level 1 the relay command's requirement fails, which the stub dispatcher reports as
        // an unknown command.
        assertEquals(List.of("Unknown or incomplete command"), serve("1", "relay stats\n"));
    }

    @Test
    void packetsCountAsCompressibleByTheirEstimatedSize() throws Exception {
        // Called on the game loader's copy, where the connection is woven; that copy's
        // NetworkStats is not the one this class imports, so the result comes back as text.
        assertEquals("Network: 2 packets, 1 compressible (50.0%), 1088 bytes",
                Loader.launch().loadClass(class_2672.class.getName()).getMethod("send").invoke(null));
    }

    /**
     * The chunk data packet under its runtime name, loaded again by the game's class loader, where the mixin is
     * woven into the connection.
     */
    public static class class_2672 implements class_2596<Object> {
        static class EntityPositionS2CPacket implements class_2596<Object> {
        }

        public static String send() {
            NetworkStats.reset();
            new class_2535().method_10743(new class_2672());
            new class_2535().method_10743(new EntityPositionS2CPacket());
            return NetworkStats.getNetworkStats();
        }
    }
}
