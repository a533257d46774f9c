/*
 * Drives a PageStackLayout set as an activity's content through push, pop and popAll, calling
 * TestApp.run between steps so the stack settles before it is counted. A page whose hasBackAction
 * answers true takes the first pop as its back action and stays. The next pop removes it and calls
 * onRemoved. popAll(true) is expected to empty the stack with no run in between.
 */
package unnamed;

import static cn.fenbedex.duitu.TestApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.fenbedex.duitu.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageStackLayoutTest {

    @Test
    public void pushPopAndPopAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageStackLayout stack = new PageStackLayout(activity);
        activity.setContentView(stack);
        TestApp.watch(activity.getWindow().getDecorView());
        // Popping an empty stack returns false.
        assertFalse(stack.pop());

        final int[] backActions = {0};
        final int[] pushedRemoved = {0, 0};
        stack.push(new View(activity), null);
        stack.push(new View(activity), new PageCallback() {
            @Override
            public void onPushed() {
                pushedRemoved[0]++;
            }

            @Override
            public void onRemoved() {
                pushedRemoved[1]++;
            }

            @Override
            public boolean hasBackAction() {
                return backActions[0] == 0;
            }

            @Override
            public void onBackAction() {
                backActions[0]++;
            }
        });
        run(600);
        assertEquals(2, stack.getChildCount());

        // This pop is expected to be taken by onBackAction: it returns true, yet both pages stay,
        // and after it hasBackAction answers false.
        assertTrue(stack.pop());
        run(600);
        assertEquals(1, backActions[0]);
        assertEquals(2, stack.getChildCount());

        // Now the top page really goes, so onRemoved has fired once and onPushed once in all.
        assertTrue(stack.pop());
        run(600);
        assertEquals(1, stack.getChildCount());
        assertEquals(1, pushedRemoved[0]);
        assertEquals(1, pushedRemoved[1]);

        stack.push(new View(activity), null);
        // With a single page pushed again, popAll(true) returns true and leaves no children.
        assertTrue(stack.popAll(true));
        assertEquals(0, stack.getChildCount());
        assertFalse(stack.pop());
    }
}
