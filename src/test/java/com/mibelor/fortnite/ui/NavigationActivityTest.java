package com.mibelor.fortnite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.fortnite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Servers;

/**
 * The launcher: the guide on the first run, the splash once the guide was finished.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    private Application app;

    @Before
    public void setUp() {
        Servers.get();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunShowsGuideAndStartButtonOnLastPageOpensMain() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.galtenor.kxqp.action.upload", service.getAction());
        assertEquals("com.galtenor.kxqp.SmtServService", service.getComponent().getClassName());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        LinearLayout dots = activity.findViewById(R.id.ll_indicator);
        View start = activity.findViewById(R.id.btn_start_indimediately);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertEquals(View.INVISIBLE, start.getVisibility());

        pager.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(dots.getChildAt(3).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(2, false);
        assertEquals(View.INVISIBLE, start.getVisibility());
        pager.setCurrentItem(3, false);

        start.performClick();

        assertTrue(app.getSharedPreferences("hello", 0).getBoolean("navi", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunShowsSplashWithVersionAndOpensMainAfterOneSecond() {
        app.getSharedPreferences("hello", 0).edit().putBoolean("navi", true).commit();

        // create() only: the later lifecycle steps move the clock on by a frame.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).create().get();

        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_verstion)).getText().toString());
        assertNull(activity.findViewById(R.id.viewPager));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
