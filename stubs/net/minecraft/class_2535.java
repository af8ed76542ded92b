// Stands in for Minecraft's ClientConnection; the player at its other end reads standard output.
package net.minecraft;

public class class_2535 {
    /** send. */
    public void method_10743(class_2596<?> packet) {
        System.out.println(packet);
    }
}
