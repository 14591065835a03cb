// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer, written from what this mod calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
