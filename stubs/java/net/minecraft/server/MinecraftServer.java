// Stand-in for the game's net.minecraft.server.MinecraftServer, written from what this mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/** A server with one level; whichever thread calls tick() is the server thread. */
public class MinecraftServer {
    private final Path worldPath;
    private final Level overworld = new Level(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Host: a server whose world lives in the given folder. */
    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    /** Host: fires SERVER_STARTING. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
    }

    /** Host: fires SERVER_STOPPING, then disconnects every player. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        List.copyOf(playerList.getPlayers()).forEach(playerList::remove);
    }

    /** Queues a task for the server thread's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the tasks queued so far, then advances the level's game time. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.remove().run();
        overworld.tick();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Level overworld() {
        return overworld;
    }
}
