/*
 * Mutable 2D float vector: multiply, add and divide change this instance in place, while copy
 * returns a new one. Equality compares both components with Float.compare, so NaN equals NaN and
 * 0.0 differs from -0.0. hashCode uses the same bit patterns.
 */
package nl.dionsegijn.konfetti.model;

public final class Vector {
    private float x;
    private float y;

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public Vector(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector() {
        this(0.0F, 0.0F);
    }

    /**
     * Ignores this vector's current values; the result holds only the arguments.
     */
    public final Vector copy(float x, float y) {
        return new Vector(x, y);
    }

    public final void multiply(float value) {
        this.x *= value;
        this.y *= value;
    }
    public final void add(Vector v) {
        this.x += v.x;
        this.y += v.y;
    }
    public final void divide(float value) {
        // Dividing by 0 gives infinite or NaN components rather than an exception.
        this.x /= value;
        this.y /= value;
    }
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Vector) {
                Vector other = (Vector)o;
                return Float.compare(this.x, other.x) == 0 && Float.compare(this.y, other.y) == 0;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        return (Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y));
    }

    public String toString() {
        return "Vector(x=" + this.x + ", y=" + this.y + ")";
    }
}
