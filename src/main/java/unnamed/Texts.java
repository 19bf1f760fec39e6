package unnamed;

// Text tables.
public final class Texts {
    // Loading screen (page 40): one at random.
    public static String[] loadingTips = new String[] {
        "Tip: press 5 to attack; keep pressing for a combo.",
        "Tip: keys 1 and 3 use your skills; they cost energy.",
        "Tip: key 7 transforms you; transformed, it starts the super skill.",
        "Tip: walk over dropped items to pick them up.",
        "Tip: when the room is clear, stand at the exit and press 5.",
        "Tip: the left soft key pauses; the right one opens the bag."
    };

    // Full-screen notices: [1] the ending (page 43); others by opcode -38 (page 63).
    public static String[] notices = new String[] {
        "Notice: the prologue is over. Your journey begins.",
        "The End. The Demon King has fallen and peace returns to the land. Thank you for playing!",
        "The tablet shows the way back. You return to camp to rest. This chapter ends here."
    };

    // [0..2] maze map legend; the rest are hint pages (page 47) by opcode -10 / -29.
    public static String[] hints = new String[] {
        "Boss room",
        "Treasure room",
        "Room you can enter",
        "Move with 2/4/6/8. Press 5 to attack, 1 and 3 for skills, 7 to transform.",
        "Defeated enemies drop items. Break chests for more.",
        "Skills use the blue energy bar. It fills as you fight.",
        "Are you ready to fight?"
    };

    // Story dialogue lines (page 45), used by StoryData.scenes.
    public static String[] storyTexts = new String[] {
        "Long ago, monsters poured through the northern pass.",
        "I will drive them back, one room at a time.",
        "Bandits have taken this valley. Clear every room.",
        "Leave it to me.",
        "Use the map between rooms. The boss waits in the marked room.",
        "An old stone tablet... it shows the way back to camp.",
        "You have proven your strength, young one.",
        "No one leaves my swamp alive!",
        "I will not back down.",
        "Crush... the intruder...",
        "Burn to ashes!",
        "Your journey ends in the ice.",
        "The Demon King... will avenge me...",
        "So you made it this far. Come, then!",
        "This ends now!",
        "You beat my men? Now face me!",
        "Intruder! My beasts will tear you apart."
    };

    // Speaker names for portraits 0..14 (12..14 are the three heroes).
    public static String[] portraitNames = new String[] {
        "Elder", "Scout", "Bandit Chief", "Beast King", "Swamp Witch", "Stone Giant", "Fire Lord", "Ice Queen",
        "Demon King", "Merchant", "Spirit", "Guard", "Hero 1", "Hero 2", "Hero 3"
    };

    // Endless result (page 50): [1] wave, [2] time, [3] score.
    public static String[] scoreLabels = new String[] {
        "Result", "Wave", "Time", "Score"
    };

    // Messages over the hero: [0..8] unused, [9] not enough energy, [10] no transformation left.
    public static String[] alerts = new String[] {
        "Locked: clear the chapter before it first", "Unused", "Unused", "Unused", "Unused", "Unused", "Unused", "Unused", "Unused",
        "Not enough energy", "No transformation left"
    };

    // Screen titles: [5] the maze map (page 55).
    public static String[] titles = new String[] {
        "Story", "Challenge", "Endless", "Hero", "Difficulty", "Dungeon Map"
    };

    // Script messages (opcode -9).
    public static String[] messages = new String[] {
        "Clear the room, then press 5 at the exit.",
        "The ground shakes!",
        "You found an old stone tablet."
    };

    // Pickup texts: [0..2] equipment kinds, [3..5] materials, [6] unused, [7] bag full, [8] gold.
    public static String[] labels = new String[] {
        "Weapon +", "Armour +", "Charm +", "Iron +", "Wood +", "Crystal +", "Unused", "Bag is full", "Gold +"
    };
}
