package com.jaldevel.glide.request.transition;

import com.bumptech.glide.request.transition.Transition;

import android.view.View;

/**
 * A generic {@link Transition} that can animate any property of a {@link android.view.View}.
 *
 * @param <R> The type of resource that will be animated.
 */
public class ViewPropertyTransition<R> implements Transition<R> {
    private Animator animator;

    /**
     * @param animator The animator that is applied to the adapter's view.
     */
    public ViewPropertyTransition(Animator animator) {
        this.animator = animator;
    }

    /**
     * Returns false, so the caller still sets the resource itself. The animator runs only when the
     * adapter has a view.
     */
    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        if (adapter.getView() != null) {
            animator.animate(adapter.getView());
        }
        return false;
    }

    /**
     * Animates a {@link android.view.View} to reveal or change the current resource.
     */
    public interface Animator {
        /**
         * Animates the given {@link android.view.View}.
         *
         * @param view The view to animate.
         */
        void animate(View view);
    }
}
