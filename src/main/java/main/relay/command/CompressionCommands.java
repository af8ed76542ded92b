/*
 * Adds an operator-gated /relay command whose stats, test and reset branches print or clear the
 * statistics of CompressionHandler and NetworkStats. register only subscribes to the command
 * registration event, so the tree is built whenever that event hands over a dispatcher. The test
 * branch builds four synthetic byte arrays and feeds each through
 * CompressionHandler.analyzeCompression, reporting one colored chat line per sample.
 */
package main.relay.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Random;

import main.relay.network.CompressionHandler;
import main.relay.network.NetworkStats;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public class CompressionCommands {

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher));
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // The requires check guards the root literal, so all three subcommands inherit it.
        dispatcher.register(class_2170.method_9247("relay")
                .requires(source -> source.method_9259(2)) // Require permission level 2
                .then(class_2170.method_9247("stats")
                        .executes(CompressionCommands::showStats))
                .then(class_2170.method_9247("test")
                        .executes(CompressionCommands::testCompression))
                .then(class_2170.method_9247("reset")
                        .executes(CompressionCommands::resetStats))
        );
    }

    private static int showStats(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        String compressionStats = CompressionHandler.getCompressionStats();
        // The § prefixes are chat color codes that tint each line.
        source.method_9226(() -> class_2561.method_43470("§a" + compressionStats), false);

        String networkStats = NetworkStats.getNetworkStats();
        source.method_9226(() -> class_2561.method_43470("§b" + networkStats), false);

        // Brigadier treats the returned 1 as one successful execution.
        return 1;
    }

    private static int testCompression(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        // Test compression on various data types
        testCompressionOnData(source, "Random Data", generateRandomData(1024));
        testCompressionOnData(source, "Repetitive Data", generateRepetitiveData(1024));
        testCompressionOnData(source, "Mixed Data", generateMixedData(1024));
        // At 100 bytes this sample lies under Relay's 256-byte minimum, so it exercises the
        // small-input case.
        testCompressionOnData(source, "Small Data", generateRandomData(100));

        return 1;
    }

    private static int resetStats(CommandContext<class_2168> context) {
        CompressionHandler.resetStats();
        NetworkStats.reset();

        context.getSource().method_9226(() ->
                class_2561.method_43470("§eCompression and network statistics reset"), false);

        return 1;
    }

    private static void testCompressionOnData(class_2168 source, String dataType, byte[] data) {
        // Each sample is caught separately, so an exception from one is reported in chat and the
        // remaining samples still run.
        try {
            CompressionHandler.CompressionResult result = CompressionHandler.analyzeCompression(data);

            // The ratio is a fraction scaled to a percentage with one decimal, so 0.25 prints as
            // 25.0%.
            String message = String.format(
                    "§f%s (%d bytes): %s, %.1f%% compression ratio, %d bytes saved",
                    dataType,
                    data.length,
                    result.wasCompressed ? "§aCompressed" : "§cNot compressed",
                    result.getCompressionRatio() * 100,
                    result.bytesSaved
            );

            source.method_9226(() -> class_2561.method_43470(message), false);

        } catch (Exception e) {
            source.method_9226(() -> class_2561.method_43470("§cError testing compression on " + dataType + ": " + e.getMessage()), false);
        }
    }

    private static byte[] generateRandomData(int size) {
        byte[] data = new byte[size];
        // An unseeded Random is created per call, so the random samples and their results differ
        // between runs.
        new Random().nextBytes(data);
        return data;
    }

    private static byte[] generateRepetitiveData(int size) {
        byte[] data = new byte[size];
        byte pattern = (byte) 0xAA;
        // Every byte gets the same value, 0xAA, giving a single repeated pattern.
        for (int i = 0; i < size; i++) {
            data[i] = pattern;
        }
        return data;
    }

    private static byte[] generateMixedData(int size) {
        byte[] data = new byte[size];
        Random random = new Random();

        // First half repetitive, second half random
        for (int i = 0; i < size / 2; i++) {
            // For size 1024, indices 0 to 511 cycle through the values 0 to 9, and with an odd
            // size such as 5 the random half gets the extra byte.
            data[i] = (byte) (i % 10);
        }
        for (int i = size / 2; i < size; i++) {
            // nextInt(256) values of 128 to 255 wrap to negative bytes when cast, covering the
            // full byte range.
            data[i] = (byte) random.nextInt(256);
        }

        return data;
    }
}
