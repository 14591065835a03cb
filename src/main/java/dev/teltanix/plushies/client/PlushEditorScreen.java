/*
 * Runs the client-side plush editor: one scaled screen where the player changes a placed plush's
 * skin, paints it, poses its bones, picks held items and keys an animation, then sends the result
 * to the server. Every edit goes into a shared StudioDraft, or into a StudioPaint canvas while
 * painting. Each button passes through one wrapper that closes any pending draft edit before its
 * action runs. updateEnabled recomputes each control's visibility and enablement from the
 * workspace, the open dialog and the loading or saving flags. Server replies come back through the
 * two accept methods, matched by the editor token, and removed() tells the server when the editor
 * closes without a successful save.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import dev.teltanix.plushies.PlushBlock;
import dev.teltanix.plushies.PlushPose;
import dev.teltanix.plushies.PlushRegistry;
import dev.teltanix.plushies.network.PlushPackets;
import dev.teltanix.plushies.skin.BuiltinSkins;
import dev.teltanix.plushies.skin.SkinImage;
import dev.teltanix.plushies.skin.SkinSource;
import dev.teltanix.plushies.studio.AnimationClip;
import dev.teltanix.plushies.studio.Bone;
import dev.teltanix.plushies.studio.Channel;
import dev.teltanix.plushies.studio.HeldItemTransfer;
import dev.teltanix.plushies.studio.RigPose;
import dev.teltanix.plushies.studio.SkinCanvas;
import dev.teltanix.plushies.studio.SkinLayout;
import dev.teltanix.plushies.studio.StudioDraft;
import dev.teltanix.plushies.studio.Vector3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/** Plush studio workspace with contextual canvas tools and a persistent timeline. */
public final class PlushEditorScreen extends Screen {
	/**
	 * Top-level tabs; each control's visibility predicate compares against the current value, so
	 * switching tabs only needs updateEnabled, not a rebuild.
	 */
	public enum Workspace {
		SKIN("Skin"), PAINT("Paint"), POSE("Pose"), ITEMS("Items"), ANIMATE("Animate");
		/**
		 * Text shown on the tab button.
		 */
		final String label;
		Workspace(String label) { this.label = label; }
	}

	/**
	 * ARGB colour for primary text; MUTED and ACCENT below use the same opaque-alpha form.
	 */
	static final int TEXT = 0xFFF1F0F7;
	static final int MUTED = 0xFFADB2C4;
	static final int ACCENT = 0xFFC7B5FF;
	/**
	 * Axis colours indexed 0, 1, 2 for X, Y and Z, shared by the axis fields and their letter
	 * labels.
	 */
	static final int[] AXES = { 0xFFFFA0AB, 0xFF9EDDBB, 0xFFA4C8FF };

	/**
	 * Only one modal can be open at a time, and NONE means the main workspace takes input.
	 */
	private enum Dialog { NONE, ITEMS, CLIP, HELP, DISCARD, REPLACE_SKIN }

	/**
	 * Pairs a widget with the predicate that updateEnabled evaluates to set its visibility.
	 */
	private record Control(AbstractWidget widget, BooleanSupplier shown) { }

	/**
	 * Packet that opened the editor; it supplies the starting skin, the block position, the held
	 * items and the token every reply must match.
	 */
	final PlushPackets.OpenEditor editor;
	final StudioDraft draft;
	/**
	 * Snapshot of the player's inventory taken when the editor opens; item slots chosen in the
	 * draft index into it.
	 */
	final List<ItemStack> inventory;
	/**
	 * Document as it was on open; dirty() compares the live draft against it.
	 */
	private final StudioDraft.Document initialDocument;
	private final Direction facing;
	/**
	 * Workspace widgets, rebuilt from scratch by each init call.
	 */
	private final List<Control> controls = new ArrayList<>();
	/**
	 * Dialog widgets, kept separate so dismissDialog can remove them without touching the
	 * workspace.
	 */
	private final List<AbstractWidget> modalControls = new ArrayList<>();
	/**
	 * Indexed by axis 0 to 2; nudges below is [axis][0 for minus, 1 for plus] and channels is
	 * indexed by Channel ordinal.
	 */
	private final StudioField[] axes = new StudioField[3];
	private final StudioButton[] channels = new StudioButton[3];
	private final StudioButton[][] nudges = new StudioButton[3][2];
	private StudioField source, headSize, time, name, duration, speed, colorInput, brushInput;
	private StudioButton gridButton;
	private StudioPaintCanvas paintCanvas;
	StudioPaint paint;
	SkinCanvas.Tool paintTool = SkinCanvas.Tool.BRUSH;
	/**
	 * paintOuter selects the outer skin layer as the paint target; ground toggles the ground grid
	 * in the viewport.
	 */
	boolean paintOuter, ground = true;
	int paintColor = 0xFFFFEDBB, paintSize = 1;
	/**
	 * Last painted face and pixel, shown under the texture panel.
	 */
	String paintHover = "";
	/**
	 * Stops ensurePaint from retrying every frame once opening the skin for painting has failed.
	 */
	private boolean paintFailed;
	/**
	 * Action deferred behind the replace-skin confirmation; it runs only if the player confirms.
	 */
	private Runnable pendingReplacement;
	private StudioButton save, load, arms, undo, redo, play, easing, copy, paste, delete, frame;
	private StudioButton defaultSkin, animationEnabled, settingsLoopButton;
	StudioViewport viewport;
	StudioTimeline timeline;
	private Workspace workspace = Workspace.SKIN;
	private Dialog dialog = Dialog.NONE;
	private PlushPackets.ArmMode armMode = PlushPackets.ArmMode.AUTO;
	/**
	 * Hash of the skin shown in the preview; an empty string means no downloaded texture.
	 */
	private String previewHash;
	/**
	 * Index of a built-in skin, or -1 when none is used; sourceTexture prefers it when it is zero
	 * or more.
	 */
	private int previewBuiltin;
	/**
	 * syncing is set while code writes into fields, so their responders ignore those writes and do
	 * not treat them as typing.
	 */
	private boolean detectedSlim, loading, saving, committed, canceled, syncing, playing, settingsLoop;
	/**
	 * Nanosecond timestamp of the previous frame, used to advance playback.
	 */
	private long lastFrame;
	/**
	 * Keyframe held for Paste; it survives bone, channel and time changes.
	 */
	private AnimationClip.Keyframe copiedKey;
	private String status = "Your changes stay private until you save.";
	private String dialogError = "";
	/**
	 * Set by widgets during a frame and drawn last so it sits above everything; cleared at the
	 * start of each frame.
	 */
	private Tooltip queuedTooltip;
	private AbstractWidget tooltipWidget;
	/**
	 * Sizes and anchors in logical units, that is screen pixels divided by uiScale.
	 */
	int canvasWidth, canvasHeight, inspectorX, timelineY;
	float uiScale;
	/**
	 * 0 while the item picker edits the left hand, 1 for the right.
	 */
	private int itemPicker;
	/**
	 * Logical y where the side panels and the viewport start.
	 */
	private static final int BODY_TOP = 96;

	/**
	 * Opens the draft from the plush's current rig and animation and remembers the document for
	 * the unsaved-changes check.
	 */
	public PlushEditorScreen(PlushPackets.OpenEditor editor) {
		super(Component.literal("Plush Studio"));
		this.editor = editor;
		draft = new StudioDraft(editor.skin().rig(), editor.skin().animation());
		initialDocument = draft.document();
		previewHash = editor.skin().hash();
		previewBuiltin = editor.skin().builtinSkin();
		detectedSlim = editor.skin().slim();
		Minecraft client = Minecraft.getInstance();
		// Reads the plush's facing from the block in the world, or falls back to SOUTH when there
		// is no level or the block lacks the property.
		facing = client.level != null && client.level.getBlockState(editor.pos()).hasProperty(PlushBlock.FACING)
				? client.level.getBlockState(editor.pos()).getValue(PlushBlock.FACING) : Direction.SOUTH;
		inventory = client.player == null ? List.of() : HeldItemTransfer.snapshot(client.player.getInventory());
	}

	/**
	 * Widgets are recreated on rebuild, so focus is carried over by matching the label of the
	 * focused edit box.
	 */
	@Override
	protected void rebuildWidgets() {
		// The message of an edit box is its label, not its text, so two fields with the same label
		// cannot be told apart here.
		String focusedField = getFocused() instanceof EditBox f ? f.getMessage().getString() : null;
		int cursor = getFocused() instanceof EditBox field ? field.getCursorPosition() : 0;
		super.rebuildWidgets();
		if (focusedField == null) return;
		List<AbstractWidget> fields = new ArrayList<>();
		controls.forEach(control -> fields.add(control.widget));
		fields.addAll(modalControls);
		for (AbstractWidget widget : fields) if (widget instanceof EditBox field
				&& field.visible && field.active && field.getMessage().getString().equals(focusedField)) {
			setFocused(field);
			// Clamps the old cursor position to the restored text length so it cannot point past
			// the end.
			field.moveCursorTo(Math.min(cursor, field.getValue().length()), false);
			return;
		}
	}

