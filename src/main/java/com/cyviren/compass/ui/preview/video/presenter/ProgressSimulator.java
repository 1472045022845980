/*
 * Simulates a loading progress value that grows in three eased segments of random size and length;
 * getProgress computes it on demand from the clock. reset takes the expected duration and timeout.
 * start commits any running round and plans a new one over the whole remaining range. Each round
 * that ends short of the maximum is followed by one aiming at 70 to 90 percent of what remains,
 * and finish commits the current value and freezes it.
 */
package com.cyviren.compass.ui.preview.video.presenter;

import java.util.Random;

public class ProgressSimulator {

	private Segment[] segments = new Segment[3];
	private long progressTimeout = 0;
	private long progressDuration = 0;
	private long startTime = 0;
	private int currentProgress = 0;
	private int maxProgress = 100;
	private int progressScale = 100;
	private boolean pendingSetup = true;
	private boolean started = false;
	private boolean reachedMax = false;
	private boolean timedOut = false;
	private boolean completed = false;

	public ProgressSimulator() {
		for (int i = 0; i < 3; i++) {
			segments[i] = new Segment();
		}
	}

	public void start() {
		if (started) {
			return;
		}

		finish();
		started = true;
		planSegments();
	}

	public int getProgress() {
		if (completed) {
			return currentProgress;
		}

		long currentTime = System.currentTimeMillis();
		int progress = currentProgress;
		long passTime = currentTime - startTime;
		int i = 0;
		// Walks the first two segments, subtracting each finished segment's duration from the
		// elapsed time and adding its full increment; the loop stops at the segment still running,
		// or at the third.
		for (; i < 2; i++) {
			long expiredTime = passTime  - segments[i].duration;
			if (expiredTime <= 0) {
				break;
			}
			passTime = expiredTime;
			progress += segments[i].increment;
		}

		double fraction;
		// A zero-length segment counts as complete. Example: 500 ms into a 1000 ms segment with
		// increment 20 gives fraction 0.5, eased to about 0.5, adding 10.
		if (segments[i].duration > 0) {
			fraction = passTime * 1.0 / segments[i].duration;
		} else {
			fraction = 1;
		}
		if (fraction > 1) {
			fraction = 1;
		}
		fraction = easeInOut(fraction);
		if (fraction > 1)
			fraction = 1;
		progress = (int) (progress + segments[i].increment * fraction);
		if (i == 2) {
			if (fraction == 1) {
				updateProgress(progress);
				if (!reachedMax) {
					restartSegments();
				} else {
					completed = true;
				}
			}
		}
		return progress;
	}

	/**
	 * Arguments are seconds, stored as milliseconds; the timeout is never shorter than the
	 * duration, so reset(20, 5) gives a 20000 ms timeout.
	 */
	public void reset(long videoDuration, long timeout) {
		if (timeout < videoDuration) {
			progressTimeout = videoDuration *1000;
		} else {
			progressTimeout = timeout * 1000;
		}
		progressDuration = videoDuration * 1000;
		startTime = System.currentTimeMillis();
		currentProgress = 0;
		started = false;
		timedOut = false;
		completed = false;
		reachedMax = false;
		pendingSetup = true;
	}

	public boolean isReachedMax() {
		return reachedMax;
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	public void finish() {
		if (completed) {
			return;
		}
		updateProgress(getProgress());
		completed = true;
	}

	public void planSegments() {
		if (!pendingSetup) {
			return;
		}

		completed = false;
		pendingSetup = false;
		reachedMax = false;
		long duration = progressDuration;
		// With no remaining duration, a round lasts 1 s when planned from start and 10 s when
		// restarted.
		if (duration <= 0) {
			if (started)
				duration = 1000;
			else
				duration = 10000;

		}
		startTime = System.currentTimeMillis();
		// A round from start covers all of the remaining range; a restarted round aims at a random
		// 70 to 90 percent of it. Example: at 40 of 100 with 80 drawn, total is 60 * 80 / 100 =
		// 48.
		int total = scaleProgress(started ? progressScale : randomInt(70, 90));
		// Each of the first two segments takes between a sixth and a half of the total and of the
		// time, and the third gets the rest. For total 48, increments range from 8 to 24.
		int incrementMin = total / 3 / 2;
		int incrementMax = total / 2;
		long durationMin = duration / 3 / 2;
		long durationMax = duration / 2;
		for (int i = 0; i < 2; i++) {
			int increment = randomInt(incrementMin, incrementMax);
			long interval = randomLong(durationMin, durationMax);
			segments[i].increment = increment;
			total -= increment;
			segments[i].duration = interval;
			duration -= interval;

		}
		segments[2].increment = total;
		segments[2].duration = duration;
	}

	private void updateProgress(int progress) {
		pendingSetup = true;
		currentProgress = progress;
		if (currentProgress == maxProgress) {
			reachedMax = true;
		}
		long currentTime = System.currentTimeMillis();
		progressDuration = progressDuration - (currentTime - startTime);
		progressTimeout = progressTimeout - (currentTime - startTime);
		if (progressDuration < 0) {
			progressDuration = 0;
		}
		if (progressTimeout <= 0) {
			timedOut = true;
		}

		String message = "mProgressDuration: " + progressDuration + " mProgressTimeout: " + progressTimeout;
	}

	private int scaleProgress(int progress) {
		return (maxProgress - currentProgress) * progress / progressScale;
	}

	private void restartSegments() {
		started = false;
		planSegments();
	}

	private int randomInt(int min, int max) {
		Random random = new Random();
		return min + random.nextInt(max - min + 1);
	}

	private long randomLong(long min, long max) {
		return min + (long) (new Random().nextDouble() * (max - min));
	}

	private double easeInOut(double pos) {
		 return 0.5 - Math.cos(pos * 3.14159265) / 2;
	}


	class Segment {

		long duration;

		int increment;
	}

}
