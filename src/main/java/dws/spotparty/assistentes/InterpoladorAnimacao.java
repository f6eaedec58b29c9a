package dws.spotparty.assistentes;

import android.view.animation.Interpolator;

/**
 * A bounce: a cosine of the given frequency whose amplitude decays, settling at 1.
 */
public class InterpoladorAnimacao implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public InterpoladorAnimacao(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
