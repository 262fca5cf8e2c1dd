// Stand-in for Fabric Loader's ClientModInitializer: the client entrypoint ("client").
package net.fabricmc.api;

public interface ClientModInitializer {
    /** Called once by the host at a client's start. */
    void onInitializeClient();
}
