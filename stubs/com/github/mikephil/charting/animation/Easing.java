// Stand-in for the MPAndroidChart easing functions. Written for this project.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad;

        /** Eased progress for linear progress t in [0, 1]. */
        public float ease(float t) {
            return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
        }
    }
}
