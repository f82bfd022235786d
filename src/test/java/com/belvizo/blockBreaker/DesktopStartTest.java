/*
 * Starts the desktop game and checks that the main menu comes up with its adventure and arcade
 * buttons shown.
 */
package com.belvizo.blockBreaker;

import static org.junit.Assert.assertTrue;

import com.belvizo.blockBreaker.screen.MenuScreen;

import org.junit.Test;

public class DesktopStartTest {

    @Test
    public void desktopStartReachesTheMainMenu() throws Exception {
        DesktopGame.start();
        DesktopGame.waitForScreen(MenuScreen.class);
        // Waits because the menu animates in, so the buttons are not shown at once.
        DesktopGame.waitFor("main page", () -> DesktopGame.shown(DesktopGame.find("adventure")));
        assertTrue(DesktopGame.shown(DesktopGame.find("arcade")));
    }
}
