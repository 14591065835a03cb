// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer, written from what this mod calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
