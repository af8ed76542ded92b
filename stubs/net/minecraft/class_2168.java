// Stands in for Minecraft's ServerCommandSource: a connected player at an operator level.
package net.minecraft;

import java.util.function.Supplier;

public record class_2168(class_2535 connection, int level) {
    /** hasPermissionLevel. */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** sendFeedback: sends the text to the player in a game message packet. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        connection.method_10743(new GameMessageS2CPacket(feedback.get()));
    }

    private record GameMessageS2CPacket(class_2561 content) implements class_2596<Object> {
        @Override
        public String toString() {
            return content.toString();
        }
    }
}
