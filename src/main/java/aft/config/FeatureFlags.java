/*
 * Static getters for ad behaviour settings: click, skip, close, mute, countdown, click area,
 * orientation, retries and the VAST timeout. Only the VAST timeout is read in visible code, from
 * stored preferences with a 10 second default.
 */
package aft.config;

import com.fort.andJni.JniLib1691025539;

public class FeatureFlags {
	/**
	 * 0xFFFFFFFF as an int is -1.
	 */
	private static int cachedFlag = 0xFFFFFFFF;

	/**
	 * The native view makes its outer background container clickable only when this returns 0.
	 */
	public static int getBackgroundClickMode() {
		return JniLib1691025539.cI(441);
	}

	public static int getSkipMode() {
		return JniLib1691025539.cI(442);
	}

	public static int getCloseMode() {
		return JniLib1691025539.cI(443);
	}

	/**
	 * Returns a boxed Integer, unlike the int mode getters above.
	 */
	public static Integer getCloseDelay() {
		return (Integer) JniLib1691025539.cL(444);
	}

	public static Integer getSkipDelay() {
		return (Integer) JniLib1691025539.cL(445);
	}

	public static int getMuteMode() {
		return JniLib1691025539.cI(446);
	}

	public static int getCountdownMode() {
		return JniLib1691025539.cI(447);
	}

	public static int getClickAreaMode() {
		return JniLib1691025539.cI(448);
	}

	public static int getOrientationMode() {
		return JniLib1691025539.cI(449);
	}

	public static int getRetryCount() {
		return JniLib1691025539.cI(450);
	}

	/**
	 * How long a VAST document may take to arrive, in milliseconds: the "aft_vast_timeout"
	 * setting, 10 seconds when unset.
	 */
	public static long getVastTimeout() {
		return aft.util.Prefs.getInt(aft.util.AppContextHolder.getContext(), "aft_vast_timeout", 10000);
	}
}
