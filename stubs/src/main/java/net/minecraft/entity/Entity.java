// Stand-in for Minecraft's Entity: only its UUID.
package net.minecraft.entity;

import java.util.UUID;

public class Entity {
    private final UUID uuid;

    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }
}
