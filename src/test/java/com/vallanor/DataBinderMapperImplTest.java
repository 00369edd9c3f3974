/*
 * Checks under Robolectric that the app's data-binding mapper maps a null or unknown layout tag to
 * 0, names only BR id 0 as "_all", returns no binder for a plain view, and lists exactly one
 * dependency mapper.
 */
package com.vallanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's data-binding mapper: no layouts of its own, the base adapters' mapper behind it. */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    @Test
    public void knowsNoLayoutsAndOnlyTheAllId() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        assertEquals("_all", mapper.convertBrIdToString(0));
        // Layout id 1 is not among the mapper's layouts, so no binding comes back even for a real
        // View.
        assertNull(mapper.getDataBinder(null, new View(RuntimeEnvironment.getApplication()), 1));
        assertEquals(1, mapper.collectDependencies().size());
    }
}
