package com.galvorio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsHeaderAndFirstScreenAndBackFinishes() throws Exception {
        Device device = Device.launch();
        assertTrue(device.texts().contains("Chess Puzzles"));
        assertTrue(device.texts().contains("Users"));
        device.back();
        assertTrue(device.getActivity().isFinishing());
    }

    @Test
    public void ratePromptShowsOnTheFourthLaunchOnly() throws Exception {
        // Launches one to three must not prompt. The fourth must, and after "Don't ask again"
        // launches five to eight stay silent.
        for (int launch = 1; launch <= 3; launch++) {
            assertFalse(Device.launch().texts().contains("Rate on play store"));
        }
        Device device = Device.launch();
        assertTrue(device.texts().contains("Rate on play store"));
        device.click("Don't ask again");
        for (int launch = 5; launch <= 8; launch++) {
            assertFalse(Device.launch().texts().contains("Rate on play store"));
        }
    }
}
