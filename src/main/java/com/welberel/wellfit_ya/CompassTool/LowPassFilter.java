package com.welberel.wellfit_ya.CompassTool;

/**
 * Low-pass filter for smoothing sensor readings.
 */
public class LowPassFilter {

    /*
     * Time smoothing constant for low-pass filter
     * 0 <= alpha <= 1 ; a smaller value basically means
     * more smoothing
     */
    private static final float ALPHA = 0.2f;

    private LowPassFilter() {
    }

    /**
     * Apply the low-pass filter
     *
     * @param input  new readings
     * @param output previous filtered values, updated in place
     * @return the updated output array
     */
    public static float[] filter(float[] input, float[] output) {
        if (null == input || null == output)
            throw new NullPointerException("input and prev float arrays must be non-NULL");
        // Arrays must match in length so each channel pairs with its own previous value.
        if (input.length != output.length)
            throw new IllegalArgumentException("input and prev must be the same length");

        for (int i = 0; i < input.length; i++) {
            // Moves each value a fifth of the way toward the new reading: previous 10, input 20
            // gives 10 + 0.2 * (20 - 10) = 12.
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }
}
