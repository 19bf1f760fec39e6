/*
 * Queues scripted steps with Audio.addStep for the current BattleScene map. Maps 0 to 6 add a
 * sequence only in a boss room; they differ only in the cooldown given to one step, and map 5 adds
 * one extra step. Map 7 always adds a fixed six-step chain, and any other map adds nothing. Each
 * step's y matches a later step's x, so the steps form a chain, and fields left unset keep
 * whatever a new StatusData starts with.
 */
package unnamed;

public final class StageEntities {
    public static void addBuiltInScripts() {
        switch (BattleScene.mapId) {
            case 0:
                if (BattleScene.bossRoom) {
                    buildEntities(10, -1);
                }
                break;
            case 1:
                if (BattleScene.bossRoom) {
                    buildEntities(11, -1);
                }
                break;
            case 2:
                if (BattleScene.bossRoom) {
                    buildEntities(4, -1);
                }
                break;
            case 3:
                if (BattleScene.bossRoom) {
                    buildEntities(5, -1);
                }
                break;
            case 4:
                if (BattleScene.bossRoom) {
                    buildEntities(6, -1);
                }
                break;
            case 5:
                if (BattleScene.bossRoom) {
                    // Map 5 is the only one that passes a second cooldown, so only its sequence
                    // includes step 25 between 24 and 26.
                    buildEntities(7, 8);
                }
                break;
            case 6:
                if (BattleScene.bossRoom) {
                    buildEntities(9, -1);
                }
                break;
            case 7:
                // Matches the 21 to 26 tail of buildEntities, with step 25 always present and
                // given a cooldown of 3, but without the closing -42 step.
                StatusData entity = new StatusData();
                entity.x = 21;
                entity.y = 22;
                entity.direction = -4;
                entity.cooldown = 0;
                Audio.addStep(entity);
                entity = new StatusData();
                entity.x = 22;
                entity.y = 23;
                entity.direction = -36;
                Audio.addStep(entity);
                entity = new StatusData();
                entity.x = 23;
                entity.y = 24;
                entity.direction = -25;
                Audio.addStep(entity);
                entity = new StatusData();
                entity.x = 24;
                entity.y = 25;
                entity.direction = -7;
                entity.cooldown = 30;
                Audio.addStep(entity);
                entity = new StatusData();
                entity.x = 25;
                entity.y = 26;
                entity.direction = -8;
                entity.cooldown = 3;
                Audio.addStep(entity);
                entity = new StatusData();
                entity.x = 26;
                entity.direction = -5;
                Audio.addStep(entity);
        }

    }

    // A negative cooldown leaves out the step that would use it.
    private static void buildEntities(int firstCooldown, int secondCooldown) {
        // Steps are added in this order: 0, 1, then 2 when firstCooldown is non-negative, then 3,
        // 4, 10, 21 to 24, then 25 when secondCooldown is non-negative, and finally two steps that
        // both have x 26.
        StatusData entity = new StatusData();

        entity.x = 0;
        entity.y = 1;
        entity.direction = -4;
        entity.cooldown = 0;
        Audio.addStep(entity);
        entity = new StatusData();
        entity.x = 1;
        entity.direction = -41;
        // The level's pixel width less 240, the same width Camera subtracts for its scroll range.
        // For example, 20 tiles of 16 pixels give 320 - 240 = 80.
        entity.cooldown = Level.mapWidth * Level.tileWidth - 240;
        Audio.addStep(entity);
        if (firstCooldown >= 0) {
            entity = new StatusData();
            entity.x = 2;
            entity.y = 3;
            entity.direction = -8;
            entity.cooldown = firstCooldown;
            Audio.addStep(entity);
        }

        entity = new StatusData();
        entity.x = 3;
        entity.direction = -41;
        entity.cooldown = 0;
        Audio.addStep(entity);
        entity = new StatusData();
        entity.x = 4;
        entity.y = 10;
        entity.direction = -7;
        entity.cooldown = 1;
        Audio.addStep(entity);
        entity = new StatusData();
        entity.x = 10;
        entity.direction = -5;
        Audio.addStep(entity);
        entity = new StatusData();
        entity.x = 21;
        entity.y = 22;
        entity.direction = -4;
        entity.cooldown = 0;
        Audio.addStep(entity);
        entity = new StatusData();
        entity.x = 22;
        entity.y = 23;
        entity.direction = -36;
        Audio.addStep(entity);
        entity = new StatusData();
        entity.x = 23;
        entity.y = 24;
        entity.direction = -25;
        Audio.addStep(entity);
        entity = new StatusData();
        entity.x = 24;
        // Without step 25, step 24 links straight to 26 so the chain stays unbroken.
        if (secondCooldown >= 0) {
            entity.y = 25;
        } else {
            entity.y = 26;
        }

        entity.direction = -7;
        entity.cooldown = 30;
        Audio.addStep(entity);
        if (secondCooldown >= 0) {
            entity = new StatusData();
            entity.x = 25;
            entity.y = 26;
            entity.direction = -8;
            entity.cooldown = secondCooldown;
            Audio.addStep(entity);
        }

        entity = new StatusData();
        entity.x = 26;
        entity.direction = -5;
        Audio.addStep(entity);
        entity = new StatusData();
        // A second step with x 26 follows the first, carrying code -42, and closes every boss-room
        // sequence.
        entity.x = 26;
        entity.direction = -42;
        Audio.addStep(entity);
    }
}
