// Stand-in for the game's net.minecraft.world.level.Level, written from what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Block states and block entities by position, and the game time. A server level (made with its
 * server) sends its block changes to a linked client level (made with null); every chunk is loaded.
 */
public class Level {
    private static final BlockState AIR = new Block(BlockBehaviour.Properties.of()).defaultBlockState();
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Host: items dropped into the world (block drops, items that did not fit an inventory). */
    public final List<ItemStack> droppedItems = new ArrayList<>();
    private long gameTime;
    private Level client;

    public Level(MinecraftServer server) {
        this.server = server;
    }

    public boolean isClientSide() {
        return server == null;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, AIR);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return !states.containsKey(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Replaces the block (and its block entity); flag 2 sends the change to the client. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        BlockEntity replaced = blockEntities.remove(pos);
        if (replaced != null) replaced.setRemoved();
        if (state == AIR) states.remove(pos);
        else states.put(pos, state);
        if (state.getBlock() instanceof EntityBlock block && block.newBlockEntity(pos, state) instanceof BlockEntity entity) {
            entity.setLevel(this);
            blockEntities.put(pos, entity);
        }
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /** Hands the new state and the block entity's update packet to the linked client level. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (client == null) return;
        client.setBlock(pos, newState, 0);
        if (getBlockEntity(pos) instanceof BlockEntity entity && entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet
                && client.getBlockEntity(packet.getPos()) instanceof BlockEntity target)
            target.loadWithComponents(new ValueInput(packet.getTag()));
    }

    /** Host: breaks the block as a player would; its loot table's drops land in droppedItems and are returned. */
    public List<ItemStack> breakBlock(BlockPos pos) {
        List<ItemStack> drops = Block.getDrops(getBlockState(pos), getBlockEntity(pos));
        setBlock(pos, AIR, 3);
        droppedItems.addAll(drops);
        return drops;
    }

    /** Host: the client-side copy of this server level, filled with its blocks on first call. */
    public Level linkClient() {
        if (client == null) {
            client = new Level(null);
            client.gameTime = gameTime;
            states.forEach((pos, state) -> sendBlockUpdated(pos, AIR, state, 2));
        }
        return client;
    }

    /** Host: one game tick; the client level's clock follows. */
    public void tick() {
        gameTime++;
        if (client != null) client.gameTime = gameTime;
    }
}
