// Stand-in for Fabric API's DataGeneratorEntrypoint ("fabric-datagen").
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
    /** Called by the host when it runs for data generation. */
    void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
