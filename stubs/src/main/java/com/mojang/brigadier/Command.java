// Stand-in for Brigadier's Command.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    /** Runs the command; the result is the command's own count. */
    int run(CommandContext<S> context);
}
