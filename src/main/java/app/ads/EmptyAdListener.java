/*
 * Implements AdListener with an onComplete that does nothing; AdManager pairs one with each native
 * ad.
 */
package app.ads;

public class EmptyAdListener implements AdListener {
    @Override
    public void onComplete() {
    }
}
