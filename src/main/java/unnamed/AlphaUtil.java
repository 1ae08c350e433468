/*
 * Sets a view's opacity by passing alpha straight to View.setAlpha.
 */
package unnamed;

import android.view.View;

public class AlphaUtil {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
