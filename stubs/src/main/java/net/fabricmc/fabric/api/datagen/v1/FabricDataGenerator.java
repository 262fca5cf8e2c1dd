// Stand-in for Fabric API's FabricDataGenerator: it keeps count of the packs it made.
package net.fabricmc.fabric.api.datagen.v1;

public final class FabricDataGenerator {
    private int packs;

    /** Creates the mod's pack. */
    public void createPack() {
        packs++;
    }

    /** How many packs were created. */
    public int packCount() {
        return packs;
    }
}
