// Stand-in for Fabric Loader's ModInitializer: the common entrypoint ("main").
package net.fabricmc.api;

public interface ModInitializer {
    /** Called once by the host at start. */
    void onInitialize();
}
