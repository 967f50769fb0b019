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
# step or timed sequence, 49 the end of loading the resources; 11 is the pagers' next-page key (initScreens)
SELECT, BACK, EXIT, YES, NO, OK = 8, 9, 10, 37, 12, 13
PLAY, OPTIONS, HELP, ABOUT, VOLUME, RESET, SOUND_ON, SOUND_OFF = 14, 15, 16, 17, 18, 25, 34, 35
TIMEOUT, DONE, LOADED = 41, 43, 49
TUTORIAL_LOST = 45
# results
HANDLED, STORED, QUIT, RETURN = -3, -2, -1, -4
# commands
CYCLE_OPTION, RESET_STATS, TOGGLE_SOUND, ENTER_RUN, PLAY_MENU_MUSIC, LOAD_PROPERTIES = 1, 3, 27, 12, 13, 45
OPEN_ITEM, CLOSE_ITEM, NEXT_PAGE, PREVIOUS_PAGE, APPLY_PAGE = 4, 5, 6, 7, 8
RESET_PAGE, MOVE_PAGE = 36, 37
LOAD_MENU, RELOAD_MENU, LOAD_BOOT = 46, 47, 49  # loadMenuAssets, reloadMenuAssets, loadBootAssets
LOAD_PROGRESS, START_GAME, STOP_GAME, CONFIRM, CANCEL, LOAD_LEVEL, RUN_TICK = 21, 14, 18, 32, 34, 48, 54
INCREASE, DECREASE, RESET_TURNS, TICK_FRAME = 40, 41, 31, 35
REQUEST_PAUSE, SHUTDOWN, BUILD_REPORT = 55, 20, 56
ENABLE_SOUND, DISABLE_SOUND = 28, 29
HAS_CHEAT, CHECK_TEXTS = 19, 36
PAUSE = 84
START, SKIP = 29, 32
SOFT_LEFT, SOFT_RIGHT, HIDDEN, FIRE_SLOT, ENTRY = 0, 1, 2, 5, 6
# conditions
NOT = 127
IS_GORE_HIGH, IS_SOUND_ON, IS_VOLUME_ON, IS_SOUND_ONLY, IS_MUSIC_ONLY = 3, 7, 8, 9, 10
HAS_RESULT, IS_UNLOCKED = 4, 15
IS_EARLY_LEVEL, CAN_PLAY_DEMO = 12, 18
SET_MODE_ONE, SET_MODE_TWO, APPLY_SELECTION = 30, 33, 42
SECOND_CAMPAIGN = 94
START_LEVEL, CHOOSE_BLOOD, ASK_SOUND = 61, 62, 63  # JUMPS[1], JUMPS[2], JUMPS[3]

def action(key, result=0, command=0, condition=0, slot=ENTRY):
    return (key, condition | command << 8 | result << 16, slot)

def pager(slot, name_id=0):
    return 1 | slot << 8 | name_id << 16

