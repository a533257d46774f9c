/*
 * Checks under Robolectric that a PreferenceValue with key "last" reads its default 7 until
 * saveValue(42) is called, and that another instance built with the same arguments then reads 42.
 */
package cn.fenbedex.lib.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceValueTest {

    @Test
    public void savedValueIsReadBackByANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceValue first = new PreferenceValue(context, "last", 2, 7L);
        assertEquals(7L, first.getLong());
        first.saveValue(42L);
        // A fresh instance is read here, so the check covers what was stored and not only the
        // state held by first.
        assertEquals(42L, new PreferenceValue(context, "last", 2, 7L).getLong());
    }
}