	/**
	 * Lays out all controls in a fixed 820 by 500 logical space and scales that space to the
	 * window, keeping typed text, errors, camera and paint view across resizes.
	 */
	@Override
	protected void init() {
		// Raw text and errors are keyed by field label so invalid, half-typed input survives the
		// rebuild instead of being replaced by draft values.
		Map<String, String> raw = new HashMap<>();
		Map<String, String> errors = new HashMap<>();
		for (var control : controls) if (control.widget instanceof StudioField field) {
			raw.put(field.getMessage().getString(), field.getValue());
			errors.put(field.getMessage().getString(), field.error());
		}
		Map<String, String> modalRaw = modalValues();
		StudioViewport.ViewState camera = viewport == null ? null : viewport.viewState();
		// Scales to fit the tighter dimension; for a 1640 by 900 window, min(2.0, 1.8) gives 1.8,
		// so the canvas is 911 by 500 logical units.
		uiScale = Math.min(width / 820.0F, height / 500.0F);
		canvasWidth = Math.round(width / uiScale);
		canvasHeight = Math.round(height / uiScale);
		// Inspector panel is 244 units from the right edge and the timeline 192 from the bottom;
		// with a 911-wide canvas the inspector starts at 667.
		inspectorX = canvasWidth - 244;
		timelineY = canvasHeight - 192;
		controls.clear();
		modalControls.clear();
		BooleanSupplier always = () -> true;
		BooleanSupplier transform = this::transforms;
		BooleanSupplier skin = () -> workspace == Workspace.SKIN;
		BooleanSupplier pose = () -> workspace == Workspace.POSE;
		BooleanSupplier animation = () -> workspace == Workspace.ANIMATE;
		BooleanSupplier paintSpace = () -> workspace == Workspace.PAINT;

		undo = button("Undo", canvasWidth - 354, 12, 48, 28, () -> history(false), always)
				.style(StudioButton.Style.QUIET);
		redo = button("Redo", canvasWidth - 300, 12, 48, 28, () -> history(true), always)
				.style(StudioButton.Style.QUIET);
		hint(undo, "Undo the last change · Ctrl+Z");
		hint(redo, "Redo · Ctrl+Shift+Z");
		button("Help", canvasWidth - 246, 12, 44, 28, () -> openDialog(Dialog.HELP), always)
				.style(StudioButton.Style.QUIET);
		button("Cancel", canvasWidth - 196, 12, 74, 28, this::onClose, always)
				.style(StudioButton.Style.QUIET);
		save = button("Save changes", canvasWidth - 116, 12, 104, 28, this::save, always)
				.style(StudioButton.Style.PRIMARY);
		hint(save, "Apply the skin, pose, items, and animation to the placed plush · Ctrl+S");

		int tabX = 12;
		for (Workspace tab : Workspace.values()) {
			// The Animate tab is wider for its longer label; tabs advance by their width plus a
			// 6-unit gap.
			int w = tab == Workspace.ANIMATE ? 92 : 76;
			button(tab.label, tabX, 54, w, 30, () -> workspace(tab), always,
					() -> workspace == tab).style(StudioButton.Style.TAB);
			tabX += w + 6;
		}

		// Fixed display order of the bone list, one 24-unit row per bone.
		Bone[] order = { Bone.ROOT, Bone.BODY, Bone.HEAD, Bone.LEFT_ARM, Bone.RIGHT_ARM, Bone.LEFT_LEG, Bone.RIGHT_LEG };
		for (int n = 0; n < order.length; n++) {
			Bone bone = order[n];
			button(bone.label, 22, 128 + n * 24, 148, 22, () -> select(bone), transform,
					() -> draft.bone == bone).style(StudioButton.Style.ROW);
		}
		String[] presets = { "Sit", "Stand", "Wave", "Hug" };
		PlushPose[] poses = { PlushPose.SEATED, PlushPose.STANDING, PlushPose.WAVE, PlushPose.HUG };
		for (int i = 0; i < 4; i++) {
			PlushPose p = poses[i];
			// Lays the four presets out as a 2 by 2 grid: i % 2 picks the column and i / 2 the
			// row.
			button(presets[i], 22 + (i % 2) * 78, 344 + (i / 2) * 32, 70, 28, () -> preset(p), pose);
		}

		source = field("Username or image URL", 28, 174, 224, 30, 2048, editor.skin().url(), skin);
		source.setHint(Component.literal("Username or https://..."));
		// Any edit clears the previous load error; validation happens again when Load is pressed.
		source.setResponder(value -> { if (!syncing) { source.error(""); updateEnabled(); } });
		load = button("Load skin", 28, 214, 224, 30, this::loadSkin, skin).style(StudioButton.Style.PRIMARY);
		arms = button(armLabel(), 28, 294, 224, 28, () -> {
			// Steps to the next arm mode and wraps after the third, then updates the button text
			// to match.
			armMode = PlushPackets.ArmMode.values()[(armMode.ordinal() + 1) % 3];
			arms.setMessage(Component.literal(armLabel())); updateEnabled();
		}, skin);
		hint(arms, "Auto uses the detected skin model. Click to choose classic or slim arms.");
		// Goes through replacePaint, so an unsaved paint draft asks for confirmation before being
		// thrown away.
		defaultSkin = button("Use default skin", 28, 370, 224, 28, () -> replacePaint(() -> {
			clearPaint(); source.setValue(""); armMode = PlushPackets.ArmMode.AUTO;
			// An empty hash and -1 built-in index describe the default skin to sourceTexture and
			// to dirty().
			previewHash = ""; previewBuiltin = -1; detectedSlim = false;
			status = "Default skin selected. Save changes to apply it.";
			refresh();
		}), skin);

		SkinCanvas.Tool[] tools = SkinCanvas.Tool.values();
		String[] toolNames = { "Brush [B]", "Eraser [E]", "Fill [G]", "Picker [I]" };
		// Button labels are matched to tools by position in Tool.values(), laid out two per row.
		for (int i = 0; i < tools.length; i++) {
			SkinCanvas.Tool tool = tools[i];
			button(toolNames[i], 26 + (i % 2) * 100, 132 + (i / 2) * 30, 94, 24,
					() -> paintTool(tool), paintSpace, () -> paintTool == tool);
		}
		colorInput = field("Paint color", 26, 214, 194, 28, 7,
				String.format("#%06X", paintColor & 0xFFFFFF), paintSpace);
		colorInput.setResponder(value -> {
			if (syncing) return;
			try {
				// Accepts six hex digits with or without a leading '#'; a NumberFormatException
				// from parseInt is also an IllegalArgumentException and is reported the same way.
				if (!value.matches("#?[0-9a-fA-F]{6}")) throw new IllegalArgumentException();
				// Forces full alpha, so "#7752A5" becomes 0xFF7752A5.
				paintColor = 0xFF000000 | Integer.parseInt(value.replace("#", ""), 16);
				colorInput.error("");
			} catch (IllegalArgumentException invalid) {
				colorInput.error("Use a six-digit hex color, such as #7752A5.");
			}
			updateEnabled();
		});
		int[] palette = { 0xFF7752A5, 0xFF4C326C, 0xFFAC8BD2, 0xFFC9AFE4, 0xFFFFEDBB, 0xFFD9B66E,
				0xFFDB91B7, 0xFF9EDDBB, 0xFFA4C8FF, 0xFFEF796D, 0xFFF8F5FF, 0xFF252333 };
		// Twelve swatches in rows of six, 33 units apart horizontally and 27 vertically.
		for (int i = 0; i < palette.length; i++) addControl(new StudioSwatch(this,
				palette[i], 26 + (i % 6) * 33, 252 + (i / 6) * 27), paintSpace);
		// Ends the current stroke first so it is not split across layers; the eraser is swapped
		// for the brush here, as paintTool switches to the outer layer when the eraser is chosen.
		button("Base skin", 26, 328, 94, 24, () -> { endPaint(); paintOuter = false;
			if (paintTool == SkinCanvas.Tool.ERASER) paintTool = SkinCanvas.Tool.BRUSH;
		}, paintSpace, () -> !paintOuter);
		button("Outer layer", 126, 328, 94, 24, () -> { endPaint(); paintOuter = true; }, paintSpace, () -> paintOuter);
		// Maximum length 1 allows only one digit, and the responder further rejects 0 and 9.
		brushInput = field("Brush size", 92, 364, 60, 28, 1, Integer.toString(paintSize), paintSpace);
		brushInput.setResponder(value -> {
			if (syncing) return;
			try {
				int size = Integer.parseInt(value);
				if (size < 1 || size > 8) throw new IllegalArgumentException();
				paintSize = size; brushInput.error("");
			} catch (IllegalArgumentException invalid) { brushInput.error("Brush size must be 1 to 8 pixels."); }
			updateEnabled();
		});
		// The minus and plus buttons write the text, so the change goes through the same responder
		// validation as typing.
		button("-", 158, 364, 28, 28, () -> brushInput.setValue(Integer.toString(Math.max(1, paintSize - 1))), paintSpace);
		button("+", 192, 364, 28, 28, () -> brushInput.setValue(Integer.toString(Math.min(8, paintSize + 1))), paintSpace);
		button("Export PNG", 26, canvasHeight - 100, 194, 26, () -> {
			// Ends the stroke so the exported image includes it.
			if (paint == null) return; endPaint();
			try { status = "Exported to teltanix-plushies/exports/" + paint.export().getFileName(); }
			catch (IOException failure) { status = "Could not export the PNG. Check the game folder is writable."; }
		}, paintSpace);
		button("Revert paint", 26, canvasHeight - 66, 194, 26, () -> {
			// Reset goes through the canvas, so it stays in the canvas undo history.
			if (paint != null) { endPaint(); paint.canvas.reset(); status = "Painting reverted. Undo can restore it."; }
		}, paintSpace);
		// Saves the zoom and pan of the old paint canvas before it is replaced, then restores them
		// on the new one.
		StudioPaintCanvas.View paintView = paintCanvas == null ? null : paintCanvas.view();
		paintCanvas = addControl(new StudioPaintCanvas(this, canvasWidth - 260, 152, 236, 224), paintSpace);
		if (paintView != null) paintCanvas.restore(paintView);
		button("Fit texture", canvasWidth - 260, canvasHeight - 66, 236, 26, () -> paintCanvas.fit(), paintSpace);

		for (int hand = 0; hand < 2; hand++) {
			int which = hand;
			// Item buttons open the picker dialog for one hand; the choice is applied when a slot
			// is clicked.
			BooleanSupplier items = () -> workspace == Workspace.ITEMS;
			button(hand == 0 ? "Left hand" : "Right hand", 28, 206 + hand * 126, 224, 30, () -> {
				itemPicker = which; openDialog(Dialog.ITEMS);
			}, items);
		}

		for (Channel c : Channel.values()) {
			String label = switch (c) {
				case POSITION -> "Move";
				case ROTATION -> "Rotate";
				case SCALE -> "Scale";
			};
			// Stored by Channel ordinal so refresh can move them when the Animate layout shifts.
			channels[c.ordinal()] = button(label, inspectorX + 12 + c.ordinal() * 70, 156, 64, 26,
					() -> channel(c), transform, () -> draft.channel == c);
			hint(channels[c.ordinal()], c.label + " · " + c.shortcut + " then X, Y, or Z. Esc cancels a transform.");
		}
		for (int a = 0; a < 3; a++) {
			final int axis = a;
			// Labels "X", "Y" and "Z" also serve as the keys init uses to restore typed text.
			axes[a] = field("XYZ".substring(a, a + 1), inspectorX + 36, 208 + a * 34, 120, 28, 12, "0", transform);
			axes[a].setResponder(value -> typedAxis(axis, value));
			nudges[a][0] = button("-", inspectorX + 162, 208 + a * 34, 26, 28, () -> nudge(axis, -1), transform);
			nudges[a][1] = button("+", inspectorX + 192, 208 + a * 34, 26, 28, () -> nudge(axis, 1), transform);
		}
		// Scale resets to 1 on every axis, position and rotation to 0.
		button("Reset channel", inspectorX + 12, 318, 206, 26,
				() -> edit(draft.channel == Channel.SCALE ? Vector3.ONE : Vector3.ZERO), pose);
		headSize = field("Head size", inspectorX + 66, 380, 100, 28, 8, "1",
				() -> workspace == Workspace.POSE && draft.bone == Bone.HEAD);
		headSize.setResponder(this::typedHeadSize);
		button("-", inspectorX + 32, 380, 28, 28, () -> sizeHead(-.1F),
				() -> workspace == Workspace.POSE && draft.bone == Bone.HEAD);
		button("+", inspectorX + 172, 380, 28, 28, () -> sizeHead(.1F),
				() -> workspace == Workspace.POSE && draft.bone == Bone.HEAD);
		// Resets every channel of the selected bone to its value in the seated rig; begin and end
		// wrap the three writes, and the current channel is restored after each one.
		button("Reset selected bone", inspectorX + 12, canvasHeight - 66, 206, 26, () -> {
			draft.begin();
			for (Channel each : Channel.values()) {
				Channel old = draft.channel; draft.channel = each;
				draft.value(RigPose.SEATED.bone(draft.bone).value(each)); draft.channel = old;
			}
			draft.end(); refresh();
		}, pose);

		// Initial viewport bounds; refresh recomputes them for every workspace, including Paint.
		int previewX = transforms() ? 192 : 280;
		int previewRight = transforms() ? inspectorX - 12 : canvasWidth - 12;
		int previewBottom = workspace == Workspace.ANIMATE ? timelineY - 38 : canvasHeight - 68;
		viewport = addControl(new StudioViewport(this, previewX, BODY_TOP, previewRight - previewX, previewBottom - BODY_TOP), always);
		// Keeps the orbit and zoom the player had before the rebuild.
		if (camera != null) viewport.restoreView(camera);
		button("Front", canvasWidth - 196, 56, 56, 26, () -> viewport.camera(0, 0), always)
				.style(StudioButton.Style.QUIET);
		button("Side", canvasWidth - 134, 56, 56, 26, () -> viewport.camera(0, 90), always)
				.style(StudioButton.Style.QUIET);
		button("Top", canvasWidth - 72, 56, 60, 26, () -> viewport.camera(90, 0), always)
				.style(StudioButton.Style.QUIET);
		frame = button("Frame [F]", canvasWidth - 110, canvasHeight - 60, 98, 26, () -> viewport.frame(),
				() -> workspace != Workspace.ANIMATE).style(StudioButton.Style.QUIET);
		// Lower-right Frame and Ground buttons are hidden in Animate, which has its own copies
		// above the timeline.
		gridButton = button("Ground", canvasWidth - 186, canvasHeight - 60, 68, 26,
				() -> ground = !ground, () -> workspace != Workspace.ANIMATE, () -> ground);
		hint(gridButton, "Show the ground at the placed block. Major squares are one block; minor lines are quarter blocks.");
		button("Frame model", 194, timelineY - 32, 108, 24, () -> viewport.frame(), animation).style(StudioButton.Style.QUIET);
		button("Bones", 310, timelineY - 32, 70, 24, () -> viewport.bones = !viewport.bones, animation,
				() -> viewport.bones).style(StudioButton.Style.QUIET);
		button("Ground", 388, timelineY - 32, 68, 24, () -> ground = !ground, animation, () -> ground);

		animationEnabled = button("Animation: On", 450, 56, 152, 26, this::toggleAnimation, animation,
				() -> draft.document().clip().enabled());
		hint(animationEnabled, "Turn animation on or off for the placed plush, then Save changes. Your keyframes are kept.");

		// Label follows the playing flag so a rebuild during playback still shows Pause.
		play = button(playing ? "Pause" : "Play", 22, timelineY + 10, 52, 26, this::togglePlay, animation);
		hint(play, "Preview the clip in the editor. Animation: On/Off controls playback after saving.");
		button("Stop", 80, timelineY + 10, 48, 26, () -> { pause(); scrub(0); }, animation);
		time = field("Time (seconds)", 176, timelineY + 10, 50, 26, 7, "0", animation);
		time.setResponder(this::typedTime);
		button("+ Key [I]", 240, timelineY + 10, 74, 26, () -> { draft.addKey(); refresh(); }, animation);
		copy = button("Copy", 320, timelineY + 10, 48, 26, () -> {
			copiedKey = draft.key(); status = "Key copied. Choose a bone, channel, and time, then Paste.";
			updateEnabled();
		}, animation);
		paste = button("Paste", 374, timelineY + 10, 48, 26, () -> {
			if (copiedKey == null) return;
			try {
				draft.channel.validate(draft.bone, copiedKey.value());
				// Places the copied value and easing on the currently selected bone and channel at
				// the playhead rounded to a whole tick; the range check rejects, for example, a
				// rotation value pasted into a scale channel.
				changeClip(draft.document().clip().put(new AnimationClip.Keyframe(draft.bone, draft.channel,
						Math.round(draft.time), copiedKey.value(), copiedKey.easing())));
			} catch (IllegalArgumentException invalid) {
				status = "That key's values are outside this channel's range.";
			}
		}, animation);
		delete = button("Delete", 428, timelineY + 10, 56, 26, () -> { draft.deleteKey(); refresh(); }, animation);
		easing = button("Easing", 490, timelineY + 10, 90, 26, () -> {
			AnimationClip.Keyframe key = draft.key(); if (key == null) return;
			changeClip(draft.document().clip().put(new AnimationClip.Keyframe(key.bone(), key.channel(),
					key.tick(), key.value(), AnimationClip.Easing.values()[(key.easing().ordinal() + 1) % 3])));
		}, animation);
		hint(easing, "Interpolation of the selected key. Click to cycle Linear, Smooth, and Step.");
		button("Clip settings", canvasWidth - 138, timelineY + 10, 116, 26, () -> openDialog(Dialog.CLIP), animation);
		timeline = addControl(new StudioTimeline(this, 12, timelineY + 44, canvasWidth - 24, 120), animation);

		// refresh first writes draft values into every field; the raw values captured above then
		// overwrite them with syncing set, so restoring text does not trigger edits.
		refresh();
		syncing = true;
		for (var control : controls) if (control.widget instanceof StudioField field && raw.containsKey(field.getMessage().getString())) {
			field.setValue(raw.get(field.getMessage().getString()));
			field.error(errors.getOrDefault(field.getMessage().getString(), ""));
		}
		syncing = false;
		if (dialog != Dialog.NONE) buildModal(modalRaw);
		updateEnabled();
		// Focus goes to the viewport, or to the first enabled dialog control if a dialog survived
		// the rebuild.
		setInitialFocus(dialog == Dialog.NONE ? viewport : firstModalControl());
		// Restarts the frame clock so time spent rebuilding is not added to playback.
		lastFrame = System.nanoTime();
	}

