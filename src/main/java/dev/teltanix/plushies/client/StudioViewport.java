/*
 * Renders a 3D plush preview and lets the user orbit, pan, zoom, pick bones, drag transform
 * handles and paint the skin directly on the model. Each frame, extractWidgetRenderState rebuilds
 * the camera, then geometry() refills the projected bone pivots and mesh triangles, and handles()
 * rebuilds the gizmo or rotation rings. Mouse and key handlers between frames work against those
 * cached screen-space lists. A transform runs through startTransform, then transform on each move,
 * then finishTransform or cancel, all bracketed by screen.draft begin/end. The paint, orbit and
 * pan flags are reset on every release.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.teltanix.plushies.studio.Bone;
import dev.teltanix.plushies.studio.Channel;
import dev.teltanix.plushies.studio.RigPose;
import dev.teltanix.plushies.studio.SkinCanvas;
import dev.teltanix.plushies.studio.SkinLayout;
import dev.teltanix.plushies.studio.Vector3;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

final class StudioViewport extends AbstractWidget {
    private final PlushEditorScreen screen;
    /**
     * Both models are built once, and each frame picks one by screen.slim().
     */
    private final PlushModel classic = PlushModel.create(false);
    private final PlushModel slim = PlushModel.create(true);
    /**
     * Screen-space joint positions: x and y in pixels, z as camera depth. They are refilled by
     * geometry() every frame and stay empty until the first render.
     */
    private final EnumMap<Bone, Vector3f> pivots = new EnumMap<>(Bone.class);
    /**
     * Two screen-space triangles per mesh quad, rebuilt each frame and searched by pick and
     * paintHit.
     */
    private final List<Triangle> triangles = new ArrayList<>();
    /**
     * Segments of the rotation rings only; left empty whenever the gizmo is used instead.
     */
    private final List<Segment> handles = new ArrayList<>();
    private StudioGizmo gizmo;
    /**
     * The view plus the floor height and world offset, used both to draw the ground and to test
     * whether it hides a paint hit.
     */
    private Matrix4f groundCamera = new Matrix4f();
    private boolean paintDrag;
    /**
     * camera includes the model offset and the centerY lift, while view is only pan and rotation;
     * both are replaced by buildCamera.
     */
    private Matrix4f camera = new Matrix4f();
    private Matrix4f view = new Matrix4f();
    /**
     * pitch and yaw are in degrees, pan is in model units, and zoom multiplies the 180
     * pixels-per-unit base that becomes renderScale.
     */
    private float pitch = 20f, yaw = -25f, zoom = 1f,
            panX, panY;
    private float centerY = 0.75f, renderScale = 180f, mouseX, mouseY;
    private float dragX, dragY;
    /**
     * Channel value captured when a transform starts; every move rebuilds the edit from it, so
     * deltas never accumulate.
     */
    private Vector3 startValue;
    /**
     * One unit along the active axis in screen pixels; its z sign flips rotation direction and its
     * length sets drag sensitivity.
     */
    private Vector3f axisScreen = new Vector3f();
    /**
     * -1 when no axis transform is running.
     */
    private int activeAxis = -1;
    /**
     * True while a key-started transform follows the mouse without a button held.
     */
    private boolean keyboard;
    private boolean orbiting, panning;
    boolean bones = false;

    record ViewState(float pitch, float yaw, float zoom, float panX, float panY, float centerY, int width,
            int height) {
    }

    /**
     * The widget size is saved with the camera so restoreView can rescale zoom to a different
     * size.
     */
    ViewState viewState() {
        return new ViewState(pitch, yaw, zoom, panX, panY, centerY, getWidth(), getHeight());
    }

    void restoreView(ViewState state) {
        pitch = state.pitch;
        yaw = state.yaw;
        zoom = state.zoom;
        panX = state.panX;
        panY = state.panY;
        centerY = state.centerY;
        // Scales zoom by the ratio of the shorter sides. Saved at 400x300 with zoom 1 and restored
        // into 600x450, zoom becomes 450/300 = 1.5, so the model fills the same share of the view.
        zoom *= (float) Math.min(getWidth(), getHeight()) / Math.min(state.width, state.height);
    }

    void bounds(int x, int y, int width, int height) {
        // Applies the same shorter-side ratio as restoreView, so a resize keeps the model's
        // relative size.
        if (width != getWidth() || height != getHeight())
            zoom *= (float) Math.min(width, height) / Math.min(getWidth(), getHeight());
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
    }

    /**
     * Stops any camera drag and commits a running transform.
     */
    void settle() {
        panning = orbiting = false;
        if (keyboard || activeAxis >= 0)
            finishTransform();
    }

    /**
     * Returns the pivot projected in the last frame, or the widget's top-left corner before any
     * frame has filled pivots.
     */
    double[] bonePoint(Bone bone) {
        Vector3f p = pivots.get(bone);
        return p == null ? new double[]{getX(), getY()} : new double[]{p.x, p.y};
    }

    /**
     * Projects the ground transform's origin to screen pixels using the last frame's groundCamera.
     */
    double[] groundPoint() {
        var p = project(groundCamera.transformPosition(0, 0, 0, new Vector3f()));
        return new double[]{p.x, p.y};
    }

    StudioViewport(PlushEditorScreen screen, int x, int y, int width, int height) {
        super(x, y, width, height, Component.literal("3D plush viewport"));
        this.screen = screen;
        frame();
    }

    void camera(float pitch, float yaw) {
        this.pitch = pitch;
        this.yaw = yaw;
    }

    /**
     * Fits the current pose's bounds into the widget. zoom is divided by 180 because renderScale =
     * 180 * zoom. For example, height 360 with bounds height 1.5 gives 180, and width 400 with
     * radius .5 gives about 235; the smaller value gives zoom 1, or 180 pixels per unit.
     */
    void frame() {
        var b = (screen.slim() ? slim : classic).bounds(screen.draft.pose());
        centerY = (b.minY() + b.maxY()) / 2f;
        zoom = Math.min(getHeight() / (b.height() + .5f), getWidth() / (b.radius() * 2f + .7f)) / 180f;
        panY = 0;
        panX = 0;
        // Pan so the rotated root offset lands back at the viewport centre.
        var offset = screen.modelOffset(screen.draft.pose().root().position());
        // Uses the same pitch-then-yaw rotation as buildCamera but without pan, so negating the
        // shift's x and y cancels the offset on screen.
        var shift = new Matrix4f().rotateX(rad(pitch)).rotateY(rad(yaw))
                .transformDirection(offset, new Vector3f());
        panX = -shift.x;
        panY = -shift.y;
    }

    private static float rad(float value) {
        return (float) Math.toRadians(value);
    }

    /**
     * Also overwrites the view field as a side effect, so anything reading view in a frame must
     * run after this call. The matrix pans, rotates, moves by the root offset, then lowers by
     * centerY so the model's middle sits at the origin.
     */
    private Matrix4f buildCamera(RigPose rig) {
        view = new Matrix4f().translation(panX, panY, 0f)
                .rotateX(rad(pitch)).rotateY(rad(yaw));
        var offset = screen.modelOffset(rig.root().position());
        return new Matrix4f(view).translate(offset).translate(0f, -centerY, 0f);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Keeps the latest mouse position for gizmo hover and for keyboard transforms started
        // without a move event.
        mouseX = mx;
        mouseY = my;
        StudioTheme.rounded(g, getX(), getY(), getWidth(), getHeight(), 0xFF171B25);
        RigPose rig = screen.draft.pose();
        PlushModel model = screen.slim() ? slim : classic;
        float floor = model.ground(screen.draft.document().rig()) / PlushModel.SCALE;
        model.setupAnim(rig);
        model.outerVisible(screen.showOuter());
        // Order matters: buildCamera refreshes view before groundCamera copies it, and renderScale
        // must be set before geometry() projects anything.
        camera = buildCamera(rig);
        renderScale = 180f * zoom;
        groundCamera = new Matrix4f(view).translate(0, floor - centerY, 0)
                .mul(screen.worldOffsetTransform());
        var leftHand = new ItemStackRenderState();
        var rightHand = new ItemStackRenderState();
        PlushDrawing.itemState(leftHand, screen.hand(true), true);
        PlushDrawing.itemState(rightHand, screen.hand(false), false);
        // geometry() must run before paintCursor, because paintHit reads the triangles it builds.
        geometry(model);
        var paintCursor = screen.painting() && !orbiting && !panning
                ? paintCursor((float) screen.paintMouseX(), (float) screen.paintMouseY()) : null;
        // Copies of camera and groundCamera are passed, so the submitted preview state does not
        // share matrix objects with this widget.
        g.guiRenderState.addPicturesInPictureState(new PlushPreviewState(model, rig, screen.texture(),
                leftHand, rightHand, new Matrix4f(camera), getX(), getY(), getRight(), getBottom(),
                renderScale, new Matrix3x2f(g.pose()), g.scissorStack.peek(), screen.ground
                ? new Matrix4f(groundCamera) : null, screen.showOuter(), paintCursor));
        g.enableScissor(getX(), getY(), getRight(), getBottom());
        g.nextStratum();
        // Draws the skeleton as parent links plus dots, with the selected bone drawn larger in the
        // accent colour.
        if (bones && screen.transformTools())
            for (Bone bone : Bone.values()) {
                Vector3f point = pivots.get(bone);
                Bone parent = parent(bone);
                if (parent != null)
                    line(g, point, pivots.get(parent), 0xFF7687A0, 1);
                dot(g, point, bone == screen.draft.bone ? 4 : 2,
                        bone == screen.draft.bone ? StudioTheme.ACCENT : 0xFFE7E6F2);
            }
        if (screen.transformTools())
            handles(model, g);
        else {
            // Clearing here keeps hitAxis from grabbing handles left over from an earlier frame.
            handles.clear();
            gizmo = null;
        }
        var font = Minecraft.getInstance().font;
        g.text(font, screen.painting() ? "PAINT ON MODEL" : screen.transformTools()
                ? screen.draft.bone.label : "LIVE PREVIEW", getX() + 14, getY() + 12, StudioTheme.MUTED, false);
        if (keyboard)
            StudioTheme.wrap(g, "X / Y / Z · Enter applies · Esc cancels",
                    getX() + 12, getBottom() - 28, getWidth() - 24, StudioTheme.ACCENT);
        else if (activeAxis >= 0 && screen.draft.channel != Channel.ROTATION
                && StudioGizmo.endOn(axisScreen))
            StudioTheme.wrap(g, "Axis points into the view · drag left / right",
                    getX() + 12, getBottom() - 28, getWidth() - 24, StudioTheme.ACCENT);
        else if (screen.ground)
            g.text(font, "Ground · 1 block squares", getX() + 12, getBottom() - 18, StudioTheme.MUTED, false);
        g.disableScissor();
    }

    /**
     * Rebuilds the pick data in screen space. Each bone's joint origin becomes a pivot. Each cube
     * polygon's four vertices are projected, its UVs are scaled to a 64-pixel texture, and its
     * skin face is looked up from the average UV. The quad is then split into triangles (0,1,2)
     * and (0,2,3).
     */
    private void geometry(PlushModel model) {
        triangles.clear();
        pivots.clear();
        for (Bone bone : Bone.values()) {
            PoseStack p = new PoseStack();
            p.mulPose(camera);
            model.jointPose(bone, p);
            pivots.put(bone, project(p.last().pose()
                    .transformPosition(0, 0, 0, new Vector3f())));
        }
        PoseStack p = new PoseStack();
        p.mulPose(camera);
        model.root().visit(p, (pose, path, index, cube) -> {
            Bone partBone = PlushModel.boneAtPath(path);
            // Outer-layer parts are detected by path text, so the face lookup and paint layer
            // filter can tell overlay geometry from base geometry.
            boolean outer = path.contains("/hat") || path.contains("/jacket")
                    || path.contains("sleeve") || path.contains("pants");
            for (var polygon : cube.polygons) {
                var v = polygon.vertices();
                Vector3f[] point = new Vector3f[4];
                Vector2f[] uv = new Vector2f[4];
                for (int i = 0; i < 4; i++)
                    point[i] = project(pose.pose().transformPosition(
                            v[i].worldX(), v[i].worldY(), v[i].worldZ(), new Vector3f()));
                for (int i = 0; i < 4; i++)
                    uv[i] = new Vector2f(v[i].u() * 64f, v[i].v() * 64f);
                // The average UV picks the face without edge ambiguity; corners at (8,8), (16,8),
                // (16,16) and (8,16) give centre (12,12).
                int centreU = (int) ((uv[0].x + uv[1].x + uv[2].x + uv[3].x) / 4f);
                int centreV = (int) ((uv[0].y + uv[1].y + uv[2].y + uv[3].y) / 4f);
                var region = SkinLayout.face(centreU, centreV, outer, screen.slim());
                triangles.add(new Triangle(partBone, point[0], point[1], point[2],
                        uv[0], uv[1], uv[2], region));
                triangles.add(new Triangle(partBone, point[0], point[2], point[3],
                        uv[0], uv[2], uv[3], region));
            }
        });
    }

    /**
     * Maps camera units to pixels around the widget centre and keeps z as depth. For example, with
     * the widget at x 100, width 400 and renderScale 180, v.x = 0.5 lands at 100 + 200 + 90 = 390.
     */
    private Vector3f project(Vector3f v) {
        return new Vector3f(getX() + getWidth() / 2f + v.x * renderScale,
                getY() + getHeight() / 2f + v.y * renderScale, v.z);
    }

    /**
     * Parent used only for skeleton lines: the head and arms link to BODY, and every other
     * non-root bone links to ROOT.
     */
    private static Bone parent(Bone bone) {
        return switch (bone) {
            case ROOT -> null;
            case HEAD, LEFT_ARM, RIGHT_ARM -> Bone.BODY;
            default -> Bone.ROOT;
        };
    }

    /**
     * Root position axes are world-offset axes under the plain view, with no model offset. Scale
     * uses the bone's own joint frame, and other channels use the parent's frame.
     */
    private Matrix4f axisBasis(PlushModel model) {
        PoseStack p = new PoseStack();
        if (screen.draft.bone == Bone.ROOT && screen.draft.channel == Channel.POSITION)
            p.mulPose(new Matrix4f(view).mul(screen.worldOffsetTransform()));
        else {
            p.mulPose(camera);
            if (screen.draft.channel == Channel.SCALE)
                model.jointPose(screen.draft.bone, p);
            else
                model.parentPose(screen.draft.bone, p);
        }
        return new Matrix4f(p.last().pose());
    }

    private Vector3f direction(PlushModel model, int axis) {
        Vector3f value = new Vector3f(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
        // The condition reduces to a non-root bone on the position channel.
        if ((screen.draft.bone != Bone.ROOT || screen.draft.channel != Channel.POSITION)
                && screen.draft.channel == Channel.POSITION) {
            // Non-root positions use pixel units with an inverted Y axis.
            value.y = -value.y;
            value.div(16f);
        }
        return axisBasis(model).transformDirection(value);
    }

    /**
     * Non-rotation channels get a StudioGizmo. Rotation gets three rings of 64 segments each, kept
     * as hit segments, around the selected pivot.
     */
    private void handles(PlushModel model, GuiGraphicsExtractor g) {
        handles.clear();
        gizmo = null;
        Vector3f origin = pivots.get(screen.draft.bone);
        if (origin == null)
            return;
        if (screen.draft.channel != Channel.ROTATION) {
            gizmo = new StudioGizmo(origin, new Vector3f[]{direction(model, 0),
                    direction(model, 1), direction(model, 2)},
                    screen.draft.channel == Channel.SCALE);
            gizmo.extract(g, activeAxis, mouseX, mouseY);
            return;
        }
        for (int axis = 0; axis < 3; axis++) {
            int color = activeAxis == axis ? 0xFFFFFFFF
                    : PlushEditorScreen.AXES[axis];
            if (screen.draft.channel == Channel.ROTATION) {
                // a and b are the two other axes, so each ring lies in the plane perpendicular to
                // its own axis.
                int a = (axis + 1) % 3;
                int b = (axis + 2) % 3;
                Matrix4f basis = axisBasis(model);
                Vector3f last = null;
                for (int i = 0; i <= 64; i++) {
                    float angle = (float) (Math.PI * 2 * i / 64d);
                    Vector3f local = new Vector3f();
                    local.setComponent(a, (float) Math.cos(angle));
                    local.setComponent(b, (float) Math.sin(angle));
                    basis.transformDirection(local);
                    // Each ring point is normalised to length 58 in 3D before its x and y are
                    // used, so the ring's size ignores zoom and a tilted ring appears
                    // foreshortened.
                    local.normalize().mul(58f);
                    Vector3f point = new Vector3f(origin.x + local.x,
                            origin.y + local.y, origin.z);
                    if (last != null) {
                        line(g, last, point, color, 1);
                        handles.add(new Segment(axis, last, point));
                    }
                    last = point;
                }
            }
        }
        dot(g, origin, 3, StudioTheme.ACCENT);
    }

    @Override
    protected boolean isValidClickButton(MouseButtonInfo button) {
        // Accepts left, right and middle buttons (0 to 2).
        return button.button() >= 0 && button.button() <= 2;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean twice) {
        // During a keyboard transform any click commits it.
        if (keyboard) {
            finishTransform();
            return;
        }
        // Right click, or Alt with left click outside paint mode, orbits; while painting, Alt is
        // left for paint modifiers.
        if (event.button() == 1 || (!screen.painting() && (event.modifiers() & GLFW.GLFW_MOD_ALT) != 0)) {
            orbiting = true;
            dragX = (float) event.x();
            dragY = (float) event.y();
            return;
        }
        if (event.button() == 2) {
            panning = true;
            dragX = (float) event.x();
            dragY = (float) event.y();
            return;
        }
        if (screen.painting()) {
            paintMesh(event);
            // Only brush and eraser keep painting while dragged, and not with Alt held, so other
            // tools act once per click.
            paintDrag = (screen.paintTool == SkinCanvas.Tool.BRUSH
                    || screen.paintTool == SkinCanvas.Tool.ERASER)
                    && (event.modifiers() & GLFW.GLFW_MOD_ALT) == 0;
            return;
        }
        if (!screen.transformTools()) {
            if (twice)
                frame();
            return;
        }
        // Handles are tested before mesh picking, so a handle drawn over the mesh wins.
        int axis = hitAxis((float) event.x(), (float) event.y());
        if (axis >= 0) {
            startTransform(axis, (float) event.x(), (float) event.y());
            return;
        }
        Bone hit = pick((float) event.x(), (float) event.y());
        if (hit != null)
            screen.select(hit);
        if (twice)
            frame();
    }

    /**
     * Delegates to the gizmo when there is one. Otherwise it returns the ring segment nearest the
     * click within 6 pixels, but ignores clicks within 11 pixels of the pivot so the centre does
     * not grab a ring.
     */
    private int hitAxis(float x, float y) {
        if (gizmo != null)
            return gizmo.hit(x, y);
        float best = 6f;
        int axis = -1;
        var pivot = pivots.get(screen.draft.bone);
        if (pivot != null && Math.hypot(x - pivot.x, y - pivot.y) < 11)
            return -1;
        for (Segment segment : handles) {
            float distance = segment.distance(x, y);
            if (distance < best) {
                best = distance;
                axis = segment.axis;
            }
        }
        return axis;
    }

    /**
     * When bones are shown, a dot within 6 pixels wins first. Otherwise the triangle under the
     * point with the smallest interpolated z gives the bone, or null if none covers it.
     */
    private Bone pick(float x, float y) {
        if (bones)
            for (Bone bone : Bone.values()) {
                Vector3f point = pivots.get(bone);
                if (point != null && Math.hypot(point.x - x, point.y - y) < 6)
                    return bone;
            }
        Bone best = null;
        float depth = Float.POSITIVE_INFINITY;
        for (Triangle triangle : triangles) {
            float z = triangle.depth(x, y);
            if (z < depth) {
                depth = z;
                best = triangle.bone;
            }
        }
        return best;
    }

    /**
     * A miss breaks the stroke, so a drag that leaves the model does not join its two ends.
     */
    private void paintMesh(MouseButtonEvent event) {
        var hit = paintHit((float) event.x(), (float) event.y());
        if (hit == null) {
            screen.paint.breakStroke();
            return;
        }
        screen.paintAt(hit.x, hit.y, hit.triangle.region, event.modifiers());
    }

    /**
     * Only triangles on the layer chosen by paintOuter are considered. The smallest-z one is taken
     * unless the ground covers it. Its UVs are blended with barycentric weights, floored, and
     * clamped into the face so edge pixels never land on a neighbouring face. For example, a UV of
     * 15.9 in a face spanning x 8 to 15 gives 15.
     */
    private PaintHit paintHit(float mouseX, float mouseY) {
        if (!isMouseOver(mouseX, mouseY))
            return null;
        Triangle best = null;
        float depth = Float.POSITIVE_INFINITY;
        for (Triangle triangle : triangles)
            if (triangle.region != null && triangle.region.outer() == screen.paintOuter) {
                float z = triangle.depth(mouseX, mouseY);
                if (z < depth) {
                    depth = z;
                    best = triangle;
                }
            }
        if (best == null || groundOccludes(mouseX, mouseY, depth))
            return null;
        // weights is not null here, because a finite depth only comes from a triangle whose
        // weights were found.
        var weights = best.weights(mouseX, mouseY);
        int x = Mth.clamp((int) Math.floor(weights.x * best.ua.x + weights.y * best.ub.x
                + weights.z * best.uc.x), best.region.x(), best.region.x() + best.region.width() - 1);
        int y = Mth.clamp((int) Math.floor(weights.x * best.ua.y + weights.y * best.ub.y
                + weights.z * best.uc.y), best.region.y(), best.region.y() + best.region.height() - 1);
        return new PaintHit(best, x, y);
    }

    /**
     * Also sets the hover label as a side effect. Three corners of the brush area are mapped from
     * texture pixels back onto the hit triangle and into camera units for the preview.
     */
    private StudioPaintCursor paintCursor(float mouseX, float mouseY) {
        var hit = paintHit(mouseX, mouseY);
        if (hit == null)
            return null;
        var region = hit.triangle.region;
        var area = StudioPaintCursor.area(region, hit.x, hit.y, screen.paintCursorSize());
        screen.paintHover = region.bone().label + " · " + region.side()
                + " · " + hit.x + ", " + hit.y;
        return new StudioPaintCursor(
                cameraPoint(hit.triangle.uvPoint(area.x0(), area.y0())),
                cameraPoint(hit.triangle.uvPoint(area.x1(), area.y0())),
                cameraPoint(hit.triangle.uvPoint(area.x0(), area.y1())), renderScale);
    }

    /**
     * The inverse of project for x and y: a pixel at the widget centre maps to (0, 0), and z
     * passes through.
     */
    private Vector3f cameraPoint(Vector3f point) {
        return new Vector3f((point.x - getX() - getWidth() / 2f) / renderScale,
                (point.y - getY() - getHeight() / 2f) / renderScale, point.z);
    }

    /**
     * Applies only when the ground is shown and its up direction has negative camera z. The hit
     * point is taken into ground space, a ray is cast along camera -z, and the point counts as
     * hidden when the ray meets the y = 0 plane ahead within a 5-by-5 square.
     */
    private boolean groundOccludes(float mouseX, float mouseY, float depth) {
        if (!screen.ground || groundCamera.transformDirection(0, 1, 0, new Vector3f()).z >= 0)
            return false;
        var inverse = new Matrix4f(groundCamera).invert();
        var origin = inverse.transformPosition((mouseX - getX() - getWidth() / 2f) / renderScale,
                (mouseY - getY() - getHeight() / 2f) / renderScale, depth, new Vector3f());
        var direction = inverse.transformDirection(0, 0, -1, new Vector3f());
        // A ray parallel to the ground plane never crosses it.
        if (Math.abs(direction.y) < 0.0001f)
            return false;
        float distance = -origin.y / direction.y;
        return distance > 0 && Math.abs(origin.x + distance * direction.x) <= 2.5f
                && Math.abs(origin.z + distance * direction.z) <= 2.5f;
    }

    /**
     * Pauses playback and opens a draft edit before recording the drag origin, the start value and
     * the axis direction on screen.
     */
    private void startTransform(int axis, float x, float y) {
        screen.pause();
        screen.draft.begin();
        activeAxis = axis;
        dragX = x;
        dragY = y;
        startValue = screen.draft.pose().bone(screen.draft.bone)
                .value(screen.draft.channel);
        axisScreen = direction(screen.slim() ? slim : classic, axis).mul(renderScale);
        // Scale uses the gizmo's fixed handle length, so sensitivity matches the drawn handle
        // rather than the bone's size.
        if (screen.draft.channel == Channel.SCALE)
            axisScreen.normalize().mul(StudioGizmo.LENGTH);
    }

    /**
     * Enters keyboard mode with no axis; transformKey starts the edit once X, Y or Z is pressed.
     */
    void beginKeyboard() {
        keyboard = true;
        activeAxis = -1;
        screen.status("Choose X, Y or Z, move the mouse, then Enter to apply. Esc cancels.");
    }

    /**
     * Returns false when idle so the screen handles the key. Esc cancels and Enter commits. X, Y
     * or Z restarts from the current mouse, cancelling an edit in progress so the new axis starts
     * from the original value. Other keys are swallowed only in keyboard mode.
     */
    boolean transformKey(KeyEvent event) {
        if (!keyboard && activeAxis < 0)
            return false;
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            screen.draft.cancel();
            activeAxis = -1;
            keyboard = false;
            screen.refresh();
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_ENTER) {
            finishTransform();
            return true;
        }
        int axis = event.key() == GLFW.GLFW_KEY_X ? 0
                : event.key() == GLFW.GLFW_KEY_Y ? 1
                : event.key() == GLFW.GLFW_KEY_Z ? 2 : -1;
        if (axis >= 0) {
            if (activeAxis >= 0)
                screen.draft.cancel();
            startTransform(axis, mouseX, mouseY);
            keyboard = true;
            return true;
        }
        return keyboard;
    }

    @Override
    public void mouseMoved(double x, double y) {
        mouseX = (float) x;
        mouseY = (float) y;
        if (keyboard && activeAxis >= 0)
            transform((float) x, (float) y, 0);
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dx, double dy) {
        if (orbiting || panning) {
            float moveX = (float) event.x() - dragX;
            float moveY = (float) event.y() - dragY;
            if (orbiting) {
                pitch = Mth.clamp(pitch + moveY * .65f, -90, 90);
                yaw += moveX * .8f;
            } else {
                panX += moveX / renderScale;
                panY += moveY / renderScale;
            }
            dragX = (float) event.x();
            dragY = (float) event.y();
        } else if (paintDrag && screen.painting())
            paintMesh(event);
        else if (activeAxis >= 0)
            transform((float) event.x(), (float) event.y(), event.modifiers());
    }

    /**
     * Rotation uses the angle swept around the pivot: starting right of it (atan2 0) and moving
     * below it (π/2) gives 90 degrees, and the atan2 of sin and cos keeps the result within ±180.
     * Move and scale project the mouse delta onto axisScreen: with axisScreen (90, 0) and dx 45,
     * the amount is 45·90/8100 = 0.5.
     */
    private void transform(float x, float y, int modifiers) {
        if (startValue == null)
            return;

        float dx = x - dragX;
        float dy = y - dragY;
        float amount;

        Channel channel = screen.draft.channel;

        if (channel == Channel.ROTATION) {
            Vector3f origin = pivots.get(screen.draft.bone);

            // origin is the selected pivot from the last frame; transforms start from a handle
            // that only exists once pivots hold it.
            float before = (float) Math.atan2(dragY - origin.y, dragX - origin.x);
            float after = (float) Math.atan2(y - origin.y, x - origin.x);

            amount = (float) Math.toDegrees(
                    Math.atan2(Math.sin(after - before), Math.cos(after - before)));
            // An axis pointing toward the viewer turns the other way round on screen.
            if (axisScreen.z < 0)
                amount = -amount;
        } else {
            float len2 = axisScreen.x * axisScreen.x
                    + axisScreen.y * axisScreen.y;

            if (StudioGizmo.endOn(axisScreen)) {
                // The local axis points directly out of the screen.
                // Horizontal movement is used to avoid dividing by
                // an almost-zero screen-space projection.
                amount = dx / axisScreen.length();
            } else {
                amount = (dx * axisScreen.x + dy * axisScreen.y) / len2;
            }
        }

        // Shift scales the drag to one tenth for fine control.
        if ((modifiers & GLFW.GLFW_MOD_SHIFT) != 0)
            amount *= .1f;

        float next = Mth.clamp(
                startValue.axis(activeAxis) + amount,
                channel.min(screen.draft.bone),
                channel.max(screen.draft.bone));

        if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            // Ctrl snaps to 15 degrees, to 0.1 for scale or the root, and to 1 pixel otherwise. It
            // clamps again because rounding can leave the range; for example, 37 degrees snaps to
            // 30.
            float snap = channel == Channel.ROTATION ? 15f
                    : channel == Channel.SCALE || screen.draft.bone == Bone.ROOT
                            ? .1f
                            : 1f;

            next = Math.round(next / snap) * snap;
            next = Mth.clamp(
                    next,
                    channel.min(screen.draft.bone),
                    channel.max(screen.draft.bone));
        }

        // Only the active axis is replaced in the start value; the other two keep their values
        // from the start of the drag.
        screen.edit(startValue.with(activeAxis, next));
    }

    /**
     * Commits the draft and leaves keyboard mode; it runs on every release outside keyboard mode,
     * even when no transform was started.
     */
    private void finishTransform() {
        screen.draft.end();
        activeAxis = -1;
        keyboard = false;
        screen.refresh();
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        // A keyboard transform survives the release and keeps following the mouse until Enter, Esc
        // or a click.
        paintDrag = orbiting = panning = false;
        screen.endPaint();
        if (!keyboard)
            finishTransform();
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each scroll notch multiplies zoom by 1.12, kept between .15 and 5.
        zoom = Mth.clamp(zoom * (float) Math.pow(1.12, scrollY), .15f, 5f);
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
        output.add(NarratedElementType.USAGE, Component.literal(
                "Select a bone from the outliner, then edit numeric XYZ values. G, R and S select transform modes."));
    }

    /**
     * Draws a rotated filled rectangle from a toward b, with its length capped at 3000 pixels;
     * anything under 1 pixel is skipped.
     */
    static void line(GuiGraphicsExtractor graphics, Vector3f a, Vector3f b, int color, int width) {
        float dx = b.x - a.x, dy = b.y - a.y;
        int length = (int) Math.min(3000.0, Math.hypot(dx, dy));
        if (length < 1)
            return;
        graphics.pose().pushMatrix();
        graphics.pose().translate(a.x, a.y);
        graphics.pose().rotate((float) Math.atan2(dy, dx));
        graphics.fill(0, 0, length, width, color);
        graphics.pose().popMatrix();
    }

    private static void dot(GuiGraphicsExtractor g, Vector3f p, int radius, int color) {
        if (p == null)
            return;
        // The square is 2·radius+1 pixels wide, centred on the truncated point.
        g.fill((int) p.x - radius, (int) p.y - radius, (int) p.x + radius + 1, (int) p.y + radius + 1, color);
    }

    private record Segment(int axis, Vector3f a, Vector3f b) {
        /**
         * Measures from the click to the nearest point on the segment, with the projection clamped
         * to the segment's ends.
         */
        float distance(float x, float y) {
            float dx = b.x - a.x, dy = b.y - a.y;
            float len2 = dx * dx + dy * dy;
            // A segment collapsed to a point is measured from its start.
            float t = len2 < .0001f ? 0f
                    : Mth.clamp(((x - a.x) * dx + (y - a.y) * dy) / len2, 0f, 1f);
            return (float) Math.hypot(x - a.x - t * dx, y - a.y - t * dy);
        }
    }

    private record PaintHit(Triangle triangle, int x, int y) {
    }

    private record Triangle(Bone bone, Vector3f a, Vector3f b, Vector3f c,
            Vector2f ua, Vector2f ub, Vector2f uc,
            SkinLayout.Face region) {
        /**
         * Inverts the UV mapping with barycentric weights and applies them to the screen corners.
         * Weights are not limited to 0..1, so a UV outside the triangle extrapolates along its
         * plane.
         */
        Vector3f uvPoint(float u, float v) {
            float denominator = (ub.y - uc.y) * (ua.x - uc.x)
                    + (uc.x - ub.x) * (ua.y - uc.y);
            float wa = ((ub.y - uc.y) * (u - uc.x)
                    + (uc.x - ub.x) * (v - uc.y)) / denominator;
            float wb = ((uc.y - ua.y) * (u - uc.x)
                    + (ua.x - uc.x) * (v - uc.y)) / denominator;
            return new Vector3f(a).mul(wa).fma(wb, b).fma(1 - wa - wb, c);
        }

        /**
         * Barycentric weights of a screen point, or null for a near-degenerate triangle
         * (determinant under .001) or a point outside it.
         */
        Vector3f weights(float x, float y) {
            float denom = (b.y - c.y) * (a.x - c.x)
                    + (c.x - b.x) * (a.y - c.y);
            if (Math.abs(denom) < .001f)
                return null;
            float u = ((b.y - c.y) * (x - c.x) + (c.x - b.x) * (y - c.y)) / denom;
            float v = ((c.y - a.y) * (x - c.x) + (a.x - c.x) * (y - c.y)) / denom;
            float w = 1 - u - v;
            return u >= 0 && v >= 0 && w >= 0 ? new Vector3f(u, v, w) : null;
        }

        /**
         * Interpolated camera z at the point, or infinity when the point misses, so misses never
         * win the smallest-depth searches.
         */
        float depth(float x, float y) {
            var w = weights(x, y);
            return w == null ? Float.POSITIVE_INFINITY
                    : w.x * a.z + w.y * b.z + w.z * c.z;
        }
    }
}
