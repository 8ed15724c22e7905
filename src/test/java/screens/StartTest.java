package screens;

import static org.junit.Assert.*;

import org.junit.Test;

import support.Headless;

public class StartTest {
    @Test
    public void startOpensTheMainMenu() {
        Headless.start();
        Headless.frames(3);
        assertTrue(Headless.screen() instanceof MenuScreen);
    }
}
