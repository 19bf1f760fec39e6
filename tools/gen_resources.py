#!/usr/bin/env python3
"""Writes the placeholder resources of the game into src/main/resources.

Standard library only; rerun it to regenerate. Writes (and overwrites) only its own files:
  <name>.png   named images loaded through ImageBank2.load(name)
  <name>.pak   animation packs read by ResourceLoader + AnimationData (one per GameData.packNames entry)
  1.wav..7.wav silent music tracks played by SoundPlayer
Maps, soco.bin and the JAD are written elsewhere.

Pack format (big-endian), see ResourceLoader and AnimationData.read:
  int8 entryCount; entryCount x { int32 length; length bytes (a PNG) }
  then the animation data: entry numbers in it are entry index + 3 (numbers 0..2 are reserved).
"""
import os
import struct
import sys
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "resources")

# ---------------------------------------------------------------- PNG drawing


class Canvas:
    def __init__(self, w, h, color=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.px = [list(color) for _ in range(w * h)]

    def put(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            if len(c) == 3:
                c = (c[0], c[1], c[2], 255)
            self.px[y * self.w + x] = list(c)

    def fill(self, x, y, w, h, c):
        for j in range(y, y + h):
            for i in range(x, x + w):
                self.put(i, j, c)

    def frame(self, x, y, w, h, c, t=1):
        self.fill(x, y, w, t, c)
        self.fill(x, y + h - t, w, t, c)
        self.fill(x, y, t, h, c)
        self.fill(x + w - t, y, t, h, c)

    def box(self, x, y, w, h, fill, edge):
        self.fill(x, y, w, h, fill)
        self.frame(x, y, w, h, edge)

    def ellipse(self, x, y, w, h, c):
        cx, cy = x + (w - 1) / 2.0, y + (h - 1) / 2.0
        rx, ry = max(w / 2.0, 0.5), max(h / 2.0, 0.5)
        for j in range(y, y + h):
            for i in range(x, x + w):
                if ((i - cx) / rx) ** 2 + ((j - cy) / ry) ** 2 <= 1.0:
                    self.put(i, j, c)

    def text(self, s, x, y, c, scale=1):
        for ch in s:
            glyph = FONT.get(ch.upper(), FONT[" "])
            for j, row in enumerate(glyph):
                for i, bit in enumerate(row):
                    if bit == "#":
                        self.fill(x + i * scale, y + j * scale, scale, scale, c)
            x += 4 * scale

    def png(self):
        raw = bytearray()
        for y in range(self.h):
            raw.append(0)
            for x in range(self.w):
                raw.extend(self.px[y * self.w + x])

        def chunk(kind, data):
            body = kind + data
            return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)

        return (b"\x89PNG\r\n\x1a\n"
                + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(bytes(raw), 9))
                + chunk(b"IEND", b""))


