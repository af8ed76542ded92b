/*
 * Hooks the start of class_2535's send method to record each packet sent through it in
 * NetworkStats, without changing or cancelling the packet. Size is not measured but looked up from
 * the packet class's simple name, and a packet counts as compressible when that estimate reaches
 * Relay's 256-byte minimum. A debug summary is logged whenever the total packet count is a
 * multiple of 1000.
 */
package main.relay.mixin;

import main.relay.Relay;
import main.relay.network.NetworkStats;

import net.minecraft.class_2535;
import net.minecraft.class_2596;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2535.class)
public class NetworkOptimizationMixin {

    /**
     * Analyze outgoing packets for compression potential
     */
    @Inject(method = "send(Lnet/minecraft/network/packet/Packet;)V", at = @At("HEAD"))
    private void onSendPacket(class_2596<?> packet, CallbackInfo ci) {
        try {
            // Get packet analysis
            String packetName = packet.getClass().getSimpleName();
            int estimatedSize = estimatePacketSize(packetName);

            // With the 256-byte threshold only the 1024 and 512 estimates qualify, so chat,
            // position and default estimates are never counted as compressible.
            boolean isCompressible = estimatedSize >= Relay.getMinCompressionSize();
            NetworkStats.recordPacket(estimatedSize, isCompressible);

            // Log compression opportunities periodically
            if (NetworkStats.getTotalPackets() % 1000 == 0) {
                // If 250 of 1000 packets are compressible, the log shows 25.0%, and total bytes
                // are integer-divided down to whole KB.
                double compressionOpportunity = (double) NetworkStats.getCompressiblePackets() /
                        NetworkStats.getTotalPackets() * 100;

                Relay.LOGGER.debug("Network Analysis: {}/{} packets ({}%) could benefit from compression. Total data: {} KB",
                        NetworkStats.getCompressiblePackets(),
                        NetworkStats.getTotalPackets(),
                        String.format("%.1f", compressionOpportunity),
                        NetworkStats.getTotalBytes() / 1024);
            }

        } catch (Exception e) {
            // Failures are logged at debug level and swallowed, so an analysis error does not stop
            // the packet from being sent.
            Relay.LOGGER.debug("Error in packet analysis: {}", e.getMessage());
        }
    }

    /**
     * Estimate packet size based on packet type
     */
    private static int estimatePacketSize(String packetName) {
        // Estimate packet sizes based on common packet types
        return switch (packetName) {
            // Each case lists both a readable name and a class_ name, so the lookup matches
            // whichever names the runtime classes carry.
            case "ChunkDataS2CPacket", "class_2672", "BlockUpdateS2CPacket", "class_2626" -> 1024;
            case "EntityPositionS2CPacket", "class_2777", "EntityVelocityUpdateS2CPacket", "class_2743" -> 64;
            case "ChatMessageS2CPacket", "class_7438" -> 200;
            case "InventoryS2CPacket", "class_2649" -> 512;
            default -> 128;
        };
    }
}
