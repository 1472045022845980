/*
 * Runs on the main looper after a SourceLoadJob finishes, passing the job's loader state to the
 * builder's loadMediaSource so the open goes on with the original path, index and flags.
 */
package com.cyviren.compass.ui.preview.video;

class PostLoadRunnable implements Runnable {
    private final SourceLoadJob sourceLoadJob;

    PostLoadRunnable(SourceLoadJob sourceLoadJob) {
        this.sourceLoadJob = sourceLoadJob;
    }

    @Override
    public void run() {
        sourceLoadJob.loader.builder
                .loadMediaSource(sourceLoadJob.loader.context,
                        sourceLoadJob.loader.targetPath,
                        sourceLoadJob.loader.sourceInfo,
                        sourceLoadJob.loader.index,
                        sourceLoadJob.loader.keepPlaying,
                        sourceLoadJob.loader.reportEnabled);
    }
}
