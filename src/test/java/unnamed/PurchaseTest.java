package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Play.*;

import java.util.Arrays;
import java.util.jar.Attributes;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.cldc.sms.Connection;
import org.microemu.util.JadProperties;

/** Buying items by SMS (Dialog.showItem, BillingStore, RecordWriter), from the bag and at the level cap. */
public class PurchaseTest {
    private static final String PRICE_2 = "\u53ea\u9700\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";
    private static final String SEND_FAILED = "%c1%\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001\uff1f%c%";
    private static final String SENT_ALL = "\u53d1\u9001\u5b8c\u6bd5\uff0c\u8bf7\u8fd4\u56de\u6e38\u620f";

    @BeforeClass
    public static void boot() throws Exception {
        Play.boot(5);
        Phone.tap('5'); // Story
        await(() -> scene() != null && scene().page == 46); // the opening, which the room's trigger starts
        toBattle();
    }

    // Waits for the battle page, skipping scenes, dialogue and hints (pages 45 to 47) with the left soft key
    private static void toBattle() {
        for (int i = 0; i < 100 && !(scene() != null && scene().page == 41 && scene().nextPage == 41); i++) {
            Phone.frames(5);
            if (scene() != null && scene().page >= 45 && scene().page <= 47) {
                Phone.tap(Phone.SOFT_LEFT);
            }
        }
        assertEquals("battle page", 41, scene().page);
    }

    @AfterClass
    public static void down() {
        Phone.stop();
    }

    @Before
    public void inBattle() {
        closeDialog();
        if (GameCanvas.gameState == -11) {
            Phone.tap(Phone.SOFT_RIGHT);
        }
        assertEquals(-7, GameCanvas.gameState);
        toBattle();
        Connection.accept = false;
        Connection.sent.clear();
    }

    @After
    public void noCrash() {
        Connection.accept = false;
        assertEquals("[]", Phone.crashes.toString());
    }

    @Test
    public void buyItemFromBag() throws Exception {
        bag(); // opens on "Buy item 0"
        Phone.tap('5');
        await(() -> Phone.current() == GameCanvas.dialog);
        assertEquals("> %c0%" + Dialog.lookup("\u8ba1\u8d39\u70b9_\u63cf\u8ff0_0") + PRICE_2 + "%c%", text());
        assertEquals(5, mode()); // Send / Cancel

        Phone.tap(Phone.SOFT_LEFT); // the phone has no SMS service: the purchase stays unpaid
        await(() -> mode() == 5 && text().endsWith(SEND_FAILED));
        assertFalse(GameCanvas.dialog.isRecordEmpty(0));

        Connection.accept = true; // now the send goes through
        Phone.tap(Phone.SOFT_LEFT);
        await(() -> mode() == 4);
        assertTrue(text(), text().endsWith(SENT_ALL));
        assertEquals(1, Connection.sent.size());
        String[] sms = Connection.sent.get(0);
        assertEquals("sms://5550102", sms[0]); // SmsNumber2: item 0 costs 2 yuan
        assertTrue(sms[1], sms[1].startsWith("BUY2 1001 2001 local "));
        assertTrue(sms[1], sms[1].endsWith(" A0 01 local"));

        Phone.tap(Phone.SOFT_RIGHT); // back
        await(() -> Phone.current() instanceof GameCanvas);
        assertEquals(-11, GameCanvas.gameState);
        assertTrue(GameCanvas.dialog.isRecordEmpty(0));
        assertEquals(0, storedRecord()[0]);
    }

