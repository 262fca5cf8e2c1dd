// Stand-in for Fabric Loader's @Environment: marks members that only exist on one side.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