	private boolean transforms() { return workspace == Workspace.POSE || workspace == Workspace.ANIMATE; }
	/**
	 * Viewport transform tools work only with no dialog open and every field valid.
	 */
	boolean transformTools() { return transforms() && dialog == Dialog.NONE && invalidField() == null; }
	/**
	 * Gate for any paint stroke: a canvas must exist and no load, save, dialog or field error may
	 * be pending.
	 */
	boolean painting() { return workspace == Workspace.PAINT && paint != null && !loading && !saving
			&& dialog == Dialog.NONE && invalidField() == null; }
	/**
	 * Converts the scaled mouse position into logical canvas units by dividing by uiScale.
	 */
	double paintMouseX() { return minecraft.mouseHandler.getScaledXPos(minecraft.getWindow()) / uiScale; }
	double paintMouseY() { return minecraft.mouseHandler.getScaledYPos(minecraft.getWindow()) / uiScale; }
	/**
	 * Returns the on-screen cursor footprint: single pixel for fill, the picker tool or a held Alt
	 * key, otherwise the brush size.
	 */
	int paintCursorSize() {
		Window window = minecraft.getWindow();
		boolean picker = InputConstants.isKeyDown(window, InputConstants.KEY_LALT)
				|| InputConstants.isKeyDown(window, InputConstants.KEY_RALT);
		return picker || (paintTool != SkinCanvas.Tool.BRUSH && paintTool != SkinCanvas.Tool.ERASER) ? 1 : paintSize;
	}
	boolean showOuter() { return workspace != Workspace.PAINT || paintOuter; }
	/**
	 * True only when a paint canvas exists and holds unsaved strokes.
	 */
	private boolean painted() { return paint != null && paint.canvas.dirty(); }

