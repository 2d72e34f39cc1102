// Stand-in for ML Kit (com.google.mlkit:vision-common) PointF3D, a landmark position. The pose model
// is not served by any package here, so the ML Kit types the games call are written here.
package com.google.mlkit.vision.common;

public abstract class PointF3D {

    public abstract float getX();

    public abstract float getY();

    public abstract float getZ();

    public static PointF3D from(final float x, final float y, final float z) {
        return new PointF3D() {
            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }

            @Override
            public float getZ() {
                return z;
            }
        };
    }
}
