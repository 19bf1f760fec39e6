package unnamed;

// Story dialogues (page 45): scenes[row][line] = {portrait, Texts.storyTexts index}; row = param of opcode -8.
// Portrait 0..14 is image "tx" + (200 + portrait) with the name Texts.portraitNames[portrait];
// 15 = the chosen hero (12 + hero); -1 = nobody.
public final class StoryData {
    public static byte[][][] scenes = new byte[][][] {
        { { -1, 0 }, { 15, 1 } },               // 0: prologue opening (map 7)
        { { 0, 2 }, { 15, 3 }, { 1, 4 } },      // 1: chapter 1 opening (map 0)
        { { 15, 5 } },                          // 2: stone tablet in the hidden cave (map 8)
        { { 10, 6 } },                          // 3: prologue boss defeated (StageEntities, map 7)
        { { 4, 7 }, { 15, 8 } },                // 4: boss room intro, level 2
        { { 5, 9 }, { 15, 8 } },                // 5: boss room intro, level 3
        { { 6, 10 }, { 15, 8 } },               // 6: boss room intro, level 4
        { { 7, 11 }, { 15, 8 } },               // 7: boss room intro, level 5
        { { 7, 12 } },                          // 8: boss defeated, level 5
        { { 8, 13 }, { 15, 14 } },              // 9: boss room intro, level 6 (last)
        { { 2, 15 }, { 15, 8 } },               // 10: boss room intro, level 0
        { { 3, 16 }, { 15, 8 } }                // 11: boss room intro, level 1
    };
}
