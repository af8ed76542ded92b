// Stands in for the Minecraft server: one connected player, whose chat is standard input.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Scanner;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.Loader;
import net.minecraft.class_2168;
import net.minecraft.class_2535;

public class Main {
    /** Starts the loader, then the server in the game's class loader; args[0] is the player's level. */
    public static void main(String[] args) throws Exception {
        Loader.launch().loadClass(Main.class.getName()).getMethod("run", String[].class).invoke(null, (Object) args);
    }

    public static void run(String[] args) {
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.forEach(callback -> callback.register(dispatcher, null, null));
        class_2168 player = new class_2168(new class_2535(), args.length > 0 ? Integer.parseInt(args[0]) : 4);
        for (Scanner chat = new Scanner(System.in); chat.hasNextLine(); ) {
            try {
                dispatcher.execute(chat.nextLine().replaceFirst("^/", ""), player);
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
