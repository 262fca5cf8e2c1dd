// Stand-in for Minecraft's ServerWorld: the players in it.
package net.minecraft.server.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.network.ServerPlayerEntity;

public class ServerWorld {
    private final List<ServerPlayerEntity> players = new ArrayList<>();

    /** The players in this world; the host adds to it. */
    public List<ServerPlayerEntity> getPlayers() { return players; }
}
