package app.dialog.tattoo;

import java.util.List;

public final class EmptyPurchaseListener implements e.b.a.a.k_2 {
    public static final EmptyPurchaseListener INSTANCE = new EmptyPurchaseListener();

    @Override
    public final void a(e.b.a.a.g_2 result, List list) {
        // The result is intentionally ignored.
    }
}
