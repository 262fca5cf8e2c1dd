package com.belvelio.soulcore;

import com.belvelio.soulcore.config.SoulConfig;
import com.belvelio.soulcore.network.SoulNetwork;

import net.fabricmc.api.ModInitializer;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric common entrypoint: loads the config, registers /soul reload and the client event
 * receiver, and answers config requests.
 */
public class Soulcore implements ModInitializer {
    public static final String MOD_ID = "soulcore";

    private static MinecraftServer SERVER_INSTANCE;

    @Override
    public void onInitialize() {
        SoulConfig.load();
        SoulConfig.registerReloadCommand();
        SoulNetwork.initServer();
    }
}
