// Stand-in for the game's net.minecraft.world.level.block.Block, written from what this mod calls.
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class Block extends BlockBehaviour {
    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        createBlockStateDefinition(builder);
        Map<EnumProperty<?>, Object> values = new HashMap<>();
        for (EnumProperty<?> property : builder.properties) values.put(property, property.values().getFirst());
        defaultState = new BlockState(this, Map.copyOf(values));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultState;
    }

    /**
     * What breaking the block drops, from its loot table data/NS/loot_table/blocks/PATH.json on the
     * class path: each pool rolls its entries (minecraft:item), whose minecraft:copy_components
     * functions copy the listed components that the block entity collects. A block without a
     * table drops nothing; what the stand-in does not know throws.
     */
    public static List<ItemStack> getDrops(BlockState state, BlockEntity blockEntity) {
        List<ItemStack> drops = new ArrayList<>();
        Identifier id = state.getBlock().properties.id == null ? null : state.getBlock().properties.id.identifier();
        if (id == null) return drops;
        String path = "/data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = Block.class.getResourceAsStream(path)) {
            if (in == null) return drops;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : table.getAsJsonArray("pools")) {
                JsonObject pool = element.getAsJsonObject();
                for (JsonElement condition : list(pool, "conditions"))
                    known(condition, "condition", "minecraft:survives_explosion");
                JsonArray entries = pool.getAsJsonArray("entries");
                // Reads rolls as a plain integer, while the game also accepts number providers
                // such as a uniform range.
                for (int roll = pool.get("rolls").getAsInt(); roll > 0; roll--) {
                    // Picks an entry uniformly and ignores any weight, unlike the game's weighted
                    // choice among the entries.
                    JsonObject entry = entries.get(ThreadLocalRandom.current().nextInt(entries.size())).getAsJsonObject();
                    known(entry, "type", "minecraft:item");
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString())));
                    for (JsonElement function : list(entry, "functions")) {
                        known(function, "function", "minecraft:copy_components");
                        if (!"block_entity".equals(function.getAsJsonObject().get("source").getAsString()))
                            throw new IllegalStateException("Unsupported copy source in " + path);
                        if (blockEntity == null) continue;
                        DataComponentMap components = blockEntity.collectComponents();
                        JsonArray include = function.getAsJsonObject().getAsJsonArray("include");
                        for (DataComponentType<?> type : components.keySet())
                            if (include == null || include.asList().stream().anyMatch(
                                    name -> Identifier.parse(name.getAsString()).equals(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type))))
                                copy(components, stack, type);
                    }
                    drops.add(stack);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    private static JsonArray list(JsonElement object, String key) {
        JsonArray array = object.getAsJsonObject().getAsJsonArray(key);
        return array == null ? new JsonArray() : array;
    }

    private static void known(JsonElement object, String key, String expected) {
        String value = object.getAsJsonObject().get(key).getAsString();
        if (!Identifier.parse(value).toString().equals(expected)) throw new IllegalStateException("Unsupported loot " + key + ": " + value);
    }

    private static <T> void copy(DataComponentMap from, ItemStack to, DataComponentType<T> type) {
        to.set(type, from.get(type));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
