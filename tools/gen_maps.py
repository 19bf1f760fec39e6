#!/usr/bin/env python3
"""Writes the maps src/main/resources/maps/<id>.map that TileMapReader reads (format in TileMapReader.java).

Run from the project root: python3 tools/gen_maps.py
Maps 0..7 are the levels (GameData.levelTable[level][0]); map 8 is the hidden cave that map 3 loads (opcode -24).
"""
import os
import struct

W, H, TILE = 30, 18, 16          # 480 x 288 pixels; the ground band is rows 10..16 (y 160..271)

# object types
MARKER, TRIGGER, HERO, STEP = 180, 181, 182, 183
# attribute ids (Level.applyAttribute)
PARAM, BOX_H, STATE, VARIANT, TARGET, COND, OPCODE, NEXT, ID, BOX_W = (
    4381, 6259, 29483, 25723, 30333, -30974, -22545, -12231, -10225, -2054)


def tiles():
    rows = []
    for r in range(H):
        if r < 10 or r == H - 1:
            rows.append([1] * W)                     # walls above and below the ground band
        else:
            rows.append([8] + [0] * (W - 2) + [8])   # the hero may not leave; enemies walk in from outside
    return bytes(k for row in rows for k in row)


def common(maze_x=40):
    """Hero spawns (-2 from the maze, 0 first entry, 1 right side), the exit, markers 1 and 2, a chest."""
    return [
        (HERO, maze_x, 224, [(ID, -2)]),
        (HERO, 40, 224, [(ID, 0)]),
        (HERO, 400, 224, [(ID, 1)]),
        (TRIGGER, 448, 240, [(OPCODE, -35), (STATE, 1)]),                       # exit: maze / level end
        (TRIGGER, 416, 272, [(OPCODE, -9), (PARAM, 0), (COND, 1), (STATE, 1),   # toast before the exit
                             (BOX_W, 32), (BOX_H, 112)]),
        (MARKER, 300, 220, [(ID, 1)]),
        (MARKER, 360, 250, [(ID, 2)]),
        (50, 200, 250, [(STATE, 2)]),                                           # chest (bonus item), shown
    ]


def enemies(kind, extra=None):
    """Two enemies facing left. Placed enemies get level 5 * BattleScene.level, so only the first levels have them;
    the waves (BattleScene.spawnWave/spawnMonsters/spawnRandom) bring the others."""
    return [(kind, 380, 200, [(VARIANT, 3)] + (extra or [])), (kind, 430, 250, [(VARIANT, 3)])]


def opening(first):
    """The opening scene, on the first entry only (spawn 0): the trigger (object 21) under spawn 0 goes on at step 11,
    which turns it off and goes on at step first; the trigger under the maze's spawn -2 (x 100) turns it off."""
    return [
        (TRIGGER, 40, 232, [(OPCODE, -6), (PARAM, 11), (COND, 1), (STATE, 1), (ID, 21), (BOX_W, 16), (BOX_H, 16)]),
        (TRIGGER, 100, 232, [(OPCODE, -15), (PARAM, 0), (TARGET, 21), (COND, 1), (STATE, 1), (BOX_W, 16), (BOX_H, 16)]),
        step(11, -15, 0, first, 21),
    ]


def step(sid, opcode, param=None, nxt=None, target=None):
    attrs = [(ID, sid), (OPCODE, opcode)]
    if param is not None:
        attrs.append((PARAM, param))
    if nxt is not None:
        attrs.append((NEXT, nxt))
    if target is not None:
        attrs.append((TARGET, target))
    return (STEP, 0, 0, attrs)


def touch(x, opcode, param, extra=()):
    """A trigger strip across the ground band that runs one opcode when the hero walks in."""
    return (TRIGGER, x, 272, [(OPCODE, opcode), (PARAM, param), (COND, 1), (STATE, 1),
                              (BOX_W, 32), (BOX_H, 112)] + list(extra))


MAPS = {
    # level 0: opening scene; enemy 20 is put on marker 1 and faces left; its death shows hint 4.
    0: common(100) + enemies(6, [(ID, 20), (OPCODE, -10), (PARAM, 4), (COND, 2)]) + opening(12) + [
        step(12, -4, 0, 5),
        step(5, -21, 1, 6, 20),
        step(6, -16, 3, 7, 20),
        step(7, -8, 1, 8),
        step(8, -10, 3, 9),
        step(9, -5),
    ],
    1: common() + enemies(6) + [touch(160, -10, 5)],     # hint about skills (once per room)
    2: common() + [touch(160, -29, 6)],                   # yes/no question (once per room)
    3: common() + [                                       # crack in the wall: hidden cave (map 8)
        (TRIGGER, 240, 176, [(OPCODE, -24), (PARAM, 8), (TARGET, 0), (COND, 1), (STATE, 1),
                             (BOX_W, 32), (BOX_H, 16)])],
    4: common() + [touch(160, -6, 30),                    # runs steps 30, 31: shake and a message
                   step(30, -12, 0, 31), step(31, -9, 1)],
    5: common() + [touch(160, -10, 4)],                   # hint about drops and chests
    6: common(),                                          # last level: its boss room ends the story
    # level 7: opening scene with music, dialogue and a hint; the boss room has StageEntities' ending
    7: common(100) + opening(12) + [
        step(12, -4, 1, 5),
        step(5, -11, 6, 6),
        step(6, -8, 0, 7),
        step(7, -10, 3, 8),
        step(8, -5),
    ],
    # hidden cave: the exit (-3, once clear) goes back to map 3 at spawn 1;
    # the tablet runs steps 40..42: scene, dialogue, notice (page 63, which ends the run)
    8: [e for e in common() if e[0] != TRIGGER] + [
        (48, 330, 190, [(STATE, 2)]),
        (TRIGGER, 448, 240, [(OPCODE, -3), (PARAM, 3), (TARGET, 1), (STATE, 1)]),
        touch(240, -6, 40),
        step(40, -4, 1, 41),
        step(41, -8, 2, 42),
        step(42, -38, 2),
    ],
}


def write(path, objects):
    out = struct.pack('>hhbbb', W, H, TILE, TILE, 1) + tiles() + struct.pack('>h', len(objects))
    for kind, x, y, attrs in objects:
        out += struct.pack('>hhhb', kind, x, y, len(attrs))
        for aid, value in attrs:
            out += struct.pack('>hh', aid, value)
    with open(path, 'wb') as f:
        f.write(out)


if __name__ == '__main__':
    folder = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'maps')
    os.makedirs(folder, exist_ok=True)
    for map_id, objects in sorted(MAPS.items()):
        write(os.path.join(folder, '%d.map' % map_id), objects)