    @Test
    public void levelCapOffersItem4() throws Exception {
        int hero = GameCanvas.currentHero;
        int full = GameBalance.experienceForLevel(BattleScene.limit);
        GameCanvas.heroLevel[hero] = BattleScene.limit;
        GameCanvas.heroExp[hero] = full - 1;
        try {
            kill(enemy());
            await(() -> Phone.current() == GameCanvas.dialog);
            assertTrue(text(), text().startsWith("> %c0%\u7a81\u7834\u7b49\u7ea7\u4e0a\u9650\uff1a")); // item 4 text
            assertEquals(4, GameCanvas.pendingPurchase);

            Phone.tap(Phone.SOFT_RIGHT); // cancel
            await(() -> Phone.current() instanceof GameCanvas);
            assertEquals(-1, GameCanvas.pendingPurchase);
            assertFalse(GameCanvas.dialog.isRecordEmpty(4));
            assertEquals(BattleScene.limit, GameCanvas.heroLevel[hero]); // held at the cap
            assertEquals(full - 1, GameCanvas.heroExp[hero]);

            item = 4; // paid: the cap is lifted and the hero levels up
            Connection.accept = true;
            buy();
            assertTrue(GameCanvas.dialog.isRecordEmpty(4));
            kill(enemy());
            assertEquals(100, GameCanvas.heroLevel[hero]);
        } finally {
            BattleScene.limit = 99;
            GameCanvas.heroLevel[hero] = 1;
            GameCanvas.heroExp[hero] = 0;
        }
    }

    @Test
    public void fourTimesExperienceTakesTwoMessages() throws Exception {
        GameCanvas.heroExp[GameCanvas.currentHero] = 0; // no level-up in the two kills
        Sprite first = enemy();
        int plain = kill(first);
        assertTrue(plain > 0);

        bag();
        Phone.tap(Phone.UP); // "Buy item 5"
        Phone.tap('5');
        await(() -> Phone.current() == GameCanvas.dialog);
        assertTrue(text(), text().endsWith("%n%\u53ea\u9700\u4fe1\u606f\u8d394\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09%c%"));
        Connection.accept = true;
        Phone.tap(Phone.SOFT_LEFT);
        await(() -> mode() == 5 && text().contains("\u53d1\u9001\u6210\u529f\u3002"));
        assertTrue(text(), text().endsWith("\u53d1\u9001\u6210\u529f\u3002%n%> %c0%\u60a8\u5df2\u53d1\u90011\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u662f\u5426\u7ee7\u7eed\uff1f%c%"));
        assertEquals(5, mode());
        assertFalse(GameCanvas.dialog.isRecordEmpty(5));

        Phone.tap(Phone.SOFT_LEFT);
        await(() -> mode() == 4);
        assertTrue(text(), text().endsWith(SENT_ALL));
        assertEquals(2, Connection.sent.size());
        for (String[] sms : Connection.sent) {
            assertEquals("sms://5550102", sms[0]);
            assertTrue(sms[1], sms[1].endsWith(" A5 06 local"));
        }
        Phone.tap(Phone.SOFT_RIGHT);
        await(() -> Phone.current() instanceof GameCanvas);
        assertTrue(GameCanvas.dialog.isRecordEmpty(5));

        Phone.tap(Phone.SOFT_RIGHT); // back to the battle
        Sprite second = enemy();
        second.expReward = first.expReward;
        second.rank = first.rank;
        assertEquals(4 * plain, kill(second));
    }

    @Test
    public void priceListFromJad() throws Exception {
        String prices = jad("SmsPrice");
        item = 2;
        try {
            jad("SmsPrice", " 2 ,1, 3 ,1,2,2,1,2");
            assertEquals("> %c0%" + Dialog.lookup("\u8ba1\u8d39\u70b9_\u63cf\u8ff0_2")
                    + "\u53ea\u9700\u4fe1\u606f\u8d393\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c3\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09%c%",
                    openAndCancel());

            jad("SmsPrice", null);
            assertEquals("> %c1%Lost data in JAD file: SmsPrice%c%", openAndCancel());
            BillingStore.lastError = null;

            jad("SmsPrice", "2,1");
            assertEquals("> %c1%Wrong data in JAD file: SmsPrice%c%", openAndCancel());
        } finally {
            BillingStore.lastError = null;
            jad("SmsPrice", prices);
        }
    }

