// Stand-in for Minecraft's CommandRegistryAccess; the mod's commands use none of its registries.
package net.minecraft.command;

public final class CommandRegistryAccess {
}
