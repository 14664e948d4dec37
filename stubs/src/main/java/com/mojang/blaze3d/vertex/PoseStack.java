// Stand-in for blaze3d's PoseStack: a stack of simple transforms (translation and scale only; nothing is drawn).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Holds only translation and scale as plain numbers instead of matrices, so unlike the real
 * PoseStack it cannot rotate.
 */
public class PoseStack {
    /** One transform: position of the origin and scale per axis. */
    public static final class Pose {
        double x, y, z;
        float sx = 1f, sy = 1f, sz = 1f;

        Pose copy() {
            Pose p = new Pose();
            p.x = x; p.y = y; p.z = z; p.sx = sx; p.sy = sy; p.sz = sz;
            return p;
        }

        public double x() { return x; }
        public double y() { return y; }
        public double z() { return z; }
        public float scaleX() { return sx; }
        public float scaleY() { return sy; }
        public float scaleZ() { return sz; }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose()); }

    public void pushPose() { stack.push(stack.peek().copy()); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack underflow");
        stack.pop();
    }

    public void translate(double dx, double dy, double dz) {
        Pose p = stack.peek();
        p.x += dx * p.sx; p.y += dy * p.sy; p.z += dz * p.sz;
    }

    public void translate(float dx, float dy, float dz) { translate((double) dx, (double) dy, (double) dz); }

    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.sx *= x; p.sy *= y; p.sz *= z;
    }

    public Pose last() { return stack.peek(); }

    public boolean clear() { return stack.size() == 1; }
}
