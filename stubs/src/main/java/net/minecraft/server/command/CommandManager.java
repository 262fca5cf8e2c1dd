// Stand-in for Minecraft's CommandManager.
package net.minecraft.server.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class CommandManager {
    private CommandManager() {}

    /** Where the commands are registered. */
    public enum RegistrationEnvironment {
        DEDICATED
    }

    public static LiteralArgumentBuilder<ServerCommandSource> literal(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }
}
