/*
 * Single-callback interface; EmptyAdListener implements it with an empty onComplete.
 */
package app.ads;

public interface AdListener {
    void onComplete();
}
