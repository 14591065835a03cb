// Stand-in for the game's net.minecraft.world.entity.player.Player, written from what this mod calls.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A player at a position (feet), looking at yaw yRot (0 south, 90 west, 180 north, 270 east). */
public class Player {
    private final Level level;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(this);
    public Vec3 position = new Vec3(0.5, 0, 0.5);
    public float yRot;
    public boolean shiftKeyDown, spectator, mayBuild = true;

    public Player(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean mayBuild() {
        return mayBuild;
    }

    /** The stand-in has no spawn protection or world border. */
    public boolean mayInteract(Level level, BlockPos pos) {
        return true;
    }

    /** Whether the block's cube is within 4.5 blocks (plus extra) of the eyes, 1.62 above the feet. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        double dx = Math.max(Math.max(pos.getX() - position.x(), position.x() - pos.getX() - 1), 0);
        double dy = Math.max(Math.max(pos.getY() - position.y() - 1.62, position.y() + 1.62 - pos.getY() - 1), 0);
        double dz = Math.max(Math.max(pos.getZ() - position.z(), position.z() - pos.getZ() - 1), 0);
        return dx * dx + dy * dy + dz * dz < (4.5 + extra) * (4.5 + extra);
    }

    /** Host: places the stack at pos as this player (a BlockItem places its block; other items pass). */
    public InteractionResult place(ItemStack stack, BlockPos pos) {
        return mayBuild && stack.getItem() instanceof BlockItem item
                ? item.place(new BlockPlaceContext(this, stack, pos)) : InteractionResult.PASS;
    }

    /** Host: uses (right-clicks) the block at pos with a hand; UseBlockCallback decides. */
    public InteractionResult useBlock(BlockPos pos, InteractionHand hand) {
        return UseBlockCallback.EVENT.invoker().interact(this, level, hand, new BlockHitResult(pos));
    }
}
