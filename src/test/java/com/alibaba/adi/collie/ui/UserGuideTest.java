/*
 * Drives UserGuide under Robolectric on a plain Activity and checks what taps do: which guide
 * layers are visible, the showing() flag, whether the layout is attached to the window, and the
 * done flag kept in GuideStore. The first test also shows that once that flag is stored as false,
 * a new guide under the same key does not appear.
 */
package com.alibaba.adi.collie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.adi.collie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.GuideStore;

@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

    /**
     * JUnit creates a new test instance for each method, so each test gets its own fully set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void confirmClosesTheGuideMarksItDoneAndItIsNotShownAgain() {
        UserGuide guide = new UserGuide(activity, R.layout.layout_user_guide);
        final int[] confirmed = {0};
        // Idling the main looper runs any work posted by show before the attach check.
        guide.show("wallpaper_guide", 0, R.id.jump_but, v -> confirmed[0]++, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.getGuideLayout().isAttachedToWindow());

        // The click on the confirm view must run the listener once, clear showing() and detach the
        // layout.
        guide.getGuideLayout().findViewById(R.id.jump_but).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed[0]);
        assertFalse(guide.showing());
        assertFalse(guide.getGuideLayout().isAttachedToWindow());
        // The flag is read back with a default of true, so a missing entry fails this check and
        // only an explicitly stored false passes.
        assertFalse(GuideStore.getBoolean("wallpaper_guide", true));

        UserGuide again = new UserGuide(activity, R.layout.layout_user_guide);
        // A second guide under the same key must stay hidden because the flag stored above is
        // false.
        again.show("wallpaper_guide", 0, R.id.jump_but, null, null);
        assertFalse(again.showing());
    }

    @Test
    public void homeGuideClosesOnTheThirdTap() {
        UserGuide guide = new UserGuide(activity, R.layout.layout_user_guide);
        final int[] others = {0};
        // With this key, each tap on the whole layout is a step: the first hides guide_one and
        // shows guide_two, the second hides guide_two, and the third closes the guide and runs the
        // listener once.
        guide.show("home_show_guide", R.id.jump_but, v -> others[0]++);
        RelativeLayout layout = guide.getGuideLayout();

        layout.performClick();
        assertEquals(View.GONE, layout.findViewById(R.id.guide_one).getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.guide_two).getVisibility());
        layout.performClick();
        assertEquals(View.GONE, layout.findViewById(R.id.guide_two).getVisibility());
        assertTrue(guide.showing());
        assertEquals(0, others[0]);

        layout.performClick();
        assertFalse(guide.showing());
        assertEquals(1, others[0]);
        assertFalse(GuideStore.getBoolean("home_show_guide", true));
    }

    @Test
    public void setGuideVisibilityStepsThroughBothGuideLayers() {
        UserGuide guide = new UserGuide(activity, R.layout.layout_user_guide);
        // setGuideVisibility steps the same way a tap does: two calls hide both layers while the
        // guide still shows, and the third ends it.
        guide.show(v -> { });
        RelativeLayout layout = guide.getGuideLayout();
        guide.setGuideVisibility();
        guide.setGuideVisibility();
        assertEquals(View.GONE, layout.findViewById(R.id.guide_one).getVisibility());
        assertEquals(View.GONE, layout.findViewById(R.id.guide_two).getVisibility());
        assertTrue(guide.showing());
        guide.setGuideVisibility();
        assertFalse(guide.showing());
    }
}