FONT = {
    "0": ["###", "#.#", "#.#", "#.#", "###"], "1": [".#.", "##.", ".#.", ".#.", "###"],
    "2": ["###", "..#", "###", "#..", "###"], "3": ["###", "..#", "###", "..#", "###"],
    "4": ["#.#", "#.#", "###", "..#", "..#"], "5": ["###", "#..", "###", "..#", "###"],
    "6": ["###", "#..", "###", "#.#", "###"], "7": ["###", "..#", "..#", ".#.", ".#."],
    "8": ["###", "#.#", "###", "#.#", "###"], "9": ["###", "#.#", "###", "..#", "###"],
    "A": [".#.", "#.#", "###", "#.#", "#.#"], "B": ["##.", "#.#", "##.", "#.#", "##."],
    "C": ["###", "#..", "#..", "#..", "###"], "D": ["##.", "#.#", "#.#", "#.#", "##."],
    "E": ["###", "#..", "##.", "#..", "###"], "F": ["###", "#..", "##.", "#..", "#.."],
    "G": ["###", "#..", "#.#", "#.#", "###"], "H": ["#.#", "#.#", "###", "#.#", "#.#"],
    "I": ["###", ".#.", ".#.", ".#.", "###"], "K": ["#.#", "#.#", "##.", "#.#", "#.#"],
    "L": ["#..", "#..", "#..", "#..", "###"], "M": ["#.#", "###", "###", "#.#", "#.#"],
    "N": ["##.", "#.#", "#.#", "#.#", "#.#"], "O": ["###", "#.#", "#.#", "#.#", "###"],
    "P": ["###", "#.#", "###", "#..", "#.."], "R": ["##.", "#.#", "##.", "#.#", "#.#"],
    "S": ["###", "#..", "###", "..#", "###"], "T": ["###", ".#.", ".#.", ".#.", ".#."],
    "U": ["#.#", "#.#", "#.#", "#.#", "###"], "V": ["#.#", "#.#", "#.#", "#.#", ".#."],
    "W": ["#.#", "#.#", "###", "###", "#.#"], "X": ["#.#", "#.#", ".#.", "#.#", "#.#"],
    "Y": ["#.#", "#.#", ".#.", ".#.", ".#."], "+": ["...", ".#.", "###", ".#.", "..."],
    "-": ["...", "...", "###", "...", "..."], "/": ["..#", "..#", ".#.", "#..", "#.."],
    "!": [".#.", ".#.", ".#.", "...", ".#."], " ": ["...", "...", "...", "...", "..."],
}


def shade(c, k):
    return tuple(max(0, min(255, int(v * k))) for v in c[:3])


