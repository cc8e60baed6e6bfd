/*
 * Checks the shortest path a user takes: launch, agree to the terms, and page one of the manual
 * loads in the pager.
 */
package jp.co.draratro.mc.so51c.manual;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartAndAgreeLoadsPageOne() {
        MainActivity main = Screens.startAgreed();
        assertEquals("file:///android_asset/contents/p001.htm", Screens.pager(main).currentView().getUrl());
    }
}
