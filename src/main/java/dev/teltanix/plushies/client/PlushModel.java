package dev.teltanix.plushies.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.teltanix.plushies.PlushPose;
import dev.teltanix.plushies.studio.Bone;
import dev.teltanix.plushies.studio.Channel;
import dev.teltanix.plushies.studio.RigPose;
import dev.teltanix.plushies.studio.Transform;
import dev.teltanix.plushies.studio.Vector3;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * A plush built from the vanilla player mesh, with classic or slim arms. Each bone is a pivot part
 * that nests one scaled "mesh" child holding the vanilla cubes and overlays.
 */
public final class PlushModel extends Model<RigPose> {
	public static final float SCALE = 0.8f;

	private final ModelPart[] joints;
	private final ModelPart[] overlays;
	/**
	 * Pivot origins for each bone, indexed by Bone ordinal like the joints array, so both must
	 * follow the order of Bone's constants.
	 */
	private final float[][] origins = {{0, 18, 0}, {0, -6, 0}, {0, 0, 0}, {3.5f, -5, 0}, {-3.5f, -5, 0}, {1.5f, 0, 0}, {-1.5f, 0, 0}};
	// Access-ordered so the least recently used entry is evicted once 128 poses are cached.
	private final Map<RigPose, Bounds> boundsCache = new LinkedHashMap<>(16, 0.75f, true);

	/**
	 * Head and arms are children of the body and the legs are children of the root, which is why
	 * jointPose and parentPose add the body transform for those three bones.
	 */
	private PlushModel(ModelPart root) {
		super(root, RenderTypes::entityCutout);
		ModelPart body = root.getChild("body");
		joints = new ModelPart[]{
				root,
				body.getChild("head"),
				body,
				body.getChild("left_arm"),
				body.getChild("right_arm"),
				root.getChild("left_leg"),
				root.getChild("right_leg")
		};
		overlays = new ModelPart[]{
				joints[1].getChild("mesh").getChild("hat"),
				body.getChild("mesh").getChild("jacket"),
				joints[3].getChild("mesh").getChild("left_sleeve"),
				joints[4].getChild("mesh").getChild("right_sleeve"),
				joints[5].getChild("mesh").getChild("left_pants"),
				joints[6].getChild("mesh").getChild("right_pants")
		};
	}

	public void outerVisible(boolean visible) {
		for (ModelPart part : overlays) part.visible = visible;
	}

