package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;

/**
 * The QQ layer of Dialog (score upload, rankings, challenge zone, game centre and
 * recommended games) through the MBox stand-in. Runs in name order: the last test leaves the game
 * (the download button ends the MIDlet).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QQTest {
    private static final String BACK_TO_GAME = "> %c0%\u8bf7\u6309\u952e\u8fd4\u56de\u6e38\u620f\u3002%c%";
    private static Client client;

    /** The MBox stand-in, counting the calls that open the MBox challenge zone. */
    static final class Client extends MBoxClient {
        int started;

        Client(InfoListener listener) {
            super(null, null, null, listener, 240, 320, -6, -7, 2001, 1001, "local");
        }

        public void startMBox(int entry, int page) {
            started++;
            super.startMBox(entry, page);
        }
    }

    @BeforeClass
    public static void boot() throws Exception {
        Play.boot(5);
        client = new Client(handler());
        set(handler(), "client", client);
    }

    @AfterClass
    public static void down() {
        Phone.stop();
    }

    @Before
    public void noDialogLeft() {
        closeDialog();
    }

    @Test
    public void a12UploadScore() {
        menu(2); // Endless
        for (int i = 0; i < 100 && !(scene() != null && scene().page == 41 && scene().nextPage == 41); i++) {
            Phone.frames(5);
        }
        Sprite hero = hero();
        hero.hp = 0;
        hero.state = 0; // defeated
        await(() -> scene() != null && scene().page == 50); // result screen
        BattleScene.level = 3;
        BattleScene.timer = 7;
        Phone.tap(Phone.SOFT_LEFT);
        await(() -> Phone.current() == GameCanvas.dialog);
        assertEquals("> %c0%\u672c\u6b21\u6700\u9ad8\u79ef\u5206\uff1a335%n%" + Dialog.lookup("QQ\u79ef\u5206\u4e0a\u4f20_\u63cf\u8ff0") + "%c%", text());

        Phone.tap(Phone.SOFT_LEFT); // upload
        await(() -> text().endsWith("%c0%\u4e0a\u4f20\u6210\u529f\uff0c\u5f53\u524d\u6392\u540d\u7b2c1\u540d\u3002%c%")); // the reply
        assertEquals(0, get(GameCanvas.dialog, "rankIndex")); // the left button now opens the challenge zone
        Phone.tap(Phone.SOFT_LEFT);
        await(() -> text().equals(BACK_TO_GAME));
        assertEquals(1, client.started);

        Phone.tap(Phone.SOFT_RIGHT);
        await(() -> Phone.current() instanceof GameCanvas && GameCanvas.gameState == 0); // the menu
    }

    @Test
    public void a13Ranking() {
        upload(90000);
        upload(80000);
        menu(8); // Ranking
        await(() -> Phone.current() == GameCanvas.dialog && get(GameCanvas.dialog, "rows") != null);
        assertEquals(Arrays.asList("1 90000 \u73a9\u5bb6", "2 80000 \u73a9\u5bb6"), ranked().subList(0, 2)); // best first
        Phone.tap(Phone.SOFT_RIGHT);
        await(() -> Phone.current() instanceof GameCanvas);
    }

    @Test
    public void a15ChallengeZone() {
        int started = client.started;
        menu(9); // Challenge zone
        await(() -> Phone.current() == GameCanvas.dialog && mode() == 4);
        assertEquals(BACK_TO_GAME, text());
        assertEquals(started + 1, client.started);
        Phone.tap(Phone.SOFT_RIGHT);
        await(() -> Phone.current() instanceof GameCanvas);

        menu(8); // the button on the rankings
        await(() -> Phone.current() == GameCanvas.dialog && get(GameCanvas.dialog, "rows") != null);
        Phone.tap(Phone.SOFT_LEFT);
        await(() -> mode() == 4 && text().equals(BACK_TO_GAME));
        assertEquals(started + 2, client.started);
        Phone.tap(Phone.SOFT_RIGHT);
        await(() -> Phone.current() instanceof GameCanvas);
    }

    @Test
    public void b1LookupInSocoBin() {
        assertEquals("\u590d\u6d3b\uff1a\u82f1\u96c4\u5728\u539f\u5730\u6ee1\u8840\u590d\u6d3b\uff0c\u7ee7\u7eed\u6218\u6597\u3002%n%",
                Dialog.lookup("\u8ba1\u8d39\u70b9_\u63cf\u8ff0_0")); // after "key=", up to the CRLF
        assertSame("", Dialog.lookup("\u8ba1\u8d39\u70b9_\u63cf\u8ff0_8")); // missing: the "" its callers compare with ==
    }

    @Test
    public void b2RankingParse() throws Exception {
        set(GameCanvas.dialog, "rankIndex", 0);
        handler().message = "900|\u7532|#|50|\u4e59|\u4e19|#|";
        Method build = Dialog.class.getDeclaredMethod("buildRanking");
        build.setAccessible(true);
        build.invoke(GameCanvas.dialog);
        assertEquals(Arrays.asList("1 900 \u7532", "2 50 \u4e59|\u4e19"), ranked()); // best first; the score ends at the first '|'
    }

    @Test
    public void z14GameCentreAndRecommendedGames() {
        menu(6); // QQ Game Center
        await(() -> Phone.current() == GameCanvas.dialog && mode() == 6);
        assertEquals("> %c0%" + Dialog.lookup("\u66f4\u591a\u6e38\u620f_\u63cf\u8ff0") + "%c%", text());
        Phone.tap(Phone.SOFT_RIGHT);
        await(() -> Phone.current() instanceof GameCanvas);

        menu(7); // More games
        await(() -> Phone.current() == GameCanvas.dialog && mode() == 7);
        assertEquals(Dialog.lookup("\u7cbe\u5f69\u63a8\u8350_\u6e38\u620f\u7b80\u4ecb_0"), text());
        Phone.tap(Phone.RIGHT);
        await(() -> text().equals(Dialog.lookup("\u7cbe\u5f69\u63a8\u8350_\u6e38\u620f\u7b80\u4ecb_1")));
        try {
            Phone.press(Phone.SOFT_LEFT); // download: opens the game's page and leaves
        } catch (RuntimeException e) {
            // it is leaving while Phone waited for the key to be handled: awaited below
        }
        await(Phone::destroyed);
        assertEquals(Arrays.asList(Phone.midlet().getAppProperty("Tj2Url")), Phone.platformRequests);
        assertEquals("[]", Phone.crashes.toString());
    }

    // Rows of the ranking table as drawn: "rank score name", top row first
    private static List<String> ranked() {
        String[] rows = (String[]) get(GameCanvas.dialog, "rows");
        List<String> shown = new ArrayList<>();
        for (int i = rows.length / 2 - 1; i >= 0; i--) {
            shown.add((rows.length / 2 - i) + " " + rows[2 * i] + " " + rows[2 * i + 1]);
        }
        return shown;
    }

    // Uploads a score to the stand-in service, as the score dialog does
    private static void upload(int score) {
        handler().uploadUserData(0, score);
        await(() -> !handler().busy);
    }

    private static void menu(int index) {
        row(index);
        Phone.tap('5');
    }

    private static MBoxHandler handler() {
        return (MBoxHandler) get(GameCanvas.dialog, "ranking");
    }
}