	/**
	 * Called every frame; opens the paint canvas lazily once the Paint tab is active and the
	 * source texture is available.
	 */
	private void ensurePaint() {
		if (workspace != Workspace.PAINT || paint != null || paintFailed || loading) return;
		// Requests the downloaded texture and returns, so a later frame retries once it is ready.
		if (!previewHash.isEmpty() && !SkinTextures.isReady(previewHash)) {
			SkinTextures.get(previewHash, editor.pos()); return;
		}
		try {
			paint = new StudioPaint(sourceTexture());
			status = "Paint on the plush or texture. Right-drag orbits; Alt picks a color.";
			updateEnabled();
		} catch (IOException | RuntimeException invalid) {
			// Latched so the failure is reported once instead of on every frame; clearPaint resets
			// it.
			paintFailed = true;
			status = "Could not open this skin for painting. Load a skin and try again.";
		}
	}
	/**
	 * Releases the canvas resources and allows ensurePaint to try again.
	 */
	private void clearPaint() {
		if (paint != null) paint.close();
		paint = null; paintFailed = false;
	}
	/**
	 * Runs the action now, or parks it behind the replace-skin dialog when there are painted
	 * changes to lose.
	 */
	private void replacePaint(Runnable action) {
		if (painted()) {
			pendingReplacement = action;
			openDialog(Dialog.REPLACE_SKIN);
		} else action.run();
	}
	void paintColor(int color) {
		// Forces full alpha on colours picked from the canvas, which may carry transparency.
		paintColor = color | 0xFF_000000;
		colorInput.setValue(String.format("#%06X", paintColor & 0xFFFFFF));
		colorInput.error(""); updateEnabled();
	}
	private void paintTool(SkinCanvas.Tool tool) {
		endPaint(); paintTool = tool;
		// The eraser always targets the outer layer.
		if (tool == SkinCanvas.Tool.ERASER) paintOuter = true;
		updateEnabled();
	}
	/**
	 * Receives a pixel and face from the canvas or viewport; a null face means the pointer left
	 * the model, which breaks the stroke so it does not join across the gap.
	 */
	void paintAt(int x, int y, SkinLayout.Face face, int modifiers) {
		if (!painting()) return;
		if (face == null) { paint.breakStroke(); return; }
		// Holding Alt picks a colour with any tool.
		if (paintTool == SkinCanvas.Tool.PICKER || (modifiers & GLFW.GLFW_MOD_ALT) != 0) {
			paintColor(paint.canvas.pixel(x, y)); status = "Color picked. B returns to the brush."; return;
		}
		paint.stroke(x, y, face, paintTool, paintSize, paintColor);
		paintHover = face.bone().label + " · " + face.side() + " · " + x + ", " + y;
		status = "Painted changes stay private until Save changes.";
		updateEnabled();
	}
	void endPaint() { if (paint != null) { paint.end(); updateEnabled(); } }
	/**
	 * Undo and redo use the paint canvas history in Paint and the draft history everywhere else.
	 */
	private void history(boolean redo) {
		pause();
		if (workspace == Workspace.PAINT) {
			// While a skin loads, the paint it will replace is left as it was.
			if (paint != null && !loading) { paint.end(); if (redo) paint.canvas.redo(); else paint.canvas.undo(); }
		} else if (redo) draft.redo(); else draft.undo();
		refresh();
	}

	boolean readyToEdit() { return finishFields(); }

	/**
	 * Every workspace widget goes through here so updateEnabled can find and toggle it.
	 */
	private <T extends AbstractWidget> T addControl(T widget, BooleanSupplier shown) {
		addRenderableWidget(widget);
		controls.add(new Control(widget, shown));
		return widget;
	}

	private StudioButton button(String label, int x, int y, int w, int h, Runnable action, BooleanSupplier shown) {
		return button(label, x, y, w, h, action, shown, () -> false);
	}

	/**
	 * Wraps each action: clicks are ignored while saving, any pending draft edit is closed when
	 * fields are valid, and an IllegalArgumentException from the action becomes the status line.
	 */
	private StudioButton button(String label, int x, int y, int w, int h, Runnable action,
			BooleanSupplier shown, BooleanSupplier selected) {
		return addControl(new StudioButton(label, x, y, w, h, () -> {
			if (saving) return;
			if (invalidField() == null) draft.end();
			try { action.run(); }
			catch (IllegalArgumentException invalid) { status = invalid.getMessage(); }
			updateEnabled();
		}, selected), shown);
	}

	/**
	 * Sets the length limit before the value so the initial text is held to the same limit.
	 */
	private StudioField field(String label, int x, int y, int w, int h, int max, String value, BooleanSupplier shown) {
		StudioField box = new StudioField(font, x, y, w, h, label);
		box.setMaxLength(max); box.setValue(value);
		return addControl(box, shown);
	}

	private void hint(AbstractWidget widget, String text) { widget.setTooltip(Tooltip.create(Component.literal(text))); }

