package unnamed;

import java.util.Vector;

// Runs a map's script (not sound). A step is a StatusData: x = step id, y = next step id (-1 = none),
// direction = opcode, cooldown = param, target = object id. The script starts at step 0 when a map has one.
// Each update runs the steps with the current id through BattleScene.runAction, then goes on to their next id
// in the next frame; after an opcode listed in GameData.chainedOpcodes the next step runs in the same frame.
public final class Audio {
    private static BattleScene scene;
    private static byte[] chainedOpcodes;
    private static Vector steps = new Vector();
    private static int current = -1;
    private static int wait;

    public Audio(BattleScene scene, byte[] chainedOpcodes) {
        Audio.scene = scene;
        Audio.chainedOpcodes = chainedOpcodes;
    }

    public static void addStep(StatusData step) {
        steps.addElement(step);
        if (step.x == 0) {
            current = 0;
        }
    }

    public static void update() {
        if (wait > 0) {
            --wait;
            return;
        }

        boolean next = true;
        while (next && current >= 0 && wait == 0) {
            int id = current;
            current = -1;
            next = false;
            for (int i = 0; i < steps.size(); ++i) {
                StatusData step = (StatusData) steps.elementAt(i);
                if (step.x == id) {
                    current = step.y;
                    scene.runAction(step, scene.findTarget(step, -1, -1), -1);
                    for (int k = 0; k < chainedOpcodes.length; ++k) {
                        if (chainedOpcodes[k] == step.direction) {
                            next = true;
                        }
                    }
                }
            }
        }
    }

    public static boolean isRunning() {
        return current >= 0 || wait > 0;
    }

    // Holds the script for a number of frames (opcode -7, the screen fill of -19, the return from a dialogue).
    public static void hold(int frames) {
        wait = frames;
    }

    // Frames the script is still held; saved by opcode -8 and given back to hold after the dialogue.
    public static int heldFrames() {
        return wait;
    }

    // Goes on at step id (opcode -6; -26 when the counted kills are done).
    public static void jumpTo(int id) {
        current = id;
    }

    // Goes on at step id when a camera pan (opcode -41) arrives.
    public static void trigger(int id) {
        current = id;
    }

    public static void stopAll() {
        steps.removeAllElements();
        current = -1;
        wait = 0;
    }
}
