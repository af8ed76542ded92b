// Stands in for Minecraft's Text: a literal string.
package net.minecraft;

public record class_2561(String string) {
    /** Text.literal. */
    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    @Override
    public String toString() {
        return string;
    }
}
