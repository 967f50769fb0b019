#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: the screen machine /db, the texts
/en /de /es /fr /it, the sprite table /outfits with its /images, and the splash screens.
Run from the repository root: python3 tools/make_resources.py"""
import os, struct, sys, zlib

sys.path.insert(0, os.path.dirname(__file__))
import texts

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources")

# --- the screen machine -------------------------------------------------------------------
# action ids are text ids; 1-4 are the arrow keys, 41 a screen's timeout, 43 a finished load
# step or timed sequence, 49 the end of loading the resources
SELECT, BACK, EXIT, YES, NO, OK = 8, 9, 10, 11, 12, 13
PLAY, OPTIONS, HELP, ABOUT, VOLUME, SOUND = 14, 15, 16, 17, 18, 31
TIMEOUT, DONE, LOADED = 41, 43, 49
# results
HANDLED, STORED, QUIT, RETURN = -3, -2, -1, -4
# commands
CYCLE_OPTION, TOGGLE_SOUND, ENTER_RUN, PLAY_MENU_MUSIC = 1, 27, 12, 13
OPEN_ITEM, CLOSE_ITEM, NEXT_PAGE, PREVIOUS_PAGE, APPLY_PAGE = 4, 5, 6, 7, 8
RESET_PAGE, MOVE_PAGE = 36, 37
LOAD_MENU, LOAD_BOOT = 46, 49  # pressA, pressD
SOFT_LEFT, SOFT_RIGHT, HIDDEN, FIRE_SLOT, ENTRY = 0, 1, 2, 5, 6
# conditions
NOT = 127
IS_SOUND_ON = 7

def action(key, result=0, command=0, condition=0, slot=ENTRY):
    return (key, condition | command << 8 | result << 16, slot)

def pager(slot, name_id=0):
    return 1 | slot << 8 | name_id << 16

SCREENS = {
    # boot: a load step with nothing yet to load, then the splash
    0: dict(frame=LOAD_BOOT, actions=[action(DONE, 18, slot=HIDDEN)]),
    # splash while the worker loads the resources
    18: dict(task=1, actions=[action(LOADED, 2, slot=HIDDEN)]),
    # loading the menu's texts, images and progress
    2: dict(frame=LOAD_MENU, actions=[action(DONE, 3, slot=HIDDEN)]),
    # main menu
    3: dict(enter=PLAY_MENU_MUSIC, actions=[
        action(PLAY, 16), action(OPTIONS, 9), action(HELP, 45), action(ABOUT, 49), action(EXIT, 28),
        action(SELECT, STORED, slot=FIRE_SLOT)]),
    # the game modes
    16: dict(actions=[
        action(21, 17, 26), action(22, 17, 30), action(23, 17, 15), action(24, 17, 33),
        action(SELECT, STORED, slot=FIRE_SLOT), action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # a mode's description
    17: dict(pager=pager(3), actions=[action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # sound options: on or off, and the volume
    9: dict(actions=[
        action(3, HANDLED, TOGGLE_SOUND, slot=HIDDEN), action(4, HANDLED, TOGGLE_SOUND, slot=HIDDEN),
        action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # help topics and a help page
    45: dict(actions=[action(SELECT, 48, slot=FIRE_SLOT), action(BACK, RETURN, slot=SOFT_RIGHT)]),
    48: dict(pager=pager(3), actions=[action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # about, five pages turned with left and right
    49: dict(pager=pager(3), enter=RESET_PAGE, actions=[
        action(3, HANDLED, MOVE_PAGE, slot=HIDDEN), action(4, HANDLED, MOVE_PAGE, slot=HIDDEN),
        action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # quit prompt
    28: dict(pager=pager(3), actions=[action(YES, QUIT, slot=SOFT_LEFT), action(NO, RETURN, slot=SOFT_RIGHT)]),
}

JUMPS = []  # lists of (condition, command, result)

def table(widths, rows):
    out = bytearray([len(widths)]) + bytes(widths) + struct.pack(">H", len(rows))
    for row in rows:
        for width, value in zip(widths, row):
            out += (value & (1 << 8 * width) - 1).to_bytes(width, "big")
    return out

def db():
    screens, actions = [], []
    for screen in range(60):
        s = SCREENS.get(screen, {})
        first = len(actions)
        actions += s.get("actions", [])
        screens.append((s.get("frame", 0) | s.get("enter", 0) << 24,
                        s.get("render", 0) | s.get("task", 255) << 8,
                        s.get("pager", 0), s.get("timeout", 0), first, len(actions) - first))
    starts, entries = [], []
    for jump in JUMPS:
        starts.append((len(entries),))
        entries += [(c | m << 8 | r << 16,) for c, m, r in jump]
    tables = [table([4, 4, 4, 4, 2, 2], screens), table([2, 4, 1], actions),
              table([2], starts), table([4], entries), table([1], []),
              table([4], [(-1,)] * 201),      # texts: needed on every screen
              table([4], [(-1,)] * IMAGES),   # images
              table([4], [(-1,)] * 7)]        # audio tracks
    return b"db\x01" + bytes([len(tables)]) + b"".join(tables)

# --- texts --------------------------------------------------------------------------------
def text_file(strings):
    out = bytearray(b"tx\x01") + struct.pack(">H", len(strings))
    for i in sorted(strings):
        data = strings[i].encode("utf-8")
        utf = struct.pack(">H", len(data)) + data
        out += struct.pack(">HH", i, len(utf)) + utf
    return out

# --- art: blank placeholders --------------------------------------------------------------
def png(width, height):
    raw = b"".join(b"\0" + b"\0\0\0\0" * width for _ in range(height))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

SPRITES, FRAMES, IMAGES = 30, 32, 1
SPRITE_SIZE = 8

def outfits():
    # a sprite: header (anchor, 3 spare, width, height, flags), then its frames' bodies
    out = bytearray(b"of\x01") + struct.pack(">H", SPRITES)
    for sprite in range(SPRITES):
        header = bytes([0, 0, 0, 0, SPRITE_SIZE, SPRITE_SIZE, 0])
        out += struct.pack(">HH", sprite, len(header)) + header + struct.pack(">H", FRAMES) + b"\0\0" * FRAMES
    out += struct.pack(">H", 1) + struct.pack(">H", 1) + bytes([0, 0, 0])  # one body: image 0 at 0,0
    image = png(SPRITE_SIZE, SPRITE_SIZE)
    out += struct.pack(">H", IMAGES) + bytes(3) + struct.pack(">H", len(image))
    return out, image

def main():
    os.makedirs(OUT, exist_ok=True)
    def write(name, data):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)
    write("db", db())
    for language in texts.LANGUAGES:
        strings = texts.EN if language == "en" else texts.TRANSLATIONS[language]
        write(language, text_file(strings))
    table_, image = outfits()
    write("outfits", table_)
    write("images", image)
    write("splash.png", png(128, 160))
    write("splash.png2", png(128, 160))

if __name__ == "__main__":
    main()
