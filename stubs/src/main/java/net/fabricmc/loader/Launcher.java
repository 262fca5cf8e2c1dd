// Stand-in for the host's launcher (Fabric Loader starting Minecraft): it creates the entrypoints
// named in fabric.mod.json and calls them, then runs console commands from standard input.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.command.CommandRegistryAccess;
import net.minecraft.server.command.CommandManager;
import net.minecraft.server.command.ServerCommandSource;

public final class Launcher {
    private Launcher() {}

    /** With the argument "datagen" runs data generation; else starts and reads console commands. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("datagen")) {
            System.out.println("Data generation made " + datagen().packCount() + " pack(s).");
            return;
        }
        CommandDispatcher<ServerCommandSource> dispatcher = start();
        ServerCommandSource console = new ServerCommandSource(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                dispatcher.execute(line, console);
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /** Calls the "fabric-datagen" entrypoints with one generator and returns it. */
    public static FabricDataGenerator datagen() throws IOException, ReflectiveOperationException {
        FabricDataGenerator generator = new FabricDataGenerator();
        for (DataGeneratorEntrypoint e : entrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
            e.onInitializeDataGenerator(generator);
        }
        return generator;
    }

    /** Calls the "main" then "client" entrypoints and the command listeners; returns the server's dispatcher. */
    public static CommandDispatcher<ServerCommandSource> start() throws IOException, ReflectiveOperationException {
        for (ModInitializer e : entrypoints("main", ModInitializer.class)) e.onInitialize();
        for (ClientModInitializer e : entrypoints("client", ClientModInitializer.class)) e.onInitializeClient();
        CommandDispatcher<ServerCommandSource> dispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandRegistryAccess(),
                CommandManager.RegistrationEnvironment.DEDICATED);
        return dispatcher;
    }

    /** A new instance of each class named under the key in fabric.mod.json's "entrypoints". */
    public static <T> List<T> entrypoints(String key, Class<T> type) throws IOException, ReflectiveOperationException {
        JsonObject entrypoints;
        try (Reader r = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        List<T> out = new ArrayList<>();
        if (entrypoints.has(key)) {
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                out.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
            }
        }
        return out;
    }
}
