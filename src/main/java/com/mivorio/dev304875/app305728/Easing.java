package com.mivorio.dev304875.app305728;

/**
 * An easing calculator that can be used to alter the timing for an animation
 * effect.
 */
public final class Easing
{
  /**
   * Implements a cubic ease-out curve starting at zero.
   *
   * @param t current time
   * @param c change in value
   * @param d duration
   * @return The new value.
   */
  public static float apply(float t, float c, float d)
  {
    // t/d - 1 runs from -1 to 0, so the result goes from 0 at t = 0 to c at t = d. For t = d/2: c
    // * (-0.125 + 1) = 0.875c.
    return c * ((t = t / d - 1) * t * t + 1) + 0;
  }
}
