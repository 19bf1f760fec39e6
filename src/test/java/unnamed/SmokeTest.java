package unnamed;

import org.junit.*;

public class SmokeTest {
    @BeforeClass public static void boot() throws Exception { Phone.start("src/main/jad/game.jad"); }
    @AfterClass public static void down() { Phone.stop(); }

    @Test public void story() throws Exception {
        Phone.frames(5);
        Phone.tap('5');
        for (int i = 0; i < 40; i++) {
            Phone.frames(10);
            System.out.println("frame " + GameCanvas.frameCount + " state " + GameCanvas.gameState);
        }
        javax.imageio.ImageIO.write(Phone.screenshot(), "png", new java.io.File("/tmp/shot.png"));
        System.out.println(Phone.crashes);
    }
}