    @Test
    public void typeErrorGoesIntoTheMessage() throws Exception {
        String types = jad("Type");
        item = 2;
        Connection.accept = true;
        try {
            jad("Type", "A0,A1");
            assertEquals("Wrong data in JAD file: Type", sendAndBack());
            BillingStore.lastError = null;

            item = 3;
            jad("Type", null);
            assertEquals("Lost data in JAD file: Type", sendAndBack());
        } finally {
            BillingStore.lastError = null;
            jad("Type", types);
        }
    }

    // Opens the purchase dialog of item, returns the dialog text and cancels
    private static int item;

    private static void open() {
        Phone.onEventThread(() -> GameCanvas.dialog.showItem(item, (GameCanvas) Phone.current()));
    }

    private static String openAndCancel() {
        open();
        await(() -> Phone.current() == GameCanvas.dialog);
        String shown = text();
        Phone.tap(Phone.SOFT_RIGHT);
        await(() -> Phone.current() instanceof GameCanvas);
        return shown;
    }

    // Buys item with one message and goes back to the game
    private static void buy() {
        open();
        await(() -> Phone.current() == GameCanvas.dialog);
        Phone.tap(Phone.SOFT_LEFT);
        await(() -> mode() == 4);
        Phone.tap(Phone.SOFT_RIGHT);
        await(() -> Phone.current() instanceof GameCanvas);
    }

    // Buys item with one message; returns its Type token, checks it is also the error kept
    private static String sendAndBack() {
        Connection.sent.clear();
        buy();
        // cmd cpid gameId channel vendor product phone operator serial TYPE NN channel
        String[] words = Connection.sent.get(0)[1].split(" ");
        String type = String.join(" ", Arrays.copyOfRange(words, 9, words.length - 2));
        assertEquals(type, BillingStore.lastError);
        return type;
    }

    private static Sprite enemy() {
        for (Sprite o : scene().world.objects) {
            if (o != null && o.type >= 6 && o.type <= 25 && o.hp > 0) {
                return o;
            }
        }
        throw new AssertionError("no enemy left");
    }

    // Holds the enemy, with 1 hp, in front of the hero (the others out of reach) while the hero attacks;
    // returns the experience gained
    private static int kill(Sprite enemy) {
        toBattle();
        BattleScene scene = scene();
        Sprite hero = hero();
        int before = GameCanvas.heroExp[GameCanvas.currentHero];
        enemy.hp = 1;
        for (int i = 0; i < 60 && enemy.hp > 0; i++) {
            for (Sprite o : scene.world.objects) {
                if (o != null && o != enemy && o.type >= 6 && o.type <= 25) {
                    o.x = hero.x + 400;
                }
            }
            enemy.x = hero.x - ((hero.getFrameOffset() << 1) - 1) * 20; // where the hero faces
            enemy.y = hero.y;
            if (i % 4 == 0) {
                Phone.press('5');
            } else if (i % 4 == 2) {
                Phone.release('5');
            }
            Phone.frames(1);
        }
        Phone.release('5');
        assertTrue("enemy killed", enemy.hp <= 0);
        return GameCanvas.heroExp[GameCanvas.currentHero] - before;
    }

    private static Attributes jadAttributes() {
        return ((JadProperties) get(Common.class, MIDletBridge.getMicroEmulator(), "jad")).getMainAttributes();
    }

    private static String jad(String key) {
        return jadAttributes().getValue(key);
    }

    // Changes a JAD property the running MIDlet reads (null removes it)
    private static void jad(String key, String value) {
        if (value == null) {
            jadAttributes().remove(new Attributes.Name(key));
        } else {
            jadAttributes().putValue(key, value);
        }
    }

    private static byte[] storedRecord() {
        final byte[][] record = new byte[1][];
        Phone.onEventThread(() -> {
            try {
                RecordStore store = RecordStore.openRecordStore("~UnnamedGame", false);
                record[0] = store.getRecord(1);
                store.closeRecordStore();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return record[0];
    }
}
