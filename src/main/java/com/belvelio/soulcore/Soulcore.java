package com.belvelio.soulcore;

import net.fabricmc.api.ModInitializer;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric common entrypoint. Initialization is empty, so nothing here loads config or registers
 * commands.
 */
public class Soulcore implements ModInitializer {
    public static final String MOD_ID = "soulcore";

    private static MinecraftServer SERVER_INSTANCE;

    @Override
    public void onInitialize() {}
}