def label(c, s, fg=(255, 255, 255)):
    """Writes s centred, as large as fits."""
    for scale in (4, 3, 2, 1):
        tw, th = 4 * scale * len(s) - scale, 5 * scale
        if tw <= c.w - 2 and th <= c.h - 2:
            c.text(s, (c.w - tw) // 2, (c.h - th) // 2, fg, scale)
            return


def panel(w, h, fill, edge, text=None):
    c = Canvas(w, h)
    c.box(0, 0, w, h, fill, edge)
    if text:
        label(c, text)
    return c


def glyph_strip(chars, gw, gh, color, bg=None):
    c = Canvas(gw * len(chars), gh)
    scale = max(1, min((gw - 1) // 3, gh // 5))
    for k, ch in enumerate(chars):
        if bg:
            c.box(k * gw, 0, gw, gh, bg, shade(bg, 0.5))
        c.text(ch, k * gw + (gw - 3 * scale) // 2, (gh - 5 * scale) // 2, color, scale)
    return c


def nine_slice(size, edge, fill=None):
    """A panel whose 3x3 cells are size/3 square: a frame with bright corners."""
    c = Canvas(size, size)
    if fill:
        c.fill(0, 0, size, size, fill)
    t = max(2, size // 12)
    c.frame(0, 0, size, size, edge, t)
    k = size // 3
    for x, y in ((0, 0), (size - k, 0), (0, size - k), (size - k, size - k)):
        c.frame(x, y, k, k, shade(edge, 1.4), 1)
    return c


# ------------------------------------------------------------- named images

# Background layers: (width, height, foreground); sizes follow BackgroundScroller.stageTable /
# variantTable: each layer fills the space from the layer drawn before it down to its bottom y.
BG = {1000: (120, 80, 0), 1001: (120, 54, 0), 1002: (120, 24, 0), 1003: (120, 183, 0), 1004: (120, 24, 0),
      1005: (120, 24, 1), 1006: (120, 82, 0), 1007: (120, 66, 0), 1008: (120, 169, 0), 1009: (120, 24, 0),
      1010: (60, 147, 0), 1011: (60, 24, 0), 1012: (120, 24, 1), 1013: (123, 40, 0), 1014: (123, 40, 0),
      1015: (123, 40, 0), 1016: (123, 40, 0), 1017: (60, 24, 1), 1018: (60, 24, 1), 1019: (120, 118, 0),
      1020: (60, 24, 0), 1021: (120, 202, 0), 1022: (60, 24, 0), 1023: (60, 24, 0), 1024: (60, 24, 0),
      1025: (120, 117, 0), 1026: (120, 27, 0), 1027: (120, 176, 0), 1028: (60, 48, 0), 1029: (120, 24, 0),
      1030: (120, 144, 0), 1031: (120, 24, 0), 1032: (120, 125, 0), 1033: (120, 168, 0), 1034: (120, 24, 0),
      1035: (120, 24, 0), 1036: (120, 24, 0), 1037: (60, 89, 0), 1038: (60, 24, 0), 1039: (60, 24, 0),
      1040: (120, 100, 0), 1041: (120, 24, 0), 1042: (120, 81, 0), 1043: (120, 203, 0), 1044: (120, 17, 0),
      1045: (60, 24, 0), 1046: (120, 52, 0), 1047: (120, 54, 0), 1048: (60, 24, 0), 1049: (120, 84, 0),
      1050: (60, 24, 0), 1051: (60, 140, 0), 1052: (120, 24, 0), 1053: (120, 159, 0)}
BG_STAGE = [(1000, 1006), (1006, 1019), (1019, 1024), (1025, 1030), (1030, 1040), (1040, 1046), (1046, 1054)]
STAGE_COLORS = [(70, 110, 160), (110, 90, 70), (60, 120, 80), (120, 110, 90), (90, 80, 120), (140, 90, 60),
                (60, 60, 90)]

HERO_COLORS = [(60, 110, 220), (60, 170, 90), (170, 80, 200)]


def bg_image(bid):
    w, h, front = BG[bid]
    stage = 0 if bid == 1024 else [s for s, (a, b) in enumerate(BG_STAGE) if a <= bid < b][0]
    k = 0.7 + 0.1 * (bid % 5)
    col = shade(STAGE_COLORS[stage], k)
    c = Canvas(w, h)
    if front:
        c.fill(0, h // 2, w, h - h // 2, col + (110,))
        c.frame(0, h // 2, w, h - h // 2, shade(col, 0.6) + (160,))
    else:
        c.fill(0, 0, w, h, col)
        c.fill(0, 0, w, 1, shade(col, 1.3))
        c.fill(0, 0, 1, h, shade(col, 0.8))
    return c


def named_images():
    img = {}
    for bid in BG:
        img["bg%d" % bid] = bg_image(bid)
    # loading frame, drawn at y 130 over the progress bar that BattleScene fills at (+27, +9) 123x7
    c = Canvas(180, 34)
    c.frame(0, 0, 180, 34, (200, 200, 255), 2)
    c.frame(26, 8, 125, 9, (200, 200, 255))
    c.text("LOADING", 63, 21, (200, 200, 255), 2)
    img["loading"] = c
    # maze map: 18 tiles of 24x24 (cells, walls, legend icons 15..17); map_2 is the 9-slice cursor
    c = Canvas(18 * 24, 24)
    for t in range(18):
        col = shade(((80, 80, 80), (60, 120, 60), (120, 100, 60), (60, 80, 140))[t % 4], 0.7 + 0.05 * (t // 4))
        c.box(t * 24, 0, 24, 24, col, shade(col, 1.6))
        c.text("%d" % t, t * 24 + (12 - 4 * len("%d" % t) // 2), 9, (255, 255, 255))
    img["map_1"] = c
    img["map_2"] = nine_slice(24, (255, 230, 60))
    # dialog panels (GameCanvas.panelFrame / nameBoxFrame, drawn by GraphicsUtil.drawScalablePanel)
    img["panel"] = nine_slice(48, (200, 170, 90), (40, 30, 20))
    img["namebox"] = nine_slice(24, (200, 170, 90), (70, 50, 30))
    # story portraits and boss-bar portraits
    for n in range(200, 215):
        img["tx%d" % n] = portrait(96, 112, n)
    for n in range(6, 26):
        img["tx%d" % n] = portrait(32, 32, n)
    # digit fonts (ten digits wide; Number09 has 13 glyphs: 0-9, L, V, +)
    img["Number01"] = glyph_strip("0123456789", 8, 10, (255, 255, 255))
    img["Number02"] = glyph_strip("0123456789", 7, 9, (255, 230, 120))
    img["Number05"] = glyph_strip("0123456789", 20, 24, (255, 200, 40))
    img["Number09"] = glyph_strip("0123456789LV+", 7, 10, (200, 255, 200))
    # HUD
    # HUD panel at the bottom: bar slots where BattleScene draws HP, energy and experience
    c = panel(240, 60, (40, 40, 50), (150, 150, 170))
    c.box(0, 9, 44, 46, (20, 20, 25), (150, 150, 170))
    c.fill(44, 19, 101, 11, (15, 15, 20))
    c.fill(44, 35, 101, 11, (15, 15, 20))
    c.fill(71, 50, 72, 4, (15, 15, 20))
    img["IU01"] = c
    img["IU02"] = panel(101, 11, (60, 10, 10), (230, 60, 60))
    img["IU03"] = panel(101, 11, (10, 20, 60), (60, 120, 230))
    img["IU04"] = panel(16, 9, (220, 40, 40), (255, 120, 120))
    img["IU05"] = panel(16, 9, (40, 90, 230), (120, 170, 255))
    for h in range(3):
        img["IU06_%d" % h] = portrait(42, 42, h, HERO_COLORS[h])
    img["IU07"] = panel(42, 42, (240, 150, 30), (255, 220, 120))
    img["IU08"] = panel(28, 28, (50, 50, 70), (180, 180, 220))
    img["IU09"] = panel(72, 4, (90, 220, 90), (90, 220, 90))
    img["IU10"] = glyph_strip("ABC", 13, 15, (255, 255, 255), (80, 80, 140))
    img["IU11"] = panel(40, 40, (30, 30, 30), (220, 200, 120))
    c = Canvas(4 * 48, 56)
    for k in range(4):
        c.ellipse(k * 48 + 4 + k, 6 - k, 40 - 2 * k, 50, (255, 140 + 20 * k, 40, 170))
    img["IU12"] = c
    img["IU13"] = panel(8, 13, (200, 40, 40), (255, 200, 200))
    for h in range(3):
        c = Canvas(6 * 16, 32)
        for k in range(6):
            col = shade(HERO_COLORS[h], 0.8 + 0.1 * k)
            c.box(k * 16, 0, 16, 16, col, (255, 255, 255))
            c.box(k * 16, 16, 16, 16, shade(col, 0.4), (120, 120, 120))
            c.text("%d" % (k + 1), k * 16 + 6, 5, (255, 255, 255))
            c.text("%d" % (k + 1), k * 16 + 6, 21, (160, 160, 160))
        img["IU14_%d" % h] = c
    img["IU30"] = panel(24, 16, (230, 60, 30), (255, 230, 120), "GO")
    img["IU31"] = panel(60, 22, (30, 30, 30), (230, 200, 60))
    img["IU32"] = glyph_strip("0123456789", 8, 12, (255, 230, 60))
    c = Canvas(48, 24)
    c.ellipse(0, 0, 24, 24, (120, 200, 255, 160))
    c.ellipse(26, 2, 20, 20, (200, 240, 255, 160))
    img["IU33"] = c
    c = Canvas(32, 10)
    c.ellipse(0, 0, 32, 10, (0, 0, 0, 110))
    img["yingzi"] = c
    c = Canvas(48, 48)
    c.frame(0, 0, 48, 48, (200, 0, 0, 170), 6)
    c.frame(6, 6, 36, 36, (200, 0, 0, 80), 4)
    img["blood"] = c
    c = Canvas(64, 16)
    for k in range(4):
        c.fill(k * 16 + 7, 2 + k, 2, 12 - 2 * k, (255, 255, 150))
        c.fill(k * 16 + 2 + k, 7, 12 - 2 * k, 2, (255, 255, 150))
    img["kj2_texiao_star"] = c
    words = {0: "WIN", 1: "FAIL", 2: "SKILL", 3: "POWER", 4: "CLEAR", 5: "WARNING", 12: None}
    for w, text in words.items():
        for h in range(3):
            if text is None:
                c = Canvas(240, 32)
                c.fill(0, 0, 240, 32, shade(HERO_COLORS[h], 0.5) + (200,))
                c.fill(0, 0, 240, 2, (255, 255, 255))
                c.fill(0, 30, 240, 2, (255, 255, 255))
            else:
                c = Canvas(120, 28)
                label(c, text, shade(HERO_COLORS[h], 1.6))
            img["worde_%d_%d" % (w, h)] = c
    return img


def portrait(w, h, n, col=None):
    col = col or shade(((170, 120, 90), (90, 120, 170), (150, 90, 150), (90, 150, 110))[n % 4], 1.0)
    c = Canvas(w, h)
    c.box(0, 0, w, h, shade(col, 0.5), (230, 230, 230))
    c.ellipse(w // 4, h // 8, w // 2, h // 2, col)
    c.fill(w // 6, h // 2 + h // 8, w - w // 3, h - h // 2 - h // 8 - 1, col)
    t = "%d" % n
    if 4 * len(t) + 1 <= w:
        c.text(t, 2, h - 7, (255, 255, 255))
    return c


# ---------------------------------------------------------------- animation packs

# GameData.packNames / packTypes (types per pack name; kj2_boss_05a serves types 20 and 21)
PACKS = {
    "kj2_hero_01": 0, "kj2_hero_03": 1, "kj2_hero_05": 2, "kj2_hero_02": 3, "kj2_hero_04": 4, "kj2_hero_06": 5,
    "kj2_guai_01": 6, "kj2_guai_02": 7, "kj2_guai_03": 8, "kj2_guai_04a": 9, "kj2_guai_05a": 10,
    "kj2_guai_06a": 11, "kj2_guai_07a": 12,
    "kj2_boss_amx_a": 16, "kj2_boss_qsf_a": 17, "kj2_boss_kfs_a": 18, "kj2_boss_04": 19, "kj2_boss_05a": 20,
    "kj2_item_0": 41, "kj2_item_1": 42, "kj2_item_2": 43, "kj2_item_3": 44, "kj2_item_4": 45,
    "kj2_item_5": 46, "kj2_item_9": 47, "kj2_item_8": 48, "kj2_item_6": 49, "kj2_item_7": 50,
    "kj2_guai_01_a": 70, "kj2_boss_04_a": 71, "kj2_boss_04_b": 72, "kj2_boss_kfs_b": 73, "kj2_boss_kfs_c": 74,
    "kj2_boss_amx_b": 75, "kj2_guai_04b": 76, "kj2_guai_06b": 77, "kj2_boss_qsf_b": 78, "kj2_boss_05b": 79,
    "kj2_boss_05c": 80,
    "kj2_hero_02_a": 90, "fb-san": 91, "jn-dls": 92, "fb-dfz": 93, "jn-fly": 94, "fb-lei": 95, "jn-dsb": 96,
    "jn-fsb": 97, "bulle-fsb": 98,
    "jl_gz": 120, "jl_ljt": 121, "jl_pz": 122, "jl_shj": 123, "jl_pfj": 124, "jl_wq": 125, "jl_dg": 126,
    "jl_g": 127, "jl_kl": 128, "jl_yt": 129, "jl_fyj": 131, "jl_kt": 132, "jl_sys": 133,
    "kj2_texiao_gongji": 160, "jl_lb": 161, "kj2_texiao_qian": 162, "kj2_texiao_zhuangtai": 163,
}

ANIMS = 40          # every pack has animations 0..39; odd ones face right, even ones (>0) face left
MIRROR, ROT90, ROT270 = 2, 5, 6   # Sprite.TRANS_* values used as layer flags
BODY, ATTACK, HEAVY = 50, 51, 52   # box types; 53..57 are the status-proc boxes


class Pack:
    def __init__(self):
        self.parts = []   # (image, x, y, w, h)
        self.cells = []   # (boxes [(type, dx, dy, w, h)], layers [(part, dx, dy, flags)])
        self.anims = []   # [(cell, ticks)]

    def part(self, x, y, w, h):
        self.parts.append((0, x, y, w, h))
        return len(self.parts) - 1

    def cell(self, layers, boxes=()):
        self.cells.append((list(boxes), list(layers)))
        return len(self.cells) - 1

    def encode(self, image):
        data = struct.pack(">b", 1) + struct.pack(">i", len(image)) + image
        data += struct.pack(">b", 1) + struct.pack(">h", 0 + 3)           # one image, entry 0
        data += struct.pack(">B", len(self.parts))
        for img, x, y, w, h in self.parts:
            data += struct.pack(">bBBBB", img, x, y, w, h)
        data += struct.pack(">h", len(self.cells))
        for n, (boxes, layers) in enumerate(self.cells):
            data += struct.pack(">bbb", n, 0, len(boxes))
            for b in boxes:
                data += struct.pack(">bbbBB", *b)
            data += struct.pack(">b", len(layers))
            for l in layers:
                data += struct.pack(">bbbb", *l)
        data += struct.pack(">b", len(self.anims))
        for n, frames in enumerate(self.anims):
            data += struct.pack(">hh", n, len(frames))
            for cell, ticks in frames:
                data += struct.pack(">hh", cell, ticks)
        return data


def facing(a):
    return 1 if a > 0 and a % 2 == 0 else 0


def body_art(w, h, col, hurt=False):
    """Body at (0,0), hurt body at (0,h), slash at (0,2h) 24x12: a front mark shows the facing (right)."""
    c = Canvas(max(w, 24), 2 * h + 12)
    for k, base in enumerate((col, (220, 60, 60))):
        y = k * h
        c.box(0, y, w, h, base, shade(base, 0.45))
        c.fill(1, y + 1, w - 2, max(2, h // 5), shade(base, 1.35))
        c.fill(w - max(3, w // 5), y + h // 8, max(2, w // 8), max(2, h // 10), (255, 255, 255))
    c.ellipse(0, 2 * h, 24, 12, (255, 255, 200, 200))
    c.ellipse(4, 2 * h + 3, 20, 6, (255, 255, 255, 230))
    return c


def character_pack(w, h, col, status=None):
    p = Pack()
    body, hurt, slash = p.part(0, 0, w, h), p.part(0, h, w, h), p.part(0, 2 * h, 24, 12)
    x0, y0 = -(w // 2), -h
    reach = max(44, w)
    cells = {}
    for f in (0, 1):
        fl = MIRROR if f else 0
        sx = w // 2 - 4 if not f else -(w // 2) - 20
        def atk(kind, extra=()):
            bx = 4 if not f else -4 - reach
            return [(BODY, x0, y0, w, h), (kind, bx, -16, reach, 24)] + list(extra)
        lay_body = (body, x0, y0, fl)
        cells["idle", f] = p.cell([lay_body], [(BODY, x0, y0, w, h)])
        cells["walk", f] = p.cell([(body, x0, y0 - 2, fl)], [(BODY, x0, y0, w, h)])
        cells["wind", f] = p.cell([(body, x0 + (2 if f else -2), y0, fl)], [(BODY, x0, y0, w, h)])
        cells["hit", f] = p.cell([(body, x0 + (-2 if f else 2), y0, fl), (slash, sx, -(h // 2) - 6, fl)],
                                 atk(ATTACK))
        cells["heavy", f] = p.cell([(body, x0 + (-2 if f else 2), y0, fl), (slash, sx, -(h // 2) - 6, fl),
                                    (slash, sx, -(h // 2) + 4, fl)], atk(HEAVY))
        skill_boxes = [(status, 4 if not f else -4 - reach, -16, reach, 24)] if status else []
        cells["skill", f] = p.cell([(body, x0, y0 - 4, fl), (slash, sx, -(h // 2) - 10, fl),
                                    (slash, sx, -(h // 2), fl), (slash, sx, -(h // 2) + 10, fl)],
                                   atk(HEAVY, skill_boxes))
        cells["hurt", f] = p.cell([(hurt, x0 + (-3 if f else 3), y0, fl)], [(BODY, x0, y0, w, h)])
        cells["down", f] = p.cell([(hurt, -(h // 2), -w, ROT270 if f else ROT90)], [(BODY, -(h // 2), -w, h, w)])

    def seq(a, f):
        c = lambda k: cells[k, f]
        if a == 0 or a in (1, 2) or 29 <= a <= 34 or a >= 37:
            return [(c("idle"), 4)]
        if a in (3, 4):
            return [(c("walk"), 3), (c("idle"), 3), (c("idle"), 1)]   # a looping anim restarts on its last frame
        if 5 <= a <= 16:                      # combo steps 5+f+2*(step-1); enemies attack with 5/6
            return [(c("wind"), 2), (c("hit"), 3), (c("idle"), 1)]
        if a in (17, 18):                     # hurt
            return [(c("hurt"), 6), (c("hurt"), 1)]
        if a in (19, 20):                     # down
            return [(c("down"), 8), (c("down"), 1)]
        if 21 <= a <= 26:                     # skills (states 7, 8, 9)
            return [(c("wind"), 3), (c("skill"), 4), (c("skill"), 4), (c("idle"), 1)]
        if a in (27, 28):                     # get-up attack (state 13)
            return [(c("wind"), 2), (c("heavy"), 4), (c("idle"), 1)]
        if a in (35, 36):                     # knocked down (state 11)
            return [(c("hurt"), 6), (c("down"), 1)]
        raise ValueError(a)

    p.anims = [seq(a, facing(a)) for a in range(ANIMS)]
    return p, body_art(w, h, col)


def projectile_pack(w, h, col, box, status=None):
    p = Pack()
    part = p.part(0, 0, w, h)
    glow = p.part(0, h, w, h)
    cells = {}
    for f in (0, 1):
        fl = MIRROR if f else 0
        boxes = [(box, -(w // 2) - 4, -16, w + 8, 24)] + ([(status, -(w // 2), -16, w, 24)] if status else [])
        cells[f, 0] = p.cell([(part, -(w // 2), -h - 16, fl)], boxes)
        cells[f, 1] = p.cell([(glow, -(w // 2), -h - 17, fl)], boxes)
    p.anims = [[(cells[facing(a), k % 2], 4) for k in range(8)] for a in range(ANIMS)]
    c = Canvas(w, 2 * h)
    c.ellipse(0, 0, w, h, col + (255,))
    c.fill(w - max(2, w // 4), h // 2 - 1, max(2, w // 4), 2, (255, 255, 255))
    c.ellipse(0, h, w, h, shade(col, 1.4) + (220,))
    return p, c


def item_pack(w, h, col):
    p = Pack()
    part = p.part(0, 0, w, h)
    c0 = p.cell([(part, -(w // 2), -h, 0)])
    c1 = p.cell([(part, -(w // 2), -h - 6, 0)])
    c2 = p.cell([(part, -(w // 2), -h - 12, 0)])
    anims = []
    for a in range(ANIMS):
        if a == 1:                           # dropped: bounce, then Sprite switches to 2
            anims.append([(c2, 2), (c1, 2), (c0, 2), (c1, 2), (c0, 1)])
        else:
            anims.append([(c0, 6), (c1, 2)])
    p.anims = anims
    c = Canvas(w, h)
    c.box(0, 0, w, h, col, shade(col, 0.5))
    c.fill(2, 2, w // 3, h // 3, (255, 255, 255))
    return p, c


def effect_pack(w, h, col, lift):
    p = Pack()
    big, small = p.part(0, 0, w, h), p.part(0, h, w // 2, h // 2)
    c0 = p.cell([(small, -(w // 4), -lift - h // 4, 0)])
    c1 = p.cell([(big, -(w // 2), -lift - h // 2, 0)])
    c2 = p.cell([(big, -(w // 2), -lift - h // 2, MIRROR)])
    p.anims = [[(c0, 2), (c1, 2), (c2, 2), (c0, 1)] for _ in range(ANIMS)]
    c = Canvas(w, h + h // 2)
    c.ellipse(0, 0, w, h, col + (200,))
    c.ellipse(w // 4, h // 4, w // 2, h // 2, (255, 255, 255, 230))
    c.ellipse(0, h, w // 2, h // 2, col + (230,))
    return p, c


def coin_pack():
    p, art = item_pack(12, 12, (250, 210, 40))
    c0, c1, c2 = 0, 1, 2
    p.anims[1] = [(c2, 2), (c1, 2), (c0, 2), (c1, 2), (c0, 1)]
    p.anims[2] = [(c0, 40), (c1, 1)]           # after anim 2 the coin is gone (Sprite.update)
    return p, art


def scenery_pack(w, h, col):
    p = Pack()
    part = p.part(0, 0, w, h)
    cell = p.cell([(part, -(w // 2), -h, 0)])
    p.anims = [[(cell, 4)] for _ in range(ANIMS)]
    c = Canvas(w, h)
    c.box(0, 0, w, h, col, shade(col, 0.5))
    for x in range(4, w - 4, 12):
        c.fill(x, 3, 2, h - 6, shade(col, 1.25))
    return p, c


# Scenery widths follow Sprite.getHitbox(50) (126: 100, 127: 128, 131: 88, 132: 39, 133: 200), which
# BackgroundScroller uses as the repeat width of sprite layers.
SCENERY = {120: (40, 48), 121: (36, 60), 122: (40, 40), 123: (48, 56), 124: (36, 48), 125: (40, 60),
           126: (100, 60), 127: (128, 80), 128: (40, 48), 129: (36, 40), 131: (88, 60), 132: (39, 50),
           133: (200, 40)}


def build_pack(t):
    if t <= 5:                                   # heroes 0-2, transformed 3-5; skills carry a status box
        return character_pack(28, 50, shade(HERO_COLORS[t % 3], 1.0 if t < 3 else 1.3), 53 + t % 5)
    if t <= 12:
        return character_pack(30, 46, shade((170, 80, 60), 0.8 + 0.06 * (t - 6)))
    if t <= 21:
        return character_pack(44, 64, shade((140, 50, 150), 0.8 + 0.08 * (t - 16)))
    if 41 <= t <= 50:
        return item_pack(16, 16, shade((230, 190, 40), 0.6 + 0.06 * (t - 41)))
    if 70 <= t <= 80:
        return projectile_pack(18, 10, (240, 120, 30), ATTACK)
    if t == 90:
        return projectile_pack(40, 20, (120, 220, 255), HEAVY)
    if 91 <= t <= 98:
        return projectile_pack(40, 30, shade((80, 200, 230), 0.8 + 0.05 * (t - 91)), HEAVY, 53 + (t - 91) % 5)
    if t in SCENERY:
        w, h = SCENERY[t]
        return scenery_pack(w, h, shade((130, 100, 70), 0.8 + 0.04 * (t - 120)))
    if t == 160:
        return effect_pack(32, 32, (255, 240, 120), 30)
    if t == 161:
        return effect_pack(40, 40, (120, 255, 120), 20)
    if t == 162:
        return coin_pack()
    if t == 163:
        return effect_pack(24, 24, (200, 120, 255), 40)
    raise ValueError(t)


# ---------------------------------------------------------------- music


def silent_wav(seconds=0.25, rate=8000):
    frames = int(seconds * rate)
    data = b"\x00\x00" * frames
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate * 2, 2, 16)
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVE"
            + b"fmt " + struct.pack("<I", len(fmt)) + fmt
            + b"data" + struct.pack("<I", len(data)) + data)


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else OUT
    os.makedirs(out, exist_ok=True)
    files = {}
    for name, c in named_images().items():
        files[name + ".png"] = c.png()
    for name, t in PACKS.items():
        pack, art = build_pack(t)
        png = art.png()
        data = pack.encode(png)
        files[name + ".pak"] = data
    for n in range(1, 8):
        files["%d.wav" % n] = silent_wav()
    for name, data in sorted(files.items()):
        with open(os.path.join(out, name), "wb") as f:
            f.write(data)
    print("%d files, %d bytes in %s" % (len(files), sum(len(d) for d in files.values()), out))


if __name__ == "__main__":
    main()
