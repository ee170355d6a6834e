/*
 * Exercises the confetti package's random polar vectors, float ranges, vector arithmetic and the
 * mass rule of Size, using seeded Random instances so that results repeat.
 */
package nl.dionsegijn.konfetti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import nl.dionsegijn.konfetti.generator.RandomPolarVector;
import nl.dionsegijn.konfetti.model.RandomFloatRange;
import nl.dionsegijn.konfetti.model.Size;
import nl.dionsegijn.konfetti.model.Vector;

import org.junit.Test;

/** The project's own confetti model and generator rules. */
public class KonfettiModelTest {

    @Test
    public void vectorsComeFromAngleAndMagnitudeValuesStayInRangeAndZeroMassIsRefused() {
        RandomPolarVector polar = new RandomPolarVector(new Random(1));
        polar.setMinAngle(Math.PI / 2);
        polar.setMinMagnitude(2f);
        // With only the minimums set, angle PI/2 and magnitude 2 give cos times 2 = 0 and sin
        // times 2 = 2.
        Vector up = polar.nextVector();
        assertEquals(0f, up.getX(), 1e-6f);
        assertEquals(2f, up.getY(), 1e-6f);
        polar.setMinMagnitude(-3f);
        polar.setMaxMagnitude(-1f);
        assertEquals("negative magnitudes become 0", 0f, polar.nextMagnitude(), 0f);
        polar.setMaxAngle(Math.PI);
        polar.setMinMagnitude(1f);
        polar.setMaxMagnitude(4f);
        RandomFloatRange range = new RandomFloatRange(new Random(2));
        range.setFirstRange(2f, 6f);
        // A null upper bound makes the second range yield exactly its minimum, -1.
        range.setSecondRange(-1f, null);
        for (int i = 0; i < 100; i++) {
            double angle = polar.nextAngle();
            float magnitude = polar.nextMagnitude(), first = range.nextFirst();
            assertTrue(angle >= Math.PI / 2 && angle < Math.PI);
            assertTrue(magnitude >= 1f && magnitude < 4f);
            assertTrue(first >= 2f && first < 6f);
            assertEquals(-1f, range.nextSecond(), 0f);
        }

        Vector velocity = new Vector(1f, 2f);
        velocity.add(new Vector(3f, 4f));
        velocity.multiply(2f);
        velocity.divide(4f);
        // (1, 2) + (3, 4) = (4, 6); times 2 gives (8, 12); divided by 4 gives (2, 3).
        assertEquals(new Vector(2f, 3f), velocity);

        // A negative mass is kept as given, while a mass of zero throws.
        assertEquals(-1f, new Size(12, -1f).getMass(), 0f);
        assertThrows(IllegalArgumentException.class, () -> new Size(12, 0f));
    }
}
