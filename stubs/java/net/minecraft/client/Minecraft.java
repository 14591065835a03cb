// Stand-in for the game's net.minecraft.client.Minecraft, written from what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The one client. The host creates it, sets level, player and connection, and plays the user:
 * pointer and buttons through mouseHandler, keys through keyPress and type, all in window (GUI)
 * units; tick() runs a client tick and drawScreen() a frame of the open screen.
 */
public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    public Level level;
    public Player player;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final ResourceManager resourceManager = new ResourceManager();
    private ClientPacketListener connection;
    private InputType lastInputType = InputType.NONE;

    public Minecraft(File gameDirectory, int width, int height) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public InputType getLastInputType() { return lastInputType; }
    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }
    public TextureManager getTextureManager() { return textureManager; }
    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }
    public ResourceManager getResourceManager() { return resourceManager; }

    /** Host: a key goes down (GLFW key and modifier bits) and reaches the open screen. */
    public void keyPress(int key, int modifiers) {
        lastInputType = InputType.KEYBOARD;
        if (gui.screen() != null) gui.screen().keyPressed(new KeyEvent(key, modifiers));
    }

    /** Host: each character is typed into the open screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) if (gui.screen() != null) gui.screen().charTyped(c);
    }

    public void tick() { ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this); }

    /** Host: one frame of the open screen at the pointer; the result holds what was drawn. */
    public GuiGraphicsExtractor drawScreen() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        if (gui.screen() != null) gui.screen().extractRenderState(g, (int) mouseHandler.x, (int) mouseHandler.y, 0);
        return g;
    }

    public enum InputType {
        NONE, MOUSE, KEYBOARD;

        public boolean isKeyboard() { return this == KEYBOARD; }
    }

    /** The pointer in window units; moves with a held button drag, as the game's mouse does. */
    public final class MouseHandler {
        private double x, y;
        private int button = -1, modifiers;

        public double getScaledXPos(Window window) { return x; }
        public double getScaledYPos(Window window) { return y; }

        public void move(double x, double y) {
            double dx = x - this.x, dy = y - this.y;
            this.x = x;
            this.y = y;
            lastInputType = InputType.MOUSE;
            Screen screen = gui.screen();
            if (screen == null) return;
            screen.mouseMoved(x, y);
            if (button >= 0) screen.mouseDragged(event(), dx, dy);
        }

        public void press(int button, int modifiers, boolean doubleClick) {
            this.button = button;
            this.modifiers = modifiers;
            lastInputType = InputType.MOUSE;
            if (gui.screen() != null) gui.screen().mouseClicked(event(), doubleClick);
        }

        public void release(int button, int modifiers) {
            this.button = -1;
            if (gui.screen() != null) gui.screen().mouseReleased(new MouseButtonEvent(x, y, new MouseButtonInfo(button, modifiers)));
        }

        public void scroll(double scrollX, double scrollY) {
            if (gui.screen() != null) gui.screen().mouseScrolled(x, y, scrollX, scrollY);
        }

        private MouseButtonEvent event() { return new MouseButtonEvent(x, y, new MouseButtonInfo(button, modifiers)); }
    }

    /** Opens resources from the class path; the game's own (minecraft:) textures answer a blank 64x64 PNG. */
    public static final class ResourceManager {
        public InputStream open(Identifier id) throws IOException {
            InputStream in = Minecraft.class.getResourceAsStream("/assets/" + id.getNamespace() + "/" + id.getPath());
            if (in != null) return in;
            if (!id.getNamespace().equals("minecraft")) throw new FileNotFoundException(id.toString());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
            return new ByteArrayInputStream(png.toByteArray());
        }
    }
}
