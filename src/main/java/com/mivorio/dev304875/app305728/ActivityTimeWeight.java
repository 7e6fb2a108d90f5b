/*
 * Holds an activity's component name together with a time in milliseconds and a float weight, and
 * compares instances by value. Equality and the hash code both use all three fields, so instances
 * can serve as keys in hashed collections.
 */
package com.mivorio.dev304875.app305728;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * An activity together with a time and a weight, compared by value.
 */

public final class ActivityTimeWeight {
	/** The activity. */
	public final ComponentName activity;
	/** The time. */
	public final long time;
	/** The weight. */
	public final float weight;

	public ActivityTimeWeight(ComponentName activityName, long timeMillis, float usageWeight) {
		activity = activityName;
		time = timeMillis;
		weight = usageWeight;
	}

	/**
	 * ComponentName.unflattenFromString returns null for a string without a '/', so activity may
	 * be null; equals and hashCode both allow for that.
	 */
	public ActivityTimeWeight(String activityPath, long timeMillis, float usageWeight) {
		this(ComponentName.unflattenFromString(activityPath),
			 timeMillis,
			 usageWeight);
	}

	@Override
	public final boolean equals(Object otherObject) {
		boolean result = true;

		if (this == otherObject) {
			result = true;
		} else if (otherObject == null) {
			result = false;
		} else if (getClass() != otherObject.getClass()) {
			result = false;
		} else {
			ActivityTimeWeight other = (ActivityTimeWeight) otherObject;

			if (activity == null) {
				if (other.activity != null) {
					return false;
				}
			} else if (!activity.equals(other.activity)) {
				return false;
			}

			if (time != other.time) {
				result = false;
			} else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
				result = false;
			}
		}

		return result;
	}

	@Override
	public final int hashCode() {
		int result = 0;

		if (activity != null) {
			result = activity.hashCode();
		}
		// With a null activity, time 0 and weight 0.0f, the result is 31, then 961, then 29791.
		result += 31;
		result = 31 * result + (int) (time ^ (time >>> 32));
		result = 31 * result + Float.floatToIntBits(weight);

		return result;
	}

	@Override
	public final String toString() {
		StringBuilder result = new StringBuilder();

		result.append("[");
		result.append("; activity:").append(activity);
		result.append("; time:").append(time);
		// BigDecimal shows the float's exact binary value; for example, 0.1f prints as
		// 0.100000001490116119384765625.
		result.append("; weight:").append(new BigDecimal(weight));
		result.append("]");

		return result.toString();
	}
}
