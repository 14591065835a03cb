// Stand-in for the game's net.minecraft.world.item.ItemStack, written from what this mod calls.
package net.minecraft.world.item;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** An item, a count and the stack's components. */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private static final int MAX_TEXT = 262144;

    /** {"id": item, "count": n, "components": {type: value}}; components without a save codec are left out. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) return DataResult.error(() -> "Item must not be empty");
            Map<String, T> components = new LinkedHashMap<>(), map = new LinkedHashMap<>();
            for (DataComponentType type : stack.components.keySet()) {
                if (type.codec() == null) continue;
                DataResult<T> value = type.codec().encodeStart(ops, stack.get(type));
                if (value.error().isPresent()) return value;
                components.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), value.getOrThrow());
            }
            map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
            map.put("count", ops.createNumeric(stack.count));
            if (!components.isEmpty()) map.put("components", ops.createMap(components));
            return DataResult.success(ops.createMap(map));
        }

        @Override public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            try {
                Map<String, T> map = ops.getMap(input).getOrThrow();
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(ops.getStringValue(map.get("id")).getOrThrow()));
                int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).getOrThrow().intValue() : 1;
                if (item == null || count < 1 || count > 99) return DataResult.error(() -> "Unknown item or bad count: " + input);
                ItemStack stack = new ItemStack(item, count);
                if (map.containsKey("components"))
                    for (var entry : ops.getMap(map.get("components")).getOrThrow().entrySet()) {
                        DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(entry.getKey()));
                        if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component: " + entry.getKey());
                        stack.set(type, type.codec().parse(ops, entry.getValue()).getOrThrow());
                    }
                return DataResult.success(new Pair<>(stack, ops.empty()));
            } catch (RuntimeException invalid) {
                return DataResult.error(invalid::getMessage);
            }
        }
    };

    /** Count (0 for empty), item id, then each component by id, in its network codec or else as saved JSON text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                buffer.writeVarInt(stack.isEmpty() ? 0 : stack.count);
                if (stack.isEmpty()) return;
                buffer.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString(), MAX_TEXT);
                buffer.writeVarInt(stack.components.keySet().size());
                for (DataComponentType type : stack.components.keySet()) {
                    buffer.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), MAX_TEXT);
                    if (type.streamCodec() != null) ((StreamCodec) type.streamCodec()).encode(buffer, stack.get(type));
                    else buffer.writeUtf(type.codec().encodeStart(JsonOps.INSTANCE, stack.get(type)).getOrThrow().toString(), MAX_TEXT);
                }
            },
            buffer -> {
                int count = buffer.readVarInt();
                if (count <= 0) return EMPTY;
                ItemStack stack = new ItemStack(
                        Objects.requireNonNull(BuiltInRegistries.ITEM.getValue(Identifier.parse(buffer.readUtf(MAX_TEXT))), "item"),
                        count);
                for (int n = buffer.readVarInt(); n > 0; n--) {
                    DataComponentType type = Objects.requireNonNull(
                            BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(buffer.readUtf(MAX_TEXT))), "component");
                    stack.set(type, type.streamCodec() != null ? ((StreamCodec) type.streamCodec()).decode(buffer)
                            : type.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(buffer.readUtf(MAX_TEXT))).getOrThrow());
                }
                return stack;
            });

    private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, new DataComponentMap());
    }

    private ItemStack(Item item, int count, DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public Item getItem() {
        // Gives null for the empty stack, while the game gives air for any empty stack.
        return item;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public int getMaxStackSize() {
        // Fixed at 64 for every item, while the game reads the stack's max stack size component,
        // such as 1 for tools.
        return 64;
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = new ItemStack(item, taken, components.copy());
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    @Override
    public <T> T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) throw new UnsupportedOperationException("The empty stack has no components");
        return components.set(type, value);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.literal(isEmpty() ? "" : item.getDescriptionId());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.isEmpty() && b.isEmpty() || a.item == b.item && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return isSameItemSameComponents(a, b) && a.getCount() == b.getCount();
    }

    @Override
    public String toString() {
        return getCount() + " " + item + (components.keySet().isEmpty() ? "" : " " + components);
    }
}