	public static PlushModel create(boolean slim) {
		// Meshes use the 64x64 player texture layout, with slim or classic arms.
		ModelPart player = LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, slim), 64, 64).bakeRoot();
		ModelPart head = meshBone(player.getChild("head"), 1.1f, 1.1f, 1.1f);
		ModelPart torso = player.getChild("body");
		meshPose(torso, 0.7f, 0.5f, 0.85f);
		// Places the torso mesh at the same height as the head pivot.
		torso.y = -6;
		ModelPart body = new ModelPart(
				List.of(),
				Map.of(
						"mesh", torso,
						"head", head,
						"left_arm", meshBone(player.getChild("left_arm"), 0.6f, 0.45f, 0.7f),
						"right_arm", meshBone(player.getChild("right_arm"), 0.6f, 0.45f, 0.7f)
				)
		);
		return new PlushModel(new ModelPart(
				List.of(),
				Map.of(
						"body", body,
						"left_leg", meshBone(player.getChild("left_leg"), 0.65f, 0.5f, 0.75f),
						"right_leg", meshBone(player.getChild("right_leg"), 0.65f, 0.5f, 0.75f)
				)
		));
	}

	private static ModelPart meshBone(ModelPart mesh, float x, float y, float z) {
		meshPose(mesh, x, y, z);
		return new ModelPart(List.of(), Map.of("mesh", mesh));
	}

	private static void meshPose(ModelPart mesh, float x, float y, float z) {
		mesh.setPos(0, 0, 0);
		mesh.setRotation(0, 0, 0);
		mesh.xScale = x;
		mesh.yScale = y;
		mesh.zScale = z;
	}

	@Override
	public void setupAnim(RigPose pose) {
		for (Bone bone : Bone.values()) {
			int n = bone.ordinal();
			Transform t = pose.bone(bone);
			// The root's position is not applied here. The block renderer applies it as a
			// translation instead.
			Vector3 p = bone == Bone.ROOT ? Vector3.ZERO : t.position();
			ModelPart part = joints[n];
			// Y is subtracted because model-space y grows downward. The renderer flips it back
			// with a negative scale.
			part.setPos(origins[n][0] + p.x(), origins[n][1] - p.y(), origins[n][2] + p.z());
			part.setRotation(rad(t.rotation().x()), rad(t.rotation().y()), rad(t.rotation().z()));
			part.xScale = t.scale().x();
			part.yScale = t.scale().y();
			part.zScale = t.scale().z();
		}
	}

	private static float rad(float value) {
		return (float) Math.toRadians(value);
	}

	/** Applies the transforms from the root down to the given bone. */
	public void jointPose(Bone bone, PoseStack poses) {
		// Walks only pivot parts, never the scaled mesh child, so attachments are not squashed by
		// the mesh scale.
		root.translateAndRotate(poses);
		if (bone == Bone.ROOT) return;
		if (bone == Bone.HEAD || bone == Bone.LEFT_ARM || bone == Bone.RIGHT_ARM) {
			joints[Bone.BODY.ordinal()].translateAndRotate(poses);
		}
		joints[bone.ordinal()].translateAndRotate(poses);
	}

	/** The frame a bone's own translation is resolved in; identity for the root. */
	public void parentPose(Bone bone, PoseStack poses) {
		if (bone == Bone.ROOT) return;
		root.translateAndRotate(poses);
		if (bone == Bone.HEAD || bone == Bone.LEFT_ARM || bone == Bone.RIGHT_ARM) {
			joints[Bone.BODY.ordinal()].translateAndRotate(poses);
		}
	}

	/** Converts a legacy pose and measures it through the same cache. */
	public Bounds bounds(PlushPose pose) {
		return bounds(RigPose.fromLegacy(pose));
	}

	/**
	 * On a cache miss this re-poses the shared model, so callers must set up the animation again
	 * before drawing. With no vertices the result is minY +infinity, maxY -infinity and radius 0.
	 */
	public Bounds bounds(RigPose pose) {
		Bounds cached = boundsCache.get(pose);
		if (cached != null) return cached;
		setupAnim(pose);
		float[] range = {Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, 0};
		root.getExtentsForGui(new PoseStack(), position -> {
			range[0] = Math.min(range[0], position.y());
			range[1] = Math.max(range[1], position.y());
			range[2] = Math.max(range[2], (float) Math.hypot(position.x(), position.z()));
		});
		Bounds result = new Bounds(range[0], range[1], range[2]);
		if (boundsCache.size() >= 128) {
			boundsCache.remove(boundsCache.keySet().iterator().next());
		}
		boundsCache.put(pose, result);
		return result;
	}

	/** The vertical shift lifting a plush onto the ground: its lowest point, in rendered units. */
	public float ground(RigPose base) {
		RigPose unshifted = base;
		for (Bone bone : Bone.values()) unshifted = unshifted.with(bone, Channel.POSITION, Vector3.ZERO);
		return bounds(unshifted).maxY() * SCALE;
	}

	/** Vertical extents and horizontal radius in model space. */
	public record Bounds(float minY, float maxY, float radius) {
		public float height() {
			return maxY - minY;
		}
	}

	/** The bone a model-part path belongs to; falls back to the body. */
	public static Bone boneAtPath(String path) {
		for (Bone bone : Bone.values()) {
			if (bone != Bone.ROOT && path.contains("/" + bone.key + "/mesh")) {
				return bone;
			}
		}
		return Bone.BODY;
	}
}
