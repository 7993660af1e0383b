/*
 * Empty base type whose Listener marker is what FloatAnimator accepts.
 */
package app.ripple.animation;

public abstract class RippleBase {
    public static interface Listener {}
}
