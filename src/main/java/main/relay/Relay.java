/*
 * Provides the mod's initializer and static DEFLATE helpers. compressData passes inputs under a
 * 256-byte threshold through unchanged and otherwise produces a zlib stream. decompressData
 * restores such a stream, given the original length from the caller. getCompressionRatio runs
 * compressData to measure size reduction, and onInitialize registers the chat commands and logs
 * the fixed settings. The id helpers build class_2960 values in the mod namespace for the two
 * payload IDs.
 */
package main.relay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import main.relay.command.CompressionCommands;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Relay implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("relay");
	public static final String MOD_ID = "relay";
	public static final String VERSION = "1.0.0";

	// Compression settings
	private static final int COMPRESSION_LEVEL = Deflater.BEST_COMPRESSION;
	/**
	 * A 255-byte array is returned uncompressed, while arrays of 256 bytes or more go through the
	 * deflater.
	 */
	private static final int MIN_COMPRESSION_SIZE = 256; // Only compress data of at least this size

	// Custom payload IDs
	public static final class_2960 COMPRESSED_PACKET_ID = id("compressed_packet");
	public static final class_2960 COMPRESSION_HANDSHAKE_ID = id("compression_handshake");

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing Relay Network Optimizer v{}", VERSION);

		// Register commands
		CompressionCommands.register();

		LOGGER.info("Network packet compression enabled with level: {}", COMPRESSION_LEVEL);
		LOGGER.info("Minimum packet size for compression: {} bytes", MIN_COMPRESSION_SIZE);
		LOGGER.info("Compression commands registered: /relay stats, /relay test, /relay reset");

		LOGGER.info("Compression system initialized successfully");
	}

	/**
	 * Compresses byte array data using DEFLATE algorithm
	 */
	public static byte[] compressData(byte[] data) throws IOException {
		// Below the threshold the caller's own array is returned, not a copy, so the result
		// carries no marker telling whether it was compressed.
		if (data.length < MIN_COMPRESSION_SIZE) {
			return data; // Don't compress small data
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Deflater deflater = new Deflater(COMPRESSION_LEVEL);
		try (DeflaterOutputStream dos = new DeflaterOutputStream(baos,
				deflater)) {
			dos.write(data);
			dos.finish();
		} finally {
			// The stream's close does not end a deflater that the caller passed in, so it is
			// released here even when writing fails.
			deflater.end();
		}

		return baos.toByteArray();
	}

	/**
	 * Decompresses byte array data using DEFLATE algorithm
	 */
	public static byte[] decompressData(byte[] compressedData, int originalSize) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);
		try (InflaterInputStream iis = new InflaterInputStream(bais,
				new Inflater())) {
			// No length is stored in the stream, so the caller must supply the exact uncompressed
			// size, and a negative size fails on allocation.
			byte[] result = new byte[originalSize];
			int totalRead = 0;
			int bytesRead = 0;

			// read may return fewer bytes than asked for, so this loops until the buffer is full
			// or the stream ends, and bytes past originalSize are left unread.
			while (totalRead < originalSize &&
					(bytesRead = iis.read(result, totalRead, originalSize - totalRead)) != -1) {
				totalRead += bytesRead;
			}

			if (totalRead != originalSize) {
				throw new IOException("Decompressed size mismatch: expected " + originalSize + ", got " + totalRead);
			}

			return result;
		}
	}

	/**
	 * Calculates compression ratio for statistics
	 */
	public static double getCompressionRatio(byte[] originalData) {
		try {
			if (originalData.length < MIN_COMPRESSION_SIZE) {
				return 1.0;
			}

			byte[] compressed = compressData(originalData);
			// This is compressed length over original length, so 1024 bytes deflating to 256 gives
			// 0.25, while random input can exceed 1.0 because of the zlib header and trailer.
			return (double) compressed.length / originalData.length;

		} catch (IOException e) {
			LOGGER.warn("Failed to test compression ratio: {}", e.getMessage());
			return 1.0;
		}
	}

	/**
	 * Creates an Identifier from the given namespace and path
	 */
	public static class_2960 id(String namespace, String path) {
		return class_2960.method_60655(namespace, path);
	}

	/**
	 * Creates an Identifier with mod namespace.
	 */
	public static class_2960 id(String path) {
		return id(MOD_ID, path);
	}

	/**
	 * Gets the current compression level setting
	 */
	public static int getCompressionLevel() {
		return COMPRESSION_LEVEL;
	}

	/**
	 * Gets the minimum size threshold for compression
	 */
	public static int getMinCompressionSize() {
		return MIN_COMPRESSION_SIZE;
	}
}
