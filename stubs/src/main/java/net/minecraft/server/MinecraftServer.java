// Stand-in for Minecraft's MinecraftServer: its thread is the caller's.
package net.minecraft.server;

public class MinecraftServer {
    /** Runs the task on the server thread, here at once. */
    public void execute(Runnable task) {
        task.run();
    }
}
