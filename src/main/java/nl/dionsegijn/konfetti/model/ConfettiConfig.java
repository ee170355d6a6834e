package nl.dionsegijn.konfetti.model;

/**
 * Settings for a confetti burst. The no-argument constructor gives no fade-out and a time-to-live
 * of 2000.
 */
public final class ConfettiConfig {
    private boolean fadeOut;
    private long timeToLive;

    public ConfettiConfig() {
        this(false, 2000);
    }

    public ConfettiConfig(boolean fadeOut, long timeToLive) {
        this.fadeOut = fadeOut;
        this.timeToLive = timeToLive;
    }


    public final void setFadeOut(boolean value) {
        this.fadeOut = value;
    }

    public final boolean getFadeOut() {
        return this.fadeOut;
    }

    public final long getTimeToLive() {
        return this.timeToLive;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ConfettiConfig) {
                ConfettiConfig other = (ConfettiConfig)o;
                return this.fadeOut == other.fadeOut && this.timeToLive == other.timeToLive;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        // The hash is built from the same two fields that equals compares, so equal configs hash
        // alike.
        // The long is folded to an int by XORing its high and low 32 bits.
        return (this.fadeOut ? 1 : 0) * 31 + (int)(this.timeToLive ^ this.timeToLive >>> 32);
    }

    public String toString() {
        return "ConfettiConfig(fadeOut=" + this.fadeOut + ", timeToLive=" + this.timeToLive + ")";
    }
}
