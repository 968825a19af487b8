/*
 * Carries fragment animation and transition settings built through its Builder. The fields are
 * package-private, so code in the same package reads them directly. A builder's values are copied
 * into a new instance on each build.
 */
package ru.calrerel.audiolitera.ui;

import android.view.View;

import androidx.core.util.Pair;

import java.util.List;

public class TransitionParams {

    int enterAnim = 0;
    int exitAnim = 0;
    int popEnterAnim = 0;
    int popExitAnim = 0;
    int enterAnimCount = 0;
    int exitAnimCount = 0;
    int transition = 0;
    List<Pair<View, String>> sharedElements;
    String transitionName;
    String transitionTag;

    /**
     * Each builder field is assigned here, and the sharedElements list is taken by reference from
     * the builder, not copied.
     */
    private TransitionParams(Builder builder) {
        this.sharedElements = builder.sharedElements;
        this.enterAnim = builder.enterAnim;
        this.exitAnim = builder.exitAnim;
        this.popEnterAnim = builder.popEnterAnim;
        this.exitAnimCount = builder.exitAnimCount;
        this.popExitAnim = builder.popExitAnim;
        this.enterAnimCount = builder.enterAnimCount;
        this.transitionName = builder.transitionName;
        this.transitionTag = builder.transitionTag;
        this.transition = builder.transition;
    }

    /**
     * Each call returns a new builder whose ints start at 0 and whose list and strings start as
     * null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only the enter animation and the transition have setters, so the other fields keep their
     * builder defaults.
     */
    public final static class Builder {

        private List<Pair<View, String>> sharedElements;
        private int enterAnim;
        private int exitAnim;
        private int popEnterAnim;
        private int exitAnimCount;
        private int popExitAnim;
        private int enterAnimCount;
        private String transitionName;
        private String transitionTag;
        private int transition;

        private Builder() {
        }

        public Builder setEnterAnim(int enterAnim) {
            this.enterAnim = enterAnim;
            return this;
        }

        /**
         * One of the FragmentTransaction TRANSIT_ constants.
         */
        public Builder setTransition(int transition) {
            this.transition = transition;
            return this;
        }

        /**
         * Can be called more than once, and each call returns a new instance holding the builder's
         * current values.
         */
        public TransitionParams build() {
            return new TransitionParams(this);
        }
    }
}
