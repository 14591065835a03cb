/*
 * Holds the current Document of rig, clip and two held-item slots, and keeps the documents it
 * replaces on an undo stack of at most 80 entries, with a redo stack that each new push clears.
 * Edits go through change, which pushes the previous document unless a transaction is open. begin
 * and end bracket a run of changes so that only the pre-begin document is pushed, and cancel
 * restores it. The public bone, channel, animate and time fields choose what value edits:
 * keyframes at the rounded time when animating, the rig otherwise.
 */
package dev.teltanix.plushies.studio;

import java.util.ArrayDeque;
import java.util.Deque;

/** Immutable studio document plus transactional editing state and bounded undo history. */
public final class StudioDraft {

    public record Document(RigPose rig, AnimationClip clip, int leftSlot, int rightSlot) {
    }

    private Document document;
    private final Deque<Document> undo = new ArrayDeque<>();
    private final Deque<Document> redo = new ArrayDeque<>();
    /**
     * Snapshot taken by begin; null while no transaction is open.
     */
    private Document transaction;

    public Bone bone = Bone.HEAD;
    public Channel channel = Channel.ROTATION;
    public boolean animate;
    public float time;

    public StudioDraft(RigPose rig, AnimationClip clip) {
        document = new Document(rig, clip, HeldItemTransfer.KEEP, HeldItemTransfer.KEEP);
    }

    public Document document() {
        return document;
    }

    public RigPose pose() {
        // When animating, the shown pose is the clip sampled at time over the base rig.
        return animate ? document.clip.sample(document.rig, time) : document.rig;
    }

    public void begin() {
        // A nested begin keeps the first snapshot.
        if (transaction == null) {
            transaction = document;
        }
    }

    public void end() {
        if (transaction != null) {
            // A transaction that changed nothing leaves history untouched.
            if (!transaction.equals(document)) {
                push(transaction);
            }
            transaction = null;
        }
    }

    public void cancel() {
        if (transaction != null) {
            document = transaction;
            transaction = null;
        }
    }

    public void change(Document next) {
        // Equal documents are ignored, so no empty undo step is recorded.
        if (document.equals(next)) {
            return;
        }
        // Inside a transaction the intermediate states are not pushed; end pushes the snapshot
        // once.
        if (transaction == null) {
            push(document);
        }
        document = next;
    }

    private void push(Document old) {
        // Drops the oldest entry once 80 are held.
        if (undo.size() >= 80) {
            undo.removeFirst();
        }
        undo.addLast(old);
        redo.clear();
    }

    public boolean canUndo() {
        // Open changes count as undoable because undo calls end first, which pushes them.
        return !undo.isEmpty() || transaction != null && !transaction.equals(document);
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    public void undo() {
        end();
        if (!undo.isEmpty()) {
            redo.addLast(document);
            document = undo.removeLast();
            // Clamps time to the restored clip's duration, which may be shorter than the current
            // one.
            time = Math.min(time, document.clip.duration());
        }
    }

    public void redo() {
        end();
        if (!redo.isEmpty()) {
            undo.addLast(document);
            document = redo.removeLast();
            time = Math.min(time, document.clip.duration());
        }
    }

    public void rig(RigPose rig) {
        change(new Document(rig, document.clip, document.leftSlot, document.rightSlot));
    }

    public void clip(AnimationClip clip) {
        change(new Document(document.rig, clip, document.leftSlot, document.rightSlot));
    }

    public void item(boolean left, int slot) {
        HeldItemTransfer.checkSlot(slot);
        change(new Document(document.rig, document.clip, left ? slot : document.leftSlot,
                left ? document.rightSlot : slot));
    }

    public void value(Vector3 value) {
        if (animate) {
            AnimationClip.Keyframe key = key();
            // Writes at the nearest tick, so a time of 4.6 keys tick 5. It keeps the easing of a
            // key already at that tick, else it uses LINEAR.
            clip(document.clip.put(new AnimationClip.Keyframe(bone, channel, Math.round(time), value,
                    key == null ? AnimationClip.Easing.LINEAR : key.easing())));
        } else {
            rig(document.rig.with(bone, channel, value));
        }
    }

    public AnimationClip.Keyframe key() {
        int tick = Math.round(time);
        return document.clip.keys().stream().filter(k -> k.bone() == bone && k.channel() == channel && k.tick() == tick).findFirst().orElse(null);
    }

    public void addKey() {
        // Reads the displayed value before animate is set, so the new key holds what is already
        // shown.
        Vector3 value = pose().bone(bone).value(channel);
        animate = true;
        value(value);
    }

    public void deleteKey() {
        AnimationClip.Keyframe key = key();
        if (key != null) {
            clip(document.clip.remove(key));
        }
    }
}
