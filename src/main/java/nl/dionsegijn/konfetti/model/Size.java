/*
 * Immutable particle size: a size in density-independent units plus a mass, with equality and
 * hashing over both fields.
 */
package nl.dionsegijn.konfetti.model;

import android.content.res.Resources;

public final class Size {
    private final int sizeInDp;
    private final float mass;

    public final float getMass() {
        return this.mass;
    }

    public final float getSizeInPixels() {
        // Converts with the system display density on every call, so 10 at density 2.0 gives 20
        // pixels.
        return this.sizeInDp * Resources.getSystem().getDisplayMetrics().density;
    }

    public Size(int sizeInDp, float mass) {
        this.sizeInDp = sizeInDp;
        this.mass = mass;
        // Zero mass is rejected at construction; negative values pass.
        if (mass == 0.0F) {
            throw new IllegalArgumentException("mass=" + this.mass + " must be != 0");
        }
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Size) {
                Size other = (Size)o;
                return this.sizeInDp == other.sizeInDp && Float.compare(this.mass, other.mass) == 0;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        return (this.sizeInDp * 31 + Float.floatToIntBits(this.mass));
    }

    public String toString() {
        return "Size(sizeInDp=" + this.sizeInDp + ", mass=" + this.mass + ")";
    }
}
