// Stand-in for the game's net.minecraft.client.model.geom.builders.MeshDefinition, written from what this mod calls.
package net.minecraft.client.model.geom.builders;

public record MeshDefinition(PartDefinition root) {
}