	/**
	 * Two decimals, then trailing zeros and a trailing point removed: 1.50 becomes "1.5", 2.00
	 * becomes "2" and 0.25 stays "0.25".
	 */
	static String format(float value) {
		return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	private String armLabel() {
		return armMode == PlushPackets.ArmMode.AUTO ? "Arms: Auto"
				: armMode == PlushPackets.ArmMode.SLIM ? "Arms: Slim" : "Arms: Classic";
	}

	/**
	 * Refuses to switch while a field holds invalid text, then pauses playback, settles the
	 * viewport, ends any stroke and closes the draft edit before changing tab.
	 */
	private void workspace(Workspace next) {
		if (workspace == next) return;
		if (!finishFields()) return;
		pause(); viewport.settle(); endPaint(); draft.end(); workspace = next;
		// In Animate, draft edits create keys at the playhead, as the status message says.
		draft.animate = next == Workspace.ANIMATE;
		status = next == Workspace.ANIMATE
				? "Auto key is on: transform edits create keys at the playhead."
				: "Your changes stay private until you save.";
		refresh(); setFocused(viewport);
	}

	void select(Bone bone) { if (!finishFields()) return; draft.end(); draft.bone = bone; refresh(); }
	void channel(Channel channel) { if (!finishFields()) return; draft.end(); draft.channel = channel; refresh(); }
	void pause() { playing = false; if (play != null) play.setMessage(Component.literal("Play")); }
	/**
	 * Takes a time in ticks and clamps it to the clip length.
	 */
	void scrub(float tick) {
		if (!finishFields()) return;
		pause(); draft.animate = true;
		draft.time = Mth.clamp(tick, 0, draft.document().clip().duration()); refresh();
	}

	/**
	 * Out-of-range values are rejected by the draft and shown as status rather than applied.
	 */
	void edit(Vector3 value) {
		pause();
		try { draft.value(value); refresh(); }
		catch (IllegalArgumentException invalid) { status = invalid.getMessage(); }
	}

	void changeClip(AnimationClip clip) {
		// Pulls the playhead back when the new clip is shorter, keeping it inside 0 to duration.
		pause(); draft.clip(clip); draft.time = Math.min(draft.time, clip.duration()); refresh();
	}

	private void preset(PlushPose pose) {
		// Presets replace the rest rig, so animate is turned off first; the view is then framed on
		// the new pose.
		pause(); draft.rig(RigPose.fromLegacy(pose)); draft.animate = false; refresh();
		viewport.frame();
	}

	/**
	 * Temporarily retargets the draft to the head scale channel, writes a uniform scale, then
	 * restores the selection; 3.95 plus 0.1 clamps to 4.
	 */
	private void sizeHead(float step) {
		pause(); draft.begin();
		Bone old = draft.bone; Channel c = draft.channel; draft.bone = Bone.HEAD; draft.channel = Channel.SCALE;
		float n = Mth.clamp(draft.pose().head().scale().x() + step, 0.1F, 4); draft.value(new Vector3(n, n, n));
		draft.bone = old; draft.channel = c; draft.end(); refresh();
	}

	/**
	 * Step size is 5 for rotation, 0.1 for scale or for the root bone, and 1 for other positions;
	 * the result is clamped to the channel range for that bone.
	 */
	private void nudge(int axis, int sign) {
		float step = draft.channel == Channel.ROTATION ? 5
				: draft.channel == Channel.SCALE || draft.bone == Bone.ROOT ? .1F : 1;
		Vector3 v = draft.pose().bone(draft.bone).value(draft.channel);
		edit(v.with(axis, Mth.clamp(v.axis(axis) + sign * step,
				draft.channel.min(draft.bone), draft.channel.max(draft.bone))));
	}

	/**
	 * Parses typed axis text and applies it only if the channel accepts the whole vector; the
	 * draft edit begun here stays open while typing continues and is closed later by a draft.end
	 * call.
	 */
	private void typedAxis(int axis, String text) {
		if (syncing) return; pause();
		try {
			float n = Float.parseFloat(text);
			Vector3 v = draft.pose().bone(draft.bone).value(draft.channel).with(axis, n);
			draft.channel.validate(draft.bone, v); draft.begin(); draft.value(v); axes[axis].error("");
			// Keeps the head size field in step, because typing into the head's scale channel also
			// changes head size.
			syncing = true; headSize.setValue(format(draft.pose().head().scale().x())); syncing = false;
		} catch (IllegalArgumentException invalid) {
			axes[axis].error("Enter " + format(draft.channel.min(draft.bone)) + " to "
					+ format(draft.channel.max(draft.bone)) + ". Esc restores the last valid value.");
		}
		updateEnabled();
	}

	/**
	 * Accepts only a scale valid for the head, then writes it to the head scale channel without
	 * changing the selected bone or channel.
	 */
	private void typedHeadSize(String value) {
		if (syncing) return;
		try {
			float n = Float.parseFloat(value);
			Vector3 scale = new Vector3(n, n, n); Channel.SCALE.validate(Bone.HEAD, scale);
			pause(); draft.begin();
			Bone old = draft.bone; Channel c = draft.channel; draft.bone = Bone.HEAD; draft.channel = Channel.SCALE;
			draft.value(scale); draft.bone = old; draft.channel = c; headSize.error(""); syncAxes();
		} catch (IllegalArgumentException invalid) {
			headSize.error("Head size must be 0.1 to 4. Esc restores the last valid value.");
		}
		updateEnabled();
	}

	/**
	 * Field is in seconds and the draft in ticks at 20 per second; typing 1.5 puts the playhead at
	 * tick 30 when the clip is at least that long.
	 */
	private void typedTime(String value) {
		if (syncing) return;
		try {
			float t = Float.parseFloat(value);
			if (!Float.isFinite(t) || t < 0 || t > draft.document().clip().duration() / 20.0F)
				throw new IllegalArgumentException();
			pause(); draft.time = t * 20.0F; time.error(""); syncAxes();
		} catch (IllegalArgumentException invalid) {
			time.error("Time must be within the clip. Esc restores the last valid value.");
		}
		updateEnabled();
	}

	/**
	 * First workspace field holding an error, or null; many actions refuse to run while one
	 * exists.
	 */
	private StudioField invalidField() {
		for (var control : controls) if (control.widget instanceof StudioField field && !field.error().isEmpty()) return field;
		return null;
	}

	/**
	 * Guard used before any action that moves away from a field: shows and focuses the first
	 * invalid field and refuses, otherwise closes the pending draft edit.
	 */
	private boolean finishFields() {
		StudioField invalid = invalidField();
		if (invalid != null) {
			status = invalid.error();
			if (invalid.visible) setFocused(invalid);
			return false;
		}
		draft.end(); updateEnabled(); return true;
	}

	/**
	 * Unsaved when paint is dirty, the document differs from the one loaded, the source text
	 * changed, the arm mode is not Auto, or the preview skin differs from the saved one.
	 */
	private boolean dirty() {
		return painted() || !initialDocument.equals(draft.document())
				|| !source.getValue().strip().equals(editor.skin().url())
				|| armMode != PlushPackets.ArmMode.AUTO
				|| !previewHash.equals(editor.skin().hash())
				|| previewBuiltin != editor.skin().builtinSkin();
	}

	/**
	 * Returns early until init has created the Save button; afterwards it recomputes visibility
	 * from each predicate and disables all workspace controls while saving or while a dialog is
	 * open.
	 */
	private void updateEnabled() {
		if (save == null) return;
		for (var control : controls) {
			control.widget.visible = control.shown.getAsBoolean();
			control.widget.active = control.widget.visible && !saving && dialog == Dialog.NONE;
		}
		source.setEditable(!loading && !saving);
		load.active = source.visible && !loading && !saving && dialog == Dialog.NONE
				&& !source.getValue().equals("Painted skin");
		defaultSkin.active = source.visible && !loading && !saving && dialog == Dialog.NONE;
		save.active = !loading && !saving && dialog == Dialog.NONE && invalidField() == null;
		undo.active = undo.visible && !saving && dialog == Dialog.NONE && (workspace == Workspace.PAINT
				? paint != null && !loading && paint.canvas.canUndo() : draft.canUndo());
		redo.active = redo.visible && !saving && dialog == Dialog.NONE && (workspace == Workspace.PAINT
				? paint != null && !loading && paint.canvas.canRedo() : draft.canRedo());
		AnimationClip.Keyframe selectedKey = draft.key();
		boolean hasKey = selectedKey != null;
		// The switch covers all three easings, so the label always names the selected key's
		// easing.
		easing.setMessage(Component.literal(selectedKey == null ? "Easing" : switch (selectedKey.easing()) {
			case LINEAR -> "Linear"; case SMOOTH -> "Smooth"; case STEP -> "Step"; }));
		easing.active = easing.visible && !saving && dialog == Dialog.NONE && hasKey;
		copy.active = copy.visible && !saving && dialog == Dialog.NONE && hasKey;
		delete.active = delete.visible && !saving && dialog == Dialog.NONE && hasKey;
		paste.active = paste.visible && !saving && dialog == Dialog.NONE && copiedKey != null;
		animationEnabled.setMessage(Component.literal(draft.document().clip().enabled() ? "Animation: On" : "Animation: Off"));
		// Item slots keep the enablement they were built with; other dialog controls are only
		// disabled while saving.
		for (var widget : modalControls) if (!(widget instanceof StudioItemSlot)) widget.active = !saving;
		// Drops focus from a control that just became hidden or disabled so keys do not reach it.
		if (getFocused() instanceof AbstractWidget widget && (!widget.visible || !widget.active)) setFocused(null);
	}

	/**
	 * Writes the selected bone and channel values into the axis fields and clears their errors;
	 * syncing keeps the responders from turning this into an edit.
	 */
	private void syncAxes() {
		syncing = true;
		Vector3 value = draft.pose().bone(draft.bone).value(draft.channel);
		for (int a = 0; a < 3; a++) if (axes[a] != null) {
			axes[a].setValue(format(value.axis(a))); axes[a].setTextColor(AXES[a]); axes[a].error("");
		}
		syncing = false;
	}

	/**
	 * Returns early until init has created the head size and time fields; afterwards it writes
	 * draft values into the fields and repositions the viewport and inspector controls for the
	 * current workspace.
	 */
	void refresh() {
		if (headSize == null || time == null) return;
		syncAxes();
		syncing = true;
		headSize.setValue(format(draft.pose().head().scale().x())); headSize.error("");
		time.setValue(format(draft.time / 20.0F)); time.error("");
		arms.setMessage(Component.literal(armLabel()));
		syncing = false;
		// In Paint the viewport sits between the two paint panels; with a 911-wide canvas that is
		// x 248 to 627.
		int x = workspace == Workspace.PAINT ? 248 : transforms() ? 192 : 280;
		int right = workspace == Workspace.PAINT ? canvasWidth - 284 : transforms() ? inspectorX - 12 : canvasWidth - 12;
		int bottom = workspace == Workspace.ANIMATE ? timelineY - 38 : canvasHeight - 68;
		viewport.bounds(x, BODY_TOP, right - x, bottom - BODY_TOP);
		frame.setX(workspace == Workspace.PAINT ? right - 98 : transforms() ? inspectorX - 110 : canvasWidth - 110);
		gridButton.setX(frame.getX() - 76);
		// Animate moves the channel buttons and axis rows up to make room for the timeline.
		int channelY = workspace == Workspace.ANIMATE ? 144 : 156;
		int axisY = workspace == Workspace.ANIMATE ? 180 : 208;
		for (int a = 0; a < 3; a++) {
			channels[a].setY(channelY); axes[a].setY(axisY + a * 34);
			nudges[a][0].setY(axisY + a * 34); nudges[a][1].setY(axisY + a * 34);
		}
		updateEnabled();
	}

	private void toggleAnimation() {
		if (!finishFields()) return;
		// The clip is read before the change, so the message reports the new state by testing the
		// old one.
		AnimationClip clip = draft.document().clip();
		changeClip(clip.settings(clip.name(), !clip.enabled(), clip.loop(), clip.duration(), clip.speed()));
		status = clip.enabled() ? "Animation off. Save changes to keep the plush still. Your keyframes are kept."
				: "Animation on. Save changes to animate the plush.";
	}

	/**
	 * Starting playback turns on animate mode and resets the frame clock; pausing refreshes the
	 * fields to the stopped time.
	 */
	private void togglePlay() {
		if (!finishFields()) return;
		draft.end();
		if (playing) { pause(); refresh(); }
		else { draft.animate = true; playing = true; lastFrame = System.nanoTime(); play.setMessage(Component.literal("Pause")); }
	}

	boolean slim() { return armMode.resolve(detectedSlim); }

	/**
	 * Maps a root offset into world directions: scales by 1.25, flips Y and Z, and rotates by the
	 * plush's facing yaw.
	 */
	Matrix4f worldOffsetTransform() {
		return new Matrix4f().scaling(1.25F, -1.25F, -1.25F)
				.rotateY((float) Math.toRadians(facing.toYRot()));
	}

	Vector3f modelOffset(Vector3 value) {
		return worldOffsetTransform().transformDirection(value.x(), value.y(), value.z(), new Vector3f());
	}

	/**
	 * A built-in skin takes priority over a downloaded hash.
	 */
	private Identifier sourceTexture() {
		return previewBuiltin >= 0 ? Identifier.withDefaultNamespace(BuiltinSkins.texture(previewBuiltin))
				: SkinTextures.get(previewHash, editor.pos());
	}

	Identifier texture() { return paint != null ? paint.texture() : sourceTexture(); }

	ItemStack hand(boolean left) {
		int slot = left ? draft.document().leftSlot() : draft.document().rightSlot();
		// KEEP keeps the item the plush already holds and EMPTY means empty. Other values index
		// the inventory snapshot, shown as a single item.
		return slot == HeldItemTransfer.KEEP ? (left ? editor.leftItem() : editor.rightItem()).copy()
				: slot >= 0 && slot < inventory.size() ? inventory.get(slot).copyWithCount(1)
				: ItemStack.EMPTY;
	}
	void status(String message) { status = message; }

	/**
	 * Returns the stripped source text, or null after showing the error and switching to the Skin
	 * tab; the painted-skin marker passes only when the plush already has it saved with a valid
	 * hash.
	 */
	private String validSource() {
		String value = source.getValue().strip();
		if (value.equals("Painted skin") && editor.skin().url().equals(value)
				&& SkinImage.validHash(editor.skin().hash())) return value;
		try {
			SkinSource.validate(value);
			source.error(""); return value;
		} catch (IOException invalid) {
			source.error(invalid.getMessage()); status = invalid.getMessage();
			workspace = Workspace.SKIN; draft.animate = false; refresh(); setFocused(source);
			return null;
		}
	}

	/**
	 * Sends a preview request to the server; the reply arrives in accept(PreviewResult), and a
	 * dirty paint draft first needs confirmation.
	 */
	private void loadSkin() {
		String value = validSource();
		if (value == null || loading || saving) return;
		replacePaint(() -> {
			loading = true; status = "Loading skin preview..."; updateEnabled();
			ClientPlayNetworking.send(new PlushPackets.PreviewSkin(editor.token(), value));
		});
	}

	/**
	 * Sends the whole draft in one packet; a painted skin is sent with its pixels and an explicit
	 * slim or classic arm mode resolved from the current setting.
	 */
	private void save() {
		if (!finishFields() || loading || saving) return;
		endPaint();
		String value = painted() ? "Painted skin" : validSource();
		if (value == null) return;
		saving = true; pause(); status = "Saving your plush..."; updateEnabled();
		StudioDraft.Document d = draft.document();
		var edit = new PlushPackets.SaveSkin(editor.token(), value,
				painted() ? (slim() ? PlushPackets.ArmMode.SLIM : PlushPackets.ArmMode.CLASSIC) : armMode,
				d.rig(), d.clip(), d.leftSlot(), d.rightSlot());
		if (painted()) ClientPlayNetworking.send(new PlushPackets.PaintSkin(edit, paint.canvas.pixels()));
		else ClientPlayNetworking.send(edit);
	}

	/**
	 * Ignores replies for another editor token; success marks the edit committed so removed()
	 * sends no cancel.
	 */
	public void accept(PlushPackets.EditResult result) {
		if (!editor.token().equals(result.token())) return;
		if (result.success()) { committed = true; closeNow(); return; }
		saving = false; status = result.message(); updateEnabled();
	}
	/**
	 * Applies a preview only if it matches this editor, a load is pending and the source text
	 * still equals the requested one.
	 */
	public void accept(PlushPackets.PreviewResult result) {
		if (!editor.token().equals(result.token()) || !loading || !source.getValue().strip().equals(result.source())) return;
		loading = false; status = result.message();
		if (result.success()) {
			// An empty hash needs no texture upload; otherwise the PNG must decode before the
			// preview replaces the current skin and its paint.
			if (result.hash().isEmpty() || SkinTextures.acceptPreview(result.hash(), result.png())) {
				clearPaint(); previewHash = result.hash(); previewBuiltin = result.builtinSkin();
				detectedSlim = result.slim();
			} else status = "The skin preview could not be decoded. Your current skin is unchanged.";
		}
		updateEnabled();
	}

	public String previewHash() { return previewHash; }
	public PlushPose draftPose() { return draft.document().rig().legacy(); }
	public RigPose draftRig() { return draft.document().rig(); }
	public AnimationClip draftAnimation() { return draft.document().clip(); }
	public boolean isLoading() { return loading; }
	public StudioDraft studio() { return draft; }
	public float studioScale() { return uiScale; }
	public Workspace workspace() { return workspace; }
	public double[] boneScreenPoint(Bone bone) { return viewport.bonePoint(bone); }
	public double[] groundScreenPoint() { return viewport.groundPoint(); }
	public double[] paintPixelPoint(int x, int y) { return paintCanvas.pixelPoint(x, y); }
	public SkinCanvas paintDocument() { return paint == null ? null : paint.canvas; }

	/**
	 * Recorded while widgets render; the tooltip itself is drawn at the end of the frame.
	 */
	void queueTooltip(AbstractWidget widget, Tooltip tooltip) { tooltipWidget = widget; queuedTooltip = tooltip; }

	/**
	 * Keys dialog text by label so a rebuild of an open dialog keeps what was typed.
	 */
	private Map<String, String> modalValues() {
		Map<String, String> values = new HashMap<>();
		for (var widget : modalControls) if (widget instanceof EditBox field)
			values.put(field.getMessage().getString(), field.getValue());
		return values;
	}

	/**
	 * Clip settings need valid fields first; every dialog pauses playback and closes pending
	 * strokes and draft edits before opening.
	 */
	private void openDialog(Dialog next) {
		if (saving) return;
		if (next == Dialog.CLIP && !finishFields()) return;
		pause(); viewport.settle(); endPaint(); draft.end(); dialog = next; dialogError = "";
		// Copies the loop flag so toggling it in the dialog changes nothing until Done.
		if (next == Dialog.CLIP) settingsLoop = draft.document().clip().loop();
		buildModal(Map.of());
		updateEnabled(); setFocused(firstModalControl());
	}

	private AbstractWidget firstModalControl() {
		// First enabled dialog control, or null when all are disabled.
		return modalControls.stream().filter(widget -> widget.active).findFirst().orElse(null);
	}

	private void dismissDialog() {
		// Dismissing the replace-skin dialog in any way discards the deferred action.
		if (dialog == Dialog.REPLACE_SKIN) pendingReplacement = null;
		for (var widget : modalControls) removeWidget(widget);
		modalControls.clear(); dialog = Dialog.NONE; dialogError = ""; updateEnabled();
		setFocused(viewport);
	}

	private StudioButton modalButton(String label, int x, int y, int w, int h, Runnable action) {
		StudioButton button = new StudioButton(label, x, y, w, h, action, () -> false);
		addRenderableWidget(button); modalControls.add(button); return button;
	}

	private StudioField modalField(String label, int x, int y, int w, String value, int max) {
		StudioField field = new StudioField(font, x, y, w, 28, label);
		field.setMaxLength(max); field.setValue(value);
		addRenderableWidget(field); modalControls.add(field); return field;
	}

	private int dialogWidth() { return dialog == Dialog.ITEMS ? 360 : dialog == Dialog.HELP ? 456 : 400; }
	/**
	 * Item dialog is 360 by 284; Clip is 400 by 330; Help is 456 by 306; Discard and Replace are
	 * 400 by 180.
	 */
	private int dialogHeight() { return dialog == Dialog.ITEMS ? 284 : dialog == Dialog.CLIP ? 330
			: dialog == Dialog.HELP ? 306 : 180; }

	/**
	 * Recreates the dialog widgets centred on the canvas; raw carries typed text from before a
	 * resize.
	 */
	private void buildModal(Map<String, String> raw) {
		for (var widget : modalControls) removeWidget(widget);
		modalControls.clear();
		int x = (canvasWidth - dialogWidth()) / 2;
		int y = (canvasHeight - dialogHeight()) / 2;
		if (dialog == Dialog.ITEMS) {
			// other is the slot chosen for the opposite hand, so one item is not given to both
			// hands.
			int other = itemPicker == 0 ? draft.document().rightSlot() : draft.document().leftSlot();
			int selected = itemPicker == 0 ? draft.document().leftSlot() : draft.document().rightSlot();
			for (int row = 0; row < 4; row++) for (int col = 0; col < 9; col++) {
				// Rows 0 to 2 show slots 9 to 35 and row 3 shows the hotbar slots 0 to 8; row 1
				// column 4 is slot 22.
				int slot = row == 3 ? col : 9 + row * 9 + col;
				ItemStack item = slot < inventory.size() ? inventory.get(slot) : ItemStack.EMPTY;
				// A slot already used by the other hand needs at least two items; a stack of one
				// there is shown unavailable.
				boolean available = item.getCount() > (other == slot ? 1 : 0);
				StudioItemSlot button = new StudioItemSlot(slot, x + 27 + col * 34, y + 66 + row * 34, item,
						available, selected == slot, () -> { draft.item(itemPicker == 0, slot); dismissDialog(); refresh(); });
				addRenderableWidget(button); modalControls.add(button);
			}
			modalButton("Keep current", x + 18, y + 240, 102, 28, () -> { draft.item(itemPicker == 0, HeldItemTransfer.KEEP); dismissDialog(); refresh(); });
			modalButton("Empty hand", x + 126, y + 240, 102, 28, () -> { draft.item(itemPicker == 0, HeldItemTransfer.EMPTY); dismissDialog(); refresh(); });
			modalButton("Cancel", x + 234, y + 240, 108, 28, this::dismissDialog);
		} else if (dialog == Dialog.CLIP) {
			AnimationClip clip = draft.document().clip();
			name = modalField("Animation name", x + 20, y + 62, 360, raw.getOrDefault("Animation name", clip.name()), 48);
			duration = modalField("Duration (seconds)", x + 20, y + 120, 168,
					raw.getOrDefault("Duration (seconds)", format(clip.duration() / 20.0F)), 6);
			speed = modalField("Playback speed", x + 212, y + 120, 168,
					raw.getOrDefault("Playback speed", format(clip.speed())), 6);
			settingsLoopButton = modalButton(settingsLoop ? "Loop: On" : "Loop: Off", x + 20, y + 166, 360, 28,
					() -> { settingsLoop = !settingsLoop; settingsLoopButton.setMessage(Component.literal(settingsLoop ? "Loop: On" : "Loop: Off")); });
			modalButton("Wave clip", x + 20, y + 234, 168, 28, () -> { changeClip(PlushRegistry.waveAnimation()); dismissDialog(); });
			modalButton("Clear animation", x + 212, y + 234, 168, 28, () -> { changeClip(AnimationClip.NONE); dismissDialog(); });
			modalButton("Cancel", x + 212, y + 286, 76, 28, this::dismissDialog).style(StudioButton.Style.QUIET);
			modalButton("Done", x + 296, y + 286, 84, 28, this::applySettings).style(StudioButton.Style.PRIMARY);
		} else if (dialog == Dialog.HELP) {
			modalButton("Got it", x + 340, y + 260, 96, 30, this::dismissDialog).style(StudioButton.Style.PRIMARY);
		} else if (dialog == Dialog.DISCARD) {
			modalButton("Keep editing", x + 20, y + 128, 164, 30, this::dismissDialog);
			modalButton("Discard changes", x + 196, y + 128, 184, 30, this::closeNow).style(StudioButton.Style.DANGER);
		} else if (dialog == Dialog.REPLACE_SKIN) {
			modalButton("Keep painting", x + 20, y + 128, 164, 30, this::dismissDialog);
			modalButton("Replace skin", x + 196, y + 128, 184, 30, () -> {
				// Takes the action before dismissDialog, which clears pendingReplacement.
				Runnable action = pendingReplacement; dismissDialog();
				if (action != null) action.run();
			}).style(StudioButton.Style.DANGER);
		}
	}

	/**
	 * Checks name, duration and speed together, reports the first failure, and applies the clip
	 * only when all pass.
	 */
	private void applySettings() {
		name.error(""); duration.error(""); speed.error("");
		float seconds = 0, rate = 0;
		if (name.getValue().isBlank()) name.error("Give the clip a name.");
		try {
			seconds = Float.parseFloat(duration.getValue());
			if (!Float.isFinite(seconds) || seconds < 0.05F || seconds > 60) throw new IllegalArgumentException();
			// Duration is stored in ticks; 2.5 seconds gives 50, so a key at tick 60 makes the
			// length invalid.
			int ticks = Math.round(seconds * 20.0F);
			if (draft.document().clip().keys().stream().anyMatch(key -> key.tick() > ticks))
				duration.error("Length must include every keyframe.");
		} catch (IllegalArgumentException invalid) { duration.error("Duration must be 0.05 to 60 seconds."); }
		try {
			// Untouched text keeps the clip's speed, which the field shows rounded to two decimals.
			rate = speed.getValue().equals(format(draft.document().clip().speed())) ? draft.document().clip().speed()
					: Float.parseFloat(speed.getValue());
			if (!Float.isFinite(rate) || rate < 0.1F || rate > 4) throw new IllegalArgumentException();
		} catch (IllegalArgumentException invalid) { speed.error("Speed must be 0.1 to 4x."); }
		// Focuses the first failing field in name, duration, speed order and keeps the dialog
		// open.
		for (StudioField field : new StudioField[] { name, duration, speed }) if (!field.error().isEmpty()) {
			dialogError = field.error(); setFocused(field); return;
		}
		changeClip(draft.document().clip().settings(name.getValue(), draft.document().clip().enabled(),
				settingsLoop, Math.round(seconds * 20.0F), rate));
		dismissDialog();
	}

	/**
	 * Converts window coordinates into logical canvas units.
	 */
	private MouseButtonEvent logical(MouseButtonEvent event) {
		return new MouseButtonEvent(event.x() / uiScale, event.y() / uiScale, event.buttonInfo());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
		// Any click closes the open draft edit unless a field is invalid.
		if (invalidField() == null) draft.end();
		MouseButtonEvent e = logical(event);
		boolean wasModal = dialog != Dialog.NONE;
		// A click outside the viewport commits its transform, as a click inside it does.
		if (!wasModal && !viewport.isMouseOver(e.x(), e.y())) viewport.settle();
		// Dispatched with logical coordinates so widget hit tests match the scaled layout.
		boolean result = super.mouseClicked(e, twice);
		if (dialog != Dialog.NONE) {
			// Keeps focus inside the dialog on a dialog control that is enabled.
			if (!(getFocused() instanceof AbstractWidget widget) || !modalControls.contains(widget) || !widget.active)
				setFocused(firstModalControl());
		} else {
			if (getFocused() instanceof AbstractWidget widget && (!widget.active || !widget.visible || !children().contains(widget)))
				setFocused(viewport);
			// Invalid field wins focus back so the player sees what needs correcting.
			if (invalidField() != null && invalidField().visible) setFocused(invalidField());
		}
		// Clicks are reported as handled while a dialog is open.
		return wasModal || result;
	}
	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		// Right or middle drags keep going to the viewport or paint canvas while focused, even
		// when the pointer leaves it.
		if (dialog == Dialog.NONE && event.button() > 0 && getFocused() instanceof AbstractWidget widget
				&& (widget == viewport || widget == paintCanvas))
			return widget.mouseDragged(logical(event), dx / uiScale, dy / uiScale);
		return super.mouseDragged(logical(event), dx / uiScale, dy / uiScale);
	}
	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		boolean result = dialog == Dialog.NONE && event.button() > 0 && getFocused() instanceof AbstractWidget widget
				&& (widget == viewport || widget == paintCanvas)
					? widget.mouseReleased(logical(event)) : super.mouseReleased(logical(event));
		// Release always ends the stroke; the draft edit stays open only while an edit box has
		// focus.
		endPaint();
		if (!(getFocused() instanceof EditBox)) draft.end();
		return result;
	}
	@Override public boolean mouseScrolled(double x, double y, double sx, double sy) {
		// Scroll is swallowed while a dialog is open.
		return dialog != Dialog.NONE || super.mouseScrolled(x / uiScale, y / uiScale, sx, sy);
	}
	@Override public void mouseMoved(double x, double y) {
		super.mouseMoved(x / uiScale, y / uiScale);
		// Hover feeds the viewport only with no dialog open and no save in progress.
		if (viewport != null && dialog == Dialog.NONE && !saving) viewport.mouseMoved(x / uiScale, y / uiScale);
	}
	/**
	 * Order matters: saving blocks all keys, dialogs take Escape, an active viewport transform
	 * takes its keys, and Ctrl+S works even from a text field.
	 */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (saving) return true;
		if (dialog != Dialog.NONE) {
			if (event.key() == InputConstants.KEY_ESCAPE) { dismissDialog(); return true; }
			return super.keyPressed(event);
		}
		if (viewport.transformKey(event)) return true;
		boolean ctrl = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
		if (ctrl && event.key() == GLFW.GLFW_KEY_S) { save(); return true; }
		if (getFocused() instanceof EditBox field) {
			if (event.key() == InputConstants.KEY_ESCAPE) {
				// Escape restores a rejected value: the source error is cleared, colour and brush
				// fields are rewritten from their stored values, and other fields are refreshed
				// from the draft.
				if (field instanceof StudioField owned && !owned.error().isEmpty()) {
					if (owned == source) owned.error("");
					else if (owned == colorInput) paintColor(paintColor);
					else if (owned == brushInput) { brushInput.setValue(Integer.toString(paintSize)); brushInput.error(""); }
					else refresh();
				}
				draft.end(); setFocused(viewport); updateEnabled(); return true;
			}
			// Enter in the source field loads the skin; elsewhere it commits only if every field
			// is valid.
			if (event.key() == InputConstants.KEY_RETURN) {
				if (field == source) loadSkin();
				else if (finishFields()) setFocused(viewport);
				return true;
			}
			// Other keys, including Ctrl+Z, go to the focused text field instead of the draft
			// history.
			return super.keyPressed(event);
		}
		if (ctrl && event.key() == GLFW.GLFW_KEY_Z) { history((event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0); return true; }
		if (ctrl && event.key() == GLFW.GLFW_KEY_Y) { history(true); return true; }
		// Tool letters are checked before the transform keys, so G means Fill in Paint and
		// Position in Pose.
		if (workspace == Workspace.PAINT) {
			SkinCanvas.Tool chosen = switch (event.key()) {
				case GLFW.GLFW_KEY_B -> SkinCanvas.Tool.BRUSH;
				case GLFW.GLFW_KEY_E -> SkinCanvas.Tool.ERASER;
				case GLFW.GLFW_KEY_G -> SkinCanvas.Tool.FILL;
				case GLFW.GLFW_KEY_I -> SkinCanvas.Tool.PICKER;
				default -> null;
			};
			if (chosen != null) { paintTool(chosen); return true; }
		}
		if (event.key() == GLFW.GLFW_KEY_F) { viewport.frame(); return true; }
		if (transforms()) switch (event.key()) {
			case GLFW.GLFW_KEY_G, GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_S -> {
				// Starts a keyboard transform on the viewport with the chosen channel, as the Help
				// dialog describes.
				if (!finishFields()) return true;
				channel(event.key() == GLFW.GLFW_KEY_G ? Channel.POSITION
						: event.key() == GLFW.GLFW_KEY_R ? Channel.ROTATION : Channel.SCALE);
				setFocused(viewport); viewport.beginKeyboard(); return true;
			}
		}
		if (workspace == Workspace.ANIMATE) switch (event.key()) {
			case GLFW.GLFW_KEY_SPACE -> { togglePlay(); return true; }
			case GLFW.GLFW_KEY_I -> { if (finishFields()) { pause(); try { draft.addKey(); }
				catch (IllegalArgumentException full) { status = full.getMessage(); } refresh(); } return true; }
			case GLFW.GLFW_KEY_DELETE -> { pause(); draft.deleteKey(); refresh(); return true; }
		}
		return super.keyPressed(event);
	}

	/**
	 * Each frame: open paint lazily, advance playback, then draw the scaled canvas, widgets,
	 * status bar, dialog and tooltip in layers.
	 */
	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		ensurePaint();
		queuedTooltip = null;
		long now = System.nanoTime();
		if (playing) {
			AnimationClip clip = draft.document().clip();
			// Advances in ticks: 50 ms at speed 2 gives 0.05 × 20 × 2 = 2 ticks.
			draft.time += (now - lastFrame) / 1_000_000_000.0F * 20.0F * clip.speed();
			if (draft.time > clip.duration()) {
				// Looping wraps, so a time of 41.5 in a 40-tick clip becomes 1.5; otherwise it
				// stops at the end.
				if (clip.loop()) draft.time %= clip.duration();
				else { draft.time = clip.duration(); pause(); }
			}
			refresh();
		}
		lastFrame = now;
		int mx = Math.round(mouseX / uiScale), my = Math.round(mouseY / uiScale);
		// All drawing uses logical coordinates inside this scaled pose.
		g.pose().pushMatrix(); g.pose().scale(uiScale);
		g.fill(0, 0, canvasWidth, canvasHeight, StudioTheme.BACKGROUND);
		g.fill(0, 0, canvasWidth, 48, StudioTheme.PANEL);
		StudioTheme.rounded(g, 16, 12, 28, 28, 0xFF3C334E);
		StudioTheme.text(g, "E", 27, 22, ACCENT);
		StudioTheme.text(g, "PLUSH STUDIO", 54, 16, TEXT);
		StudioTheme.text(g, "Lanternfold Studios", 54, 29, MUTED);
		if (canvasWidth > 850) StudioTheme.text(g, dirty() ? "Unsaved changes" : "Saved plush", 194, 23,
				dirty() ? ACCENT : MUTED);
		g.fill(12, 90, canvasWidth - 12, 91, StudioTheme.BORDER);
		drawWorkspace(g);

		// While a dialog is open, widgets get a far-off mouse position so none show hover.
		for (var control : controls) control.widget.extractRenderState(g, dialog == Dialog.NONE ? mx : -10_000,
				dialog == Dialog.NONE ? my : -10_000, delta);
		g.nextStratum();

		// A field error replaces the normal status text.
		String feedback = invalidField() != null ? invalidField().error() : status;
		g.fill(0, canvasHeight - 26, canvasWidth, canvasHeight, StudioTheme.PANEL);
		StudioTheme.text(g, font.plainSubstrByWidth(feedback, canvasWidth - 36), 18,
				canvasHeight - 17, invalidField() != null ? StudioTheme.ERROR : loading || saving ? ACCENT : MUTED);

		if (dialog != Dialog.NONE) {
			g.nextStratum();
			g.fill(0, 0, canvasWidth, canvasHeight, 0xCD080A10);
			drawDialog(g, mx, my);
			for (var widget : modalControls) widget.extractRenderState(g, mx, my, delta);
		}
		if (queuedTooltip != null) {
			List<FormattedCharSequence> lines = queuedTooltip.toCharSequence(minecraft);
			// Tooltip card is the widest line plus 20 units and 13 units per line plus 16.
			int w = lines.stream().mapToInt(font::width).max().orElse(0) + 20;
			int h = lines.size() * 13 + 16;
			// Clamped horizontally inside the canvas; it goes below the widget, or above when it
			// would run past the bottom.
			int x = Mth.clamp(tooltipWidget.getX(), 8, canvasWidth - w - 8);
			int y = tooltipWidget.getBottom() + 6;
			if (y + h > canvasHeight - 8) y = Math.max(8, tooltipWidget.getY() - h - 6);
			g.nextStratum(); StudioTheme.card(g, x, y, w, h);
			for (var line : lines) { g.text(font, line, x + 10, y + 8, TEXT, false); y += 13; }
		}
		g.pose().popMatrix();
	}

	private void drawWorkspace(GuiGraphicsExtractor g) {
		// Panels stop above the timeline in Animate and above the status bar elsewhere.
		int panelBottom = workspace == Workspace.ANIMATE ? timelineY - 10 : canvasHeight - 32;
		if (workspace == Workspace.PAINT) {
			StudioTheme.card(g, 12, BODY_TOP, 224, panelBottom - BODY_TOP);
			StudioTheme.card(g, canvasWidth - 272, BODY_TOP, 260, panelBottom - BODY_TOP);
			StudioTheme.text(g, "PAINT TOOLS", 26, 110, MUTED);
			StudioTheme.text(g, "COLOR", 26, 200, MUTED); StudioTheme.text(g, "LAYER", 26, 313, MUTED);
			StudioTheme.text(g, "Size (px)", 26, 374, MUTED);
			StudioTheme.text(g, "SKIN TEXTURE · 64 × 64", canvasWidth - 260, 110, TEXT);
			StudioTheme.wrap(g, paintOuter ? "Outer clothing · eraser supported"
					: "Base skin · opaque pixels", canvasWidth - 260, 132, 236, MUTED);
			StudioTheme.text(g, font.plainSubstrByWidth(paintHover, 236), canvasWidth - 260, 386, ACCENT);
			StudioTheme.wrap(g, "Wheel: zoom · middle-drag: pan", canvasWidth - 260, canvasHeight - 94, 236, MUTED);
		} else if (transforms()) {
			StudioTheme.card(g, 12, BODY_TOP, 168, panelBottom - BODY_TOP);
			StudioTheme.card(g, inspectorX, BODY_TOP, 232, panelBottom - BODY_TOP);
			StudioTheme.text(g, "BODY PARTS", 24, 110, MUTED);
			StudioTheme.text(g, draft.bone.label, inspectorX + 14, 110, TEXT);
			String units = draft.channel == Channel.POSITION ? (draft.bone == Bone.ROOT
					? "World offset · blocks" : "Local offset · pixels")
					: draft.channel == Channel.ROTATION ? "Rotation · degrees" : "Scale · 1 = normal";
			StudioTheme.text(g, units, inspectorX + 14, 130, MUTED);
			if (workspace == Workspace.POSE) StudioTheme.text(g, "TRANSFORM", inspectorX + 14, 192, MUTED);
			int y = workspace == Workspace.ANIMATE ? 190 : 218;
			for (int a = 0; a < 3; a++) StudioTheme.text(g, "XYZ".substring(a, a + 1), inspectorX + 16, y + a * 34, AXES[a]);
			if (workspace == Workspace.POSE) {
				StudioTheme.text(g, "START WITH A POSE", 24, 324, MUTED);
				if (draft.bone == Bone.HEAD) StudioTheme.text(g, "HEAD SIZE", inspectorX + 14, 362, MUTED);
				else if (draft.bone == Bone.ROOT) StudioTheme.wrap(g,
						"Moves the model. Its block and collision stay in place.", inspectorX + 14, 362, 200, MUTED);
				else StudioTheme.wrap(g, draft.bone == Bone.BODY
						? "The head and arms follow the body." : "Click a limb on the plush or select it in Body parts.",
						inspectorX + 14, 362, 200, MUTED);
				StudioTheme.text(g, "G / R / S   ·   X / Y / Z", 194, canvasHeight - 50, MUTED);
			} else {
				StudioTheme.card(g, 12, timelineY, canvasWidth - 24, 164);
				StudioTheme.text(g, "Time s", 136, timelineY + 19, MUTED);
				StudioTheme.text(g, "Auto key on", 466, timelineY - 24, ACCENT);
				AnimationClip c = draft.document().clip();
				if (canvasWidth > 1050) StudioTheme.text(g, font.plainSubstrByWidth(c.name(), canvasWidth - 832), 616, 65, MUTED);
				if (panelBottom > 324) StudioTheme.wrap(g, "Edits create keys at the current time.", 24, 308, 144, MUTED);
			}
		} else {
			StudioTheme.card(g, 12, BODY_TOP, 256, panelBottom - BODY_TOP);
			if (workspace == Workspace.SKIN) {
				StudioTheme.text(g, "Make it yours", 28, 114, TEXT);
				StudioTheme.wrap(g, "Use a Minecraft skin for your little companion.", 28, 136, 220, MUTED);
				StudioTheme.text(g, "USERNAME OR SKIN URL", 28, 160, MUTED);
				StudioTheme.text(g, "ARM MODEL", 28, 276, MUTED);
				StudioTheme.wrap(g, "Classic and slim player skins are supported.", 28, 334, 224, MUTED);
				StudioTheme.wrap(g, loading ? "Loading your preview..." : "Load previews the skin. Save applies it to the plush.", 28, 416, 224,
						loading ? ACCENT : MUTED);
			} else {
				StudioTheme.text(g, "Little hands, real items", 28, 114, TEXT);
				StudioTheme.wrap(g, "Choose from your inventory. Items transfer when you save.", 28, 138, 224, MUTED);
				drawHand(g, true, 28, 174); drawHand(g, false, 28, 300);
				StudioTheme.wrap(g, "Replaced items return to you. Cancel keeps your inventory intact.", 28, 390, 224, MUTED);
			}
			StudioTheme.text(g, "Right-drag to orbit · scroll to zoom", 282, canvasHeight - 50, MUTED);
		}
	}

	/**
	 * Shows what hand() resolves for the draft, so Keep current shows the item the plush already
	 * holds.
	 */
	private void drawHand(GuiGraphicsExtractor g, boolean left, int x, int y) {
		ItemStack stack = hand(left);
		StudioTheme.rounded(g, x, y - 4, 28, 28, StudioTheme.FIELD);
		if (!stack.isEmpty()) g.item(stack, x + 6, y + 2);
		StudioTheme.text(g, stack.isEmpty() ? "Empty hand" : font.plainSubstrByWidth(
				stack.getHoverName().getString(), 178), x + 38, y + 3, stack.isEmpty() ? MUTED : TEXT);
	}

	private void drawDialog(GuiGraphicsExtractor g, int mx, int my) {
		int w = dialogWidth(), h = dialogHeight(), x = (canvasWidth - w) / 2, y = (canvasHeight - h) / 2;
		StudioTheme.card(g, x, y, w, h);
		if (dialog == Dialog.ITEMS) {
			StudioTheme.text(g, itemPicker == 0 ? "Equip left hand" : "Equip right hand", x + 20, y + 18, TEXT);
			StudioTheme.wrap(g, "Choose one item. It stays in your inventory until you save.", x + 20, y + 38, 320, MUTED);
			for (var widget : modalControls) if (widget instanceof StudioItemSlot && widget.isMouseOver(mx, my)) {
				// Reads the slot number back from the slot widget's label, which starts with
				// "Inventory slot ".
				int slot = Integer.parseInt(widget.getMessage().getString().substring("Inventory slot ".length()));
				if (slot < inventory.size() && !inventory.get(slot).isEmpty())
					StudioTheme.text(g, font.plainSubstrByWidth(inventory.get(slot).getHoverName().getString(), 320),
							x + 20, y + 218, TEXT);
			}
		} else if (dialog == Dialog.CLIP) {
			StudioTheme.text(g, "Animation settings", x + 20, y + 18, TEXT);
			StudioTheme.text(g, "CLIP NAME", x + 20, y + 46, MUTED);
			StudioTheme.text(g, "DURATION · SECONDS", x + 20, y + 104, MUTED);
			StudioTheme.text(g, "PLAYBACK SPEED", x + 212, y + 104, MUTED);
			StudioTheme.wrap(g, dialogError.isEmpty() ? "Loop repeats the clip. Turn it off to play once." : dialogError,
					x + 20, y + 204, 360, dialogError.isEmpty() ? MUTED : StudioTheme.ERROR);
			g.fill(x + 20, y + 276, x + w - 20, y + 277, StudioTheme.BORDER);
		} else if (dialog == Dialog.HELP) {
			StudioTheme.text(g, "A little help", x + 20, y + 18, TEXT);
			String[][] lines = {
					{ "Skin", "Load a username or skin PNG, then save." },
					{ "Paint", "B: brush. E: erase outer layer. G: fill. I / Alt: pick." },
					{ "Pose", "Click body parts; move, rotate, or scale them." },
					{ "Items", "Choose real items for either hand." },
					{ "Animate", "Animation: On/Off enables the saved clip. Play previews it." },
					{ "Camera", "Right-drag: orbit. Middle-drag: pan. Wheel: zoom." },
					{ "Transform", "G / R / S, then X / Y / Z. Enter applies; Esc cancels." },
					{ "History", "Ctrl+Z: undo. Ctrl+Shift+Z: redo. Ctrl+S: save." },
			};
			for (int i = 0; i < lines.length; i++) {
				StudioTheme.text(g, lines[i][0], x + 20, y + 52 + i * 26, ACCENT);
				StudioTheme.wrap(g, lines[i][1], x + 98, y + 52 + i * 26, 338, MUTED);
			}
		} else if (dialog == Dialog.DISCARD) {
			StudioTheme.text(g, "Discard your changes?", x + 20, y + 22, TEXT);
			StudioTheme.wrap(g, "This plush has an unsaved draft. Discarding leaves the placed plush and your inventory unchanged.",
					x + 20, y + 50, 360, MUTED);
		} else if (dialog == Dialog.REPLACE_SKIN) {
			StudioTheme.text(g, "Replace your painted skin?", x + 20, y + 22, TEXT);
			StudioTheme.wrap(g, "Loading a different skin replaces this paint draft and its undo history. Export the PNG first if you want a copy.",
					x + 20, y + 50, 360, MUTED);
		}
	}

	/**
	 * The game keeps running while the editor is open.
	 */
	@Override public boolean isPauseScreen() { return false; }
	/**
	 * Escape closes an open dialog first, and unsaved changes raise the discard dialog instead of
	 * closing.
	 */
	@Override
	public void onClose() {
		if (saving) return;
		if (dialog != Dialog.NONE) { dismissDialog(); return; }
		if (dirty()) openDialog(Dialog.DISCARD); else closeNow();
	}
	/**
	 * Closes without the unsaved-changes check.
	 */
	private void closeNow() { super.onClose(); }

	/**
	 * Frees the paint canvas and sends one cancel to the server when the editor closes without a
	 * successful save.
	 */
	@Override
	public void removed() {
		clearPaint();
		if (!committed && !canceled && ClientPlayNetworking.canSend(PlushPackets.CancelEditor.TYPE)) {
			canceled = true; ClientPlayNetworking.send(new PlushPackets.CancelEditor(editor.token()));
		}
		super.removed();
	}
}
