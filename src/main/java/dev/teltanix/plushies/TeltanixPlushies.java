/*
 * Serves as the mod's entry point: it fixes the namespace for identifiers built by id, then
 * registers content and server networking at startup.
 */
package dev.teltanix.plushies;

import dev.teltanix.plushies.network.PlushServer;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Compact plushie blocks whose limbs can be posed. */
public final class TeltanixPlushies implements ModInitializer {
  public static final String ID = "teltanix_plushies";
  public static final Logger LOGGER = LoggerFactory.getLogger(ID);

  public static Identifier id(String path) {
    // For example, id("plush") gives teltanix_plushies:plush.
    return Identifier.fromNamespaceAndPath(ID, path);
  }

  @Override
  public void onInitialize() {
    // Calling into PlushRegistry here runs its static registrations.
    PlushRegistry.initialize();
    PlushServer.register();
    LOGGER.info("Plush Studio initialized");
  }
}
