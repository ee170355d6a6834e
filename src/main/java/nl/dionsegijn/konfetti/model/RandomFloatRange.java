/*
 * Holds two independent float ranges that draw from one shared Random. Each next method returns
 * its fixed minimum when that range's max is null, and otherwise a uniform value between min and
 * max.
 */
package nl.dionsegijn.konfetti.model;

import java.util.Random;

public final class RandomFloatRange {
    private final Random random;
    private float firstMin;
    private Float firstMax;
    private float secondMin;
    private Float secondMax;
    public final float nextFirst() {
        float result;
        if (this.firstMax == null) {
            result = this.firstMin;
        } else {
            float fraction = this.random.nextFloat();
            // nextFloat lies in [0, 1), so min 2, max 6 and fraction 0.25 give 3. A max below min
            // makes the draw run downward from min.
            result = this.firstMin + fraction * (this.firstMax - this.firstMin);
        }

        return result;
    }

    public final void setFirstRange(float min, Float max) {
        this.firstMin = min;
        this.firstMax = max;
    }

    public final float nextSecond() {
        float result;
        if (this.secondMax == null) {
            result = this.secondMin;
        } else {
            float fraction = this.random.nextFloat();
            result = this.secondMin + fraction * (this.secondMax - this.secondMin);
        }

        return result;
    }

    public final void setSecondRange(float min, Float max) {
        this.secondMin = min;
        this.secondMax = max;
    }

    public RandomFloatRange(Random random) {
        this.random = random;
    }


}
