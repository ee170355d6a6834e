/*
 * Draws random 2D vectors in polar form. nextVector takes a magnitude from nextMagnitude and an
 * angle in radians from nextAngle, then turns them into x and y. Each range stays fixed at its
 * minimum until its maximum is set, and both draws use the one Random given to the constructor.
 */
package nl.dionsegijn.konfetti.generator;

import java.util.Random;

import nl.dionsegijn.konfetti.model.Vector;

public final class RandomPolarVector {
    private final Random random;
    private double minAngle;
    /**
     * Null means no range, so nextAngle returns minAngle unchanged.
     */
    private Double maxAngle;
    private float minMagnitude;
    private Float maxMagnitude;


    public final double nextAngle() {
        // Linear interpolation: with min 0, max π and nextDouble 0.5 the angle is π/2.
        return this.maxAngle == null ? this.minAngle : (this.maxAngle - this.minAngle) * this.random.nextDouble() + this.minAngle;
    }

    public final void setMaxAngle(Double angle) {
        this.maxAngle = angle;
    }

    public final void setMaxMagnitude(Float magnitude) {
        this.maxMagnitude = magnitude < 0.0F ? 0.0F : magnitude;
    }

    public final void setMinAngle(double angle) {
        this.minAngle = angle;
    }

    public final void setMinMagnitude(float magnitude) {
        // Negative magnitudes are raised to 0.
        this.minMagnitude = magnitude < 0.0F ? 0.0F : magnitude;
    }

    public final float nextMagnitude() {
        return this.maxMagnitude == null ? this.minMagnitude : (this.maxMagnitude - this.minMagnitude) * this.random.nextFloat() + this.minMagnitude;
    }

    public final Vector nextVector() {
        float magnitude = this.nextMagnitude();
        double angle = this.nextAngle();
        // For example, angle π/2 and magnitude 4 give x≈0 and y=4.
        float x = (float)Math.cos(angle) * magnitude;
        float y = magnitude * (float)Math.sin(angle);
        return new Vector(x, y);
    }

    public RandomPolarVector(Random random) {
        this.random = random;
    }

}