SCREENS = {
    # boot: a load step with nothing yet to load, then the splash
    0: dict(frame=LOAD_BOOT, enter=LOAD_PROPERTIES, actions=[action(DONE, 18, slot=HIDDEN)]),
    # splash while the worker loads the resources
    18: dict(task=1, actions=[action(LOADED, 2, slot=HIDDEN)]),
    # loading the menu's texts, images and progress
    2: dict(frame=LOAD_MENU, actions=[action(DONE, ASK_SOUND, slot=HIDDEN)]),
    # the sound question, where the build has sound
    22: dict(pager=pager(3, 5), actions=[
        action(YES, 39, ENABLE_SOUND, slot=SOFT_LEFT), action(NO, 39, DISABLE_SOUND, slot=SOFT_RIGHT)]),
    # the intro: the waves rise, three captions slide in, the picture is revealed; skip goes to the menu
    39: dict(render=1, timeout=1500, actions=[action(TIMEOUT, 40, slot=HIDDEN), action(SKIP, 3, slot=SOFT_LEFT)]),
    40: dict(render=1, enter=RESET_TURNS, frame=TICK_FRAME, actions=[action(DONE, 41, slot=HIDDEN), action(SKIP, 3, slot=SOFT_LEFT)]),
    41: dict(render=1, timeout=1500, actions=[action(TIMEOUT, 3, slot=HIDDEN), action(SKIP, 3, slot=SOFT_LEFT)]),
    # main menu
    3: dict(enter=PLAY_MENU_MUSIC, actions=[
        action(PLAY, 16), action(OPTIONS, 1), action(HELP, 45), action(ABOUT, 49), action(EXIT, 28),
        action(SELECT, STORED, slot=FIRE_SLOT)]),
    # the game modes
    16: dict(actions=[
        action(21, 17, 26), action(22, 17, SET_MODE_ONE), action(23, 30, 15), action(24, 30, APPLY_SELECTION),
        action(SECOND_CAMPAIGN, 17, SET_MODE_TWO),
        action(SELECT, STORED, slot=FIRE_SLOT), action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # a mode's description
    17: dict(pager=pager(3), actions=[
        action(START, CHOOSE_BLOOD, condition=IS_UNLOCKED, slot=SOFT_LEFT), action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # the blood level, chosen with left and right before a level where the build allows all of them
    34: dict(pager=pager(3), actions=[
        action(3, HANDLED, DECREASE, slot=HIDDEN), action(4, HANDLED, INCREASE, slot=HIDDEN),
        action(START, START_LEVEL, slot=SOFT_LEFT), action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # the skirmish's level select: the unlocked levels can be chosen
    30: dict(pager=pager(3, 35), actions=[
        action(SELECT, 17, condition=IS_UNLOCKED, slot=SOFT_LEFT), action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # loading a level, then the level, then its result: won (score and time) or lost
    23: dict(frame=LOAD_LEVEL, actions=[action(DONE, 13, START_GAME, slot=HIDDEN)]),
    13: dict(frame=RUN_TICK, render=1, actions=[action(DONE, 60, slot=HIDDEN), action(TUTORIAL_LOST, 60, slot=HIDDEN),
        action(PAUSE, HANDLED, REQUEST_PAUSE, slot=SOFT_LEFT)]),
    24: dict(pager=pager(3), actions=[action(OK, 31, STOP_GAME, slot=SOFT_LEFT),
        action(19, START_LEVEL, condition=IS_EARLY_LEVEL, slot=SOFT_RIGHT)]),
    25: dict(pager=pager(3), actions=[action(OK, 31, STOP_GAME, slot=SOFT_LEFT), action(28, START_LEVEL, slot=SOFT_RIGHT)]),
    # back to the menu after a level: its texts, images and music loaded again
    31: dict(frame=RELOAD_MENU, actions=[action(DONE, 3, slot=HIDDEN)]),
    # options: the sound on or off where the volume can't be set, else the volume; resetting the records
    1: dict(actions=[
        action(SOUND_ON, HANDLED, TOGGLE_SOUND, IS_SOUND_ONLY), action(SOUND_OFF, HANDLED, TOGGLE_SOUND, IS_MUSIC_ONLY),
        action(VOLUME, HANDLED, condition=IS_VOLUME_ON), action(RESET, 26), action(CHECK_TEXTS, HANDLED, BUILD_REPORT, HAS_CHEAT),
        action(3, HANDLED, CYCLE_OPTION, slot=HIDDEN), action(4, HANDLED, CYCLE_OPTION, slot=HIDDEN),
        action(SELECT, STORED, slot=FIRE_SLOT), action(BACK, RETURN, slot=SOFT_RIGHT)]),
    26: dict(pager=pager(3, 4), actions=[
        action(YES, RETURN, RESET_STATS, slot=SOFT_LEFT), action(NO, RETURN, slot=SOFT_RIGHT)]),
    # help topics and a help page, scrolled with up and down
    45: dict(actions=[action(SELECT, 48, slot=FIRE_SLOT), action(BACK, RETURN, slot=SOFT_RIGHT)]),
    48: dict(pager=pager(0), actions=[
        action(3, HANDLED, PREVIOUS_PAGE, slot=HIDDEN), action(4, HANDLED, NEXT_PAGE, slot=HIDDEN),
        action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # about, five pages turned with left and right, scrolled with up and down
    49: dict(pager=pager(0), enter=RESET_PAGE, actions=[
        action(3, HANDLED, MOVE_PAGE, slot=HIDDEN), action(4, HANDLED, MOVE_PAGE, slot=HIDDEN),
        action(BACK, RETURN, slot=SOFT_RIGHT)]),
    # quit prompt
    28: dict(pager=pager(3), actions=[action(YES, QUIT, SHUTDOWN, slot=SOFT_LEFT), action(NO, RETURN, slot=SOFT_RIGHT)]),
}

JUMPS = [  # lists of (condition, command, result)
    [(HAS_RESULT, CONFIRM, 24), (0, CANCEL, 25)],  # 60: a level's end
    [(NOT + CAN_PLAY_DEMO, 0, HANDLED), (NOT + IS_UNLOCKED, 0, HANDLED), (0, LOAD_PROGRESS, 23)],  # 61: start a level
    [(NOT + CAN_PLAY_DEMO, 0, HANDLED), (NOT + IS_UNLOCKED, 0, HANDLED), (IS_GORE_HIGH, 0, 34), (0, LOAD_PROGRESS, 23)],  # 62
    [(IS_SOUND_ON, 0, 22), (0, 0, 39)],  # 63: after loading
]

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
              table([4], [(t[1],) for t in TRACKS])]  # audio tracks
    return b"db\x01" + bytes([len(tables)]) + b"".join(tables)

# --- texts --------------------------------------------------------------------------------
def text_file(strings):
    out = bytearray(b"tx\x01") + struct.pack(">H", len(strings))
    for i in sorted(strings):
        data = strings[i].encode("utf-8")
        utf = struct.pack(">H", len(data)) + data
        out += struct.pack(">HH", i, len(utf)) + utf
    return out

# --- the text check: (id, width, font, wrapped) for each text a screen draws in a fixed width ---
# widths at 128x160 from Layout; fonts: 1 medium bold, 3 medium
SOFT_KEY = (61, 3, False)    # box21 (122), a soft key label on each half
MENU_ROW = (122, 1, False)   # box19, the selected row is bold
TITLE = (112, 1, False)      # box5
NOTICE = (120, 1, False)     # box7
CAPTION = (128, 1, False)    # box1, the caption over a level
PAGE = (114, 3, True)        # box11, the pagers

CHECKED = [
    (SOFT_KEY, [8, 9, 12, 13, 19, 28, 29, 37, 84]),
    (MENU_ROW, [10, 14, 15, 16, 17, 18, 21, 22, 23, 24, 25, 34, 35, 36, 39, 40, 41, 94]),
    (TITLE, [39, 40, 41, 70, 71, 72, 73, 74, 78, 80, 83, 85, 88, 93, 111, 112, 113, 114, 115, 116,
             117, 118, 119, 120, 121, 122, 129]),
    (NOTICE, [124]),
    (CAPTION, [131, 132, 133, 134, 135, 136, 137, 138, 139]),
    (PAGE, [42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 81, 86, 99, 100, 101, 102, 103, 104, 105, 106, 107,
            108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 125, 126,
            127, 128, 129]),
]

def check():
    out = bytearray()
    for (width, font, wrapped), ids in CHECKED:
        for i in ids:
            out += struct.pack(">hHB?", i, width, font, wrapped)
    return out + struct.pack(">h", -1)

# --- art: blank placeholders --------------------------------------------------------------
def png(width, height):
    raw = b"".join(b"\0" + b"\0\0\0\0" * width for _ in range(height))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

SPRITES, FRAMES, IMAGES = 30, 32, 1
SPRITE_SIZE = 8
WIDGETS = {29: (16, 11)}  # drawn by drawWidget: the volume bars

def outfits():
    # a sprite: header (anchor, 3 spare, width, height, flags: 1 drawn by the code), then its frames' bodies
    out = bytearray(b"of\x01") + struct.pack(">H", SPRITES)
    for sprite in range(SPRITES):
        width, height = WIDGETS.get(sprite, (SPRITE_SIZE, SPRITE_SIZE))
        header = bytes([0, 0, 0, 0, width, height, sprite in WIDGETS])
        out += struct.pack(">HH", sprite, len(header)) + header + struct.pack(">H", FRAMES) + b"\0\0" * FRAMES
    out += struct.pack(">H", 1) + struct.pack(">H", 1) + bytes([0, 0, 0])  # one body: image 0 at 0,0
    image = png(SPRITE_SIZE, SPRITE_SIZE)
    out += struct.pack(">H", IMAGES) + bytes(3) + struct.pack(">H", len(image))
    return out, image

# --- levels: 4 x 24 terrain cells (tile << 4 | height), then the level's script ----------------
WAIT, PLACE, START_CONTROL, FORK, WAIT_ENEMIES, WAIT_TEAM, SCORE, FINISH, END = 65, 64, 72, 2, 66, 82, 115, 83, 5
FINISH_MISSION = 84
LEVELS = 24

def level_script(player, enemies):
    lose = [WAIT_TEAM, 0, 0, FINISH, END]
    main = [WAIT, 0, 1, PLACE, 0, 0, 0, player, player, 50, 75]
    for slot, (count, x, y, kind) in enumerate(enemies, 1):
        main += [PLACE, 2, slot, kind, count, count, x, y]
    main += [START_CONTROL]
    fork = len(main)
    main += [FORK, 0, 100, WAIT_ENEMIES, 0, SCORE, FINISH_MISSION, END]
    main[fork + 1] = len(main) - fork
    return bytes(b & 255 for b in main + lose)

def levels():
    out = bytearray()
    for level in range(LEVELS):
        terrain = bytes((column + row) % 2 << 4 | 1 + (row * 7 + column * 3) % 3 for row in range(24) for column in range(4))
        enemies = [(1, 50, 30, 1)] if level == 5 else [(1 + level % 3, 30 + 40 * i, 25, i) for i in range(2)]
        data = terrain + level_script(11, enemies)
        out += struct.pack(">H", len(data)) + data
    return out + struct.pack(">H", 0)

# --- audio: seven short MIDI tracks -------------------------------------------------------
# (looped, load mask, notes): 0 a jingle, 1 the menu music, 2-6 the battle music by phase
# (resumeMusic plays the phase's track), 5 a jingle; masks: 32 the menu, 448 a level, 4 both
TRACKS = [(False, 4, [72, 76, 79]), (True, 32, [60, 64, 67, 72, 67, 64]),
          (True, 448, [57, 60, 64, 60]), (True, 448, [55, 59, 62, 59]), (True, 448, [53, 57, 60, 57]),
          (False, 448, [79, 76, 72]), (True, 448, [52, 55, 59, 55])]

def midi(notes):
    events = b"\0\xc0\x00"
    for note in notes:
        events += bytes([0, 0x90, note, 100, 48, 0x80, note, 0])
    events += b"\0\xff\x2f\0"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(events)) + events)

def audio():
    # per track: available, looped, flags (1: keep playing when asked again), parent (-1: own data)
    out = bytearray(b"au\x01") + bytes([len(TRACKS)])
    for looped, _, notes in TRACKS:
        data = midi(notes)
        out += bytes([1, looped, looped, 0xff]) + struct.pack(">H", len(data)) + data
    return out

def main():
    os.makedirs(OUT, exist_ok=True)
    def write(name, data):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)
    write("db", db())
    write("audio", audio())
    write("levels", levels())
    write("$check", check())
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
