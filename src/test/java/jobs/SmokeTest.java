package jobs;

import static org.junit.Assert.assertNotNull;

import com.minelor.reignofwar.CustomGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CustomGameActivity a = Robolectric.buildActivity(CustomGameActivity.class).setup().get();
        assertNotNull(a.getGameLayout());
    }
}
