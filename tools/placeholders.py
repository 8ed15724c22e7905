#!/usr/bin/env python3
"""Builds the game's placeholder assets under assets/ (pure Python 3; sox for the .ogg files).

    python3 tools/placeholders.py [ROOT]        (ROOT = project root, default: this file's parent)

Inputs (each optional except regions.txt; missing data files are skipped):
  tools/regions.txt                 region names the Java code uses as literals (with @kind lines)
  assets/menus/**/*.tmx             every "animation" and "icon" property, and the object names of
                                    the "images" layer (MenuLoader loads those as animations too)
  assets/maps/**/*.tmx              object names of the "Images" layer; "background", "background2"
                                    and "music" of the "Properties" layer
  assets/fs_apidx_dll, fp_apidx_dll, fw_apidx_dll
                                    Base64 of JSON (loaders/Factory): every anm* field of ships,
                                    shields, projectiles and weapons; the snd*/sound* fields played
Outputs:
  assets/packed/{menus,backgrounds,all}/<name>.atlas + .png pages (TextureAtlas text format):
      one region per name (index -1), one solid shape, colour by kind (KINDS, NAMES, STATES)
  assets/fonts/bprospero{32,40,56,68,84}.fnt/.png   copies of lsans-15 from the gdx 1.12.1 jar
  assets/sounds/<name>.wav          silent, 16 bit mono, 50 ms (SOUNDS + the data's sound fields)
  assets/music/<name>.ogg           silent Vorbis, 1 s, made once by:
                                    sox -n -r 11025 -c 1 -C -1 assets/music/NAME.ogg trim 0 1
  assets/shaders/v_hit.glsl, f_hit.glsl   pass-through SpriteBatch shader
Existing .wav/.ogg files are kept (Vorbis output differs run to run); all else is rewritten.
"""
import base64
import glob
import json
import os
import re
import shutil
import struct
import subprocess
import sys
import wave
import xml.etree.ElementTree as ET
import zipfile
import zlib

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), '..'))
ASSETS = os.path.join(ROOT, 'assets')
REGIONS_TXT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'regions.txt')
GDX_JAR = os.path.expanduser('~/.m2/repository/com/badlogicgames/gdx/gdx/1.12.1/gdx-1.12.1.jar')

M, B, A = 'menus', 'backgrounds', 'all'
ATLASES = (M, B, A)
SHIP = 'ship'   # size placeholder: the player ship's size (the "enforcer" definition, else 16x16)

# Sizes are atlas pixels. The world (ships, shots, items) is 213x133 units, 1 unit per pixel;
# backgrounds are drawn unscaled from (0,0) and scroll by their height; menu/HUD regions are drawn
# x imageScale (default 4) in the 1280x800 menu space; shots are drawn from body - 20, so their
# shape sits centred in a 40x40 original (orig/offsets); engines, shields and buffs are drawn from
# the ship's lower left corner, so their original is the ship's size.
# kind:            atlas shape      size        colour    alpha vary  original
KINDS = {
    'pixel':          (A, 'rect',    (1, 1),     '000000', 1.0, 0, None),
    'background':     (B, 'rect',    (216, 136), '14213a', 1.0, 1, None),
    'planet':         (B, 'circle',  (32, 32),   '4a7ab0', 1.0, 1, None),
    'decor':          (B, 'circle',  (32, 32),   '7a6aa0', 1.0, 1, None),
    'player':         (A, 'rect',    SHIP,       '30b0ff', 1.0, 0, None),
    'ally':           (A, 'rect',    (16, 16),   '40d060', 1.0, 1, None),
    'enemy':          (A, 'rect',    (16, 16),   'e03030', 1.0, 1, None),
    'boss':           (A, 'rect',    (48, 40),   'b030e0', 1.0, 1, None),
    'engine':         (A, 'rect',    (4, 6),     'ff8c00', 1.0, 0, (SHIP, 'bottom')),
    'shield_on':      (A, 'circle',  SHIP,       '4080ff', 0.35, 0, None),
    'shield_hit':     (A, 'circle',  (20, 20),   '80c0ff', 0.5, 0, None),
    'buff':           (A, 'circle',  SHIP,       'ffffff', 0.35, 0, None),
    'explosion':      (A, 'circle',  (20, 20),   'ff9020', 0.9, 0, None),
    'smoke':          (A, 'circle',  (8, 8),     '909090', 0.6, 0, None),
    'spark':          (A, 'circle',  (6, 6),     'ffe0a0', 1.0, 0, None),
    'effect':         (A, 'circle',  (12, 12),   'ffc060', 0.8, 0, None),
    'shot_player':    (A, 'circle',  (4, 4),     'fff040', 1.0, 0, ((40, 40), 'center')),
    'shot_enemy':     (A, 'circle',  (4, 4),     'ff40a0', 1.0, 0, ((40, 40), 'center')),
    'asteroid':       (A, 'circle',  (10, 10),   '8b6a40', 1.0, 0, ((40, 40), 'center')),
    'asteroid_death': (A, 'circle',  (10, 10),   'c89a60', 0.8, 0, ((40, 40), 'center')),
    'credit':         (A, 'diamond', (8, 8),     'ffd700', 1.0, 0, None),
    'drop':           (A, 'diamond', (8, 8),     'ffffff', 1.0, 0, None),
    'bomb':           (A, 'circle',  (96, 96),   'fff0b0', 0.45, 0, None),
    'hud':            (M, 'rect',    (12, 12),   '207878', 1.0, 1, None),
    'hud_icon':       (M, 'rect',    (8, 8),     '207878', 1.0, 0, None),
    'toggle':         (M, 'rect',    (12, 12),   '3a4a6a', 1.0, 0, None),
    'help_button':    (M, 'rect',    (16, 16),   '3a4a6a', 1.0, 0, None),
    'icon':           (M, 'rect',    (8, 8),     '3a4a6a', 1.0, 0, None),
    'story':          (M, 'rect',    (80, 50),   '2a1a40', 1.0, 1, None),
    'episode_button': (M, 'rect',    (64, 32),   '3a4a6a', 1.0, 0, None),
    'stage_button':   (M, 'rect',    (16, 16),   '3a4a6a', 1.0, 0, None),
    'padlock':        (M, 'rect',    (8, 10),    'b06020', 1.0, 0, None),
    'starmap':        (M, 'rect',    (64, 40),   '1a2a55', 1.0, 1, None),
    'button':         (M, 'rect',    (48, 12),   '3a4a6a', 1.0, 1, None),
    'weapon_icon':    (M, 'rect',    (12, 12),   '5a6a8a', 1.0, 1, None),
    'upgrade_icon':   (M, 'rect',    (12, 12),   '6a5a3a', 1.0, 1, None),
    'image':          (M, 'rect',    (64, 40),   '1a2040', 1.0, 1, None),
}

# Per-name changes: size, colour (rgb) and alpha.
NAMES = {
    '1blackpixel': {}, '1whitepixel': {'rgb': 'ffffff'}, '1transparentpixel': {'alpha': 0.0},
    'hiperspace': {'rgb': '020208'},
    'engine_turbo': {'size': (6, 10), 'rgb': 'fff0a0'},
    'buff_freeze': {'rgb': '80e0ff'}, 'buff_lighting': {'rgb': 'ffff40'},
    'buff_attack': {'rgb': 'ff3030'}, 'buff_immune': {'rgb': 'ffd040'},
    'credit1': {'size': (6, 6), 'rgb': 'c0a000'}, 'credit3': {'size': (8, 8), 'rgb': 'e0c000'},
    'credit5': {'size': (8, 8)}, 'credit10': {'size': (10, 10), 'rgb': 'ffe860'},
    'dropattack': {'rgb': 'ff3030'}, 'dropfreeze': {'rgb': '80e0ff'}, 'dropimmune': {'rgb': 'ffff80'},
    'dropshield': {'rgb': '3060ff'}, 'dropenergy': {'rgb': '30ff60'}, 'dropbomb': {'rgb': 'ff8020'},
    'asteroid5b': {'size': (10, 10)}, 'asteroid5bdeath': {'size': (10, 10)},
    'hud_rocket': {'rgb': 'c06010'}, 'hud_missile': {'rgb': 'b02828'}, 'hud_plasma': {'rgb': '7030c0'},
    'menu_login': {'rgb': '2e8b3a'}, 'menu_logout': {'rgb': '8a3030'},
    'tab_menu_selected': {'size': (45, 30)},   # x imageScale 2: the 90x60 daily-reward day marker
}
for _i in range(4):
    NAMES['player_0%d' % _i] = {'rgb': ('2090e0', '30b0ff', '50c8ff', '80e0ff')[_i]}
    NAMES['shield_0%d' % _i] = {'size': (18 + 2 * _i,) * 2}
    NAMES['shield_on_0%d' % _i] = {'rgb': ('3060c0', '4080e0', '50a0ff', '70c0ff')[_i]}
    NAMES['p_bomb%d' % _i] = {'size': (64 + 16 * _i,) * 2}
for _i in range(1, 7):
    NAMES['engine_0%d' % _i] = {'rgb': ('c06000', 'e07000', 'ff8c00', 'ffa020', 'ffb840', 'ffd060')[_i - 1]}
for _i in range(1, 6):
    for _j, _c in enumerate('abc'):
        NAMES['planet1%d%s' % (_i, _c)] = {'size': (24 + 8 * _j,) * 2}
    NAMES['asteroid%d' % _i] = NAMES['asteroid%ddeath' % _i] = {'size': (4 + 2 * _i,) * 2}

# A control's state, read from its name (menus atlas only; first match wins).
STATES = [
    (r'unavailable', '383838'),            # dark grey
    (r'padlock', 'b06020'),                # orange-brown
    (r'(^|_)selected', 'c88a00'),          # bright amber
    (r'unlocked', '2f5fb0'),               # blue
    (r'incomplete', '6a40a0'),             # violet
    (r'(^|_)locked', '5a2020'),            # dark red
    (r'_on($|_)', '2e8b3a'),               # green
    (r'_off($|_)', '8a3030'),              # red
]
STATELESS = ('story', 'starmap', 'image', 'padlock', 'hud_icon')

# Kinds for names found in data files and layouts, by pattern (before the context's kind).
RULES = [
    (r'^1(black|white|transparent)pixel$', 'pixel'),
    (r'^(background|bg|space$|hiperspace$)', 'background'),
    (r'^planet', 'planet'),
    (r'^asteroid.*death$', 'asteroid_death'), (r'^asteroid', 'asteroid'),
    (r'^player_\d', 'player'), (r'^engine_', 'engine'),
    (r'^shield_on_', 'shield_on'), (r'^shield_\d', 'shield_hit'),
    (r'^buff_', 'buff'), (r'^credit\d', 'credit'), (r'^drop', 'drop'), (r'^p_bomb', 'bomb'),
    (r'^hud_', 'hud'), (r'^buttonhelp_', 'help_button'),
    (r'^starmap_', 'starmap'), (r'^story_', 'story'),
    (r'^menu_weapon', 'weapon_icon'), (r'^menu_padlock', 'padlock'),
    (r'^menu_stage', 'stage_button'), (r'^menu_episode', 'episode_button'),
    (r'^menu_.*_(on|off)$', 'toggle'),
]

# Weapons the player fires (WeaponUpgrades, StageProgress); their projectiles are player shots.
PLAYER_WEAPONS = ('machinegun', 'autocanon', 'gausscanon', 'fusioncanon', 'plasmacanon',
                  'secondary_', 'wing_', 'cross_', 'special')

# Sounds the code plays by name, plus generic names a definition may give.
SOUNDS = ['button', 'cannot', 'equip', 'money', 'fire', 'freeze', 'immune', 'special', 'missile',
          'shieldshutdown', 'turbo', 'explosion',
          'laser', 'shot', 'hit', 'death', 'shieldhit']
PLAYED_SOUND_FIELDS = ('sndDeath', 'sndHit', 'sndShutdown', 'soundFire', 'soundHit')
MUSIC = ['menu.ogg', 'story1.ogg', 'boss1.ogg', 'lose.ogg', 'win1.ogg',
         'level1.ogg', 'level2.ogg', 'level3.ogg', 'boss.ogg']
FONTS = (32, 40, 56, 68, 84)
PAD = 2

VERTEX = """attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
varying vec4 v_color;
varying vec2 v_texCoords;

void main() {
    v_color = a_color;
    v_color.a = v_color.a * (255.0/254.0);
    v_texCoords = a_texCoord0;
    gl_Position = u_projTrans * a_position;
}
"""
FRAGMENT = """#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_texture1;
uniform sampler2D u_texture2;

void main() {
    gl_FragColor = v_color * texture2D(u_texture, v_texCoords);
}
"""


def warn(msg):
    print('placeholders: ' + msg, file=sys.stderr)


# ---------------------------------------------------------------- names
class Names:
    def __init__(self):
        self.info = {}    # name -> dict(kind, dark, size, orig, fixed, src)

    def add(self, name, kind, src, size=None, dark=False, orig=None, fixed=False, rules=True):
        if not isinstance(name, str):
            return
        name = name.strip()
        if not name or ':' in name or '\n' in name:
            if name:
                warn('skipped region name %r (%s)' % (name, src))
            return
        if rules:
            for pattern, k in RULES:
                if re.search(pattern, name):
                    kind = k
                    break
        old = self.info.get(name)
        if old is None:
            self.info[name] = dict(kind=kind, dark=dark, size=size, orig=orig, fixed=fixed, src=src)
        elif size and not old['fixed'] and not old['size']:
            old['size'] = size
            old['orig'] = old['orig'] or orig


def expand(text):
    m = re.search(r'\{([^{}]*)\}', text)
    if not m:
        return [text]
    body = m.group(1)
    r = re.fullmatch(r'(\d+)\.\.(\d+)', body)
    parts = [str(i) for i in range(int(r.group(1)), int(r.group(2)) + 1)] if r else body.split(',')
    out = []
    for p in parts:
        out += expand(text[:m.start()] + p + text[m.end():])
    return out


def read_regions(names):
    kind = 'button'
    with open(REGIONS_TXT) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if not line:
                continue
            if line.startswith('@'):
                kind = line[1:].strip()
                if kind not in KINDS:
                    sys.exit('regions.txt: unknown kind ' + kind)
                continue
            for n in expand(line):
                names.add(n, kind, 'regions.txt', fixed=True, rules=False)


def tmx_files(sub):
    return sorted(glob.glob(os.path.join(ASSETS, sub, '**', '*.tmx'), recursive=True))


def props(obj):
    out = {}
    for p in obj.iter('property'):
        out[p.get('name')] = p.get('value') if p.get('value') is not None else (p.text or '')
    return out


def parse_tmx(path):
    try:
        return ET.parse(path).getroot()
    except (ET.ParseError, OSError) as e:
        warn('cannot read %s: %s' % (path, e))
        return None


def num(v, default=0.0):
    try:
        return float(v)
    except (TypeError, ValueError):
        return default


def scan_menus(names):
    for path in tmx_files('menus'):
        root = parse_tmx(path)
        if root is None:
            continue
        src = os.path.relpath(path, ASSETS)
        for group in root.iter('objectgroup'):
            layer = group.get('name')
            for obj in group.iter('object'):
                p = props(obj)
                if layer == 'images':
                    names.add(obj.get('name'), 'image', src)
                    continue
                w, h = num(obj.get('width')), num(obj.get('height'))
                scale = num(p.get('imageScale'), 4.0) or 4.0
                size = None
                if w > 0 and h > 0 and p.get('stretchImage') != 'true':
                    size = (max(2, round(w / scale)), max(2, round(h / scale)))
                kind = 'hud' if '/hud/' in path.replace(os.sep, '/') else 'button'
                if p.get('animation'):
                    names.add(p['animation'], kind, src, size=size)
                if p.get('icon'):
                    names.add(p['icon'], 'icon', src)


def scan_maps(names, music):
    for path in tmx_files('maps'):
        root = parse_tmx(path)
        if root is None:
            continue
        src = os.path.relpath(path, ASSETS)
        for group in root.iter('objectgroup'):
            layer = group.get('name')
            objs = list(group.iter('object'))
            if layer == 'Images':
                for obj in objs:
                    names.add(obj.get('name'), 'decor', src)
            elif layer == 'Properties' and objs:
                p = props(objs[0])
                for key in ('background', 'background2'):
                    if p.get(key):
                        names.add(p[key], 'background', src)
                if p.get('music'):
                    music.add(p['music'].strip())


def load_data(name):
    path = os.path.join(ASSETS, name)
    if not os.path.exists(path):
        warn('%s not found, skipped' % name)
        return {}
    raw = open(path, 'rb').read()
    for text in (lambda: base64.b64decode(b''.join(raw.split()), validate=True), lambda: raw):
        try:
            data = json.loads(text().decode('utf-8'))
            return data if isinstance(data, dict) else {}
        except Exception:
            pass
    warn('%s is neither Base64 JSON nor JSON, skipped' % name)
    return {}


def even(v, lo, hi):
    v = int(min(hi, max(lo, round(v))))
    return v + (v & 1)


def walk(node, names, sounds, src):
    """Any anm*/sound field not handled by name below: effect regions, sounds."""
    if isinstance(node, dict):
        for k, v in node.items():
            if isinstance(v, str) and k.startswith('anm') and k != 'anmType':
                names.add(v, 'effect', src)
            elif isinstance(v, str) and k in PLAYED_SOUND_FIELDS:
                sounds.add(v)
            else:
                walk(v, names, sounds, src)
    elif isinstance(node, list):
        for v in node:
            walk(v, names, sounds, src)


def scan_data(names, sounds):
    ships = load_data('fs_apidx_dll').get('ships') or []
    projectiles = load_data('fp_apidx_dll').get('projectiles') or []
    weapons = load_data('fw_apidx_dll').get('weapons') or []
    player_shots = set()

    def shot(p, player, src):
        if not isinstance(p, dict):
            return
        w, h = num(p.get('width')), num(p.get('height'))
        size = (even(w + h, 2, 12),) * 2 if w + h > 0 else None
        kind = 'shot_player' if player else 'shot_enemy'
        names.add(p.get('anmAlive'), kind, src, size=size, orig=((40, 40), 'center'))
        names.add(p.get('anmDeath'), 'spark', src)

    for wpn in weapons:
        if not isinstance(wpn, dict):
            continue
        player = str(wpn.get('name', '')).startswith(PLAYER_WEAPONS)
        for p in wpn.get('projectilesToFire') or []:
            if isinstance(p, dict) and player and p.get('name'):
                player_shots.add(p['name'])
            shot(p, player, 'fw_apidx_dll')
    for p in projectiles:
        if isinstance(p, dict):
            shot(p, p.get('name') in player_shots, 'fp_apidx_dll')

    player_size = None
    for s in ships:
        if not isinstance(s, dict):
            continue
        name = str(s.get('name', ''))
        w, h = num(s.get('width')), num(s.get('height'))
        size = (even(2 * w, 4, 128), even(2 * h, 4, 128)) if w > 0 and h > 0 else None
        if 'boss' in name or 'mothership' in name:
            kind = 'boss'
        elif 'ally' in name:
            kind = 'ally'
        elif s.get('isPlayer') or name == 'enforcer':
            kind = 'player'
            if size and (name == 'enforcer' or not player_size):
                player_size = size
        else:
            kind = 'enemy'
        src = 'fs_apidx_dll ' + name
        big = max(size or (KINDS[kind][2] if kind != 'player' else (16, 16)))
        names.add(s.get('anmAlive'), kind, src, size=size)
        names.add(s.get('anmDamaged'), kind, src, size=size, dark=True)
        names.add(s.get('anmDeath'), 'explosion', src, size=(even(big * 1.25, 8, 128),) * 2)
        names.add(s.get('anmDamagedEffect'), 'smoke', src)
        names.add(s.get('anmEngine'), 'engine', src, orig=(size, 'bottom') if size else None,
                  size=(even(size[0] / 4, 2, 16), even(size[1] / 3, 2, 24)) if size else None)
        sh = s.get('shield') if isinstance(s.get('shield'), dict) else {}
        names.add(sh.get('anmAlive'), 'shield_on', src, size=size)
        names.add(sh.get('anmHit'), 'shield_hit', src)
        names.add(sh.get('anmProjectileHit'), 'spark', src)
        names.add(sh.get('anmShutdown'), 'shield_hit', src, dark=True)
    for data, src in ((ships, 'fs_apidx_dll'), (projectiles, 'fp_apidx_dll'), (weapons, 'fw_apidx_dll')):
        walk(data, names, sounds, src)
    return player_size


# ---------------------------------------------------------------- drawing and packing
def rgba(hexrgb, alpha, factor=1.0):
    c = [min(255, int(int(hexrgb[i:i + 2], 16) * factor)) for i in (0, 2, 4)]
    return bytes(c + [int(round(alpha * 255))])


def draw(shape, w, h, colour):
    clear = b'\0\0\0\0'
    rows = []
    for y in range(h):
        row = bytearray()
        for x in range(w):
            dx, dy = (x + 0.5 - w / 2) / (w / 2), (y + 0.5 - h / 2) / (h / 2)
            inside = (shape == 'rect' or (shape == 'circle' and dx * dx + dy * dy <= 1.0)
                      or (shape == 'diamond' and abs(dx) + abs(dy) <= 1.0))
            row += colour if inside or w * h <= 4 else clear
        rows.append(bytes(row))
    return rows


def region(name, info, player_size):
    atlas, shape, size, rgb, alpha, vary, orig = KINDS[info['kind']]
    over = NAMES.get(name, {})
    size = over.get('size') or info['size'] or size
    size = player_size if size == SHIP else size
    rgb, alpha = over.get('rgb', rgb), over.get('alpha', alpha)
    if atlas == M and info['kind'] not in STATELESS:
        for pattern, c in STATES:
            if re.search(pattern, name):
                rgb = c
                break
    factor = 0.55 if info['dark'] else 1.0
    if vary:
        factor *= 0.8 + (zlib.crc32(name.encode()) % 9) * 0.05
    orig = info['orig'] or orig
    if orig:
        osize = player_size if orig[0] == SHIP else orig[0]
        w, h = min(size[0], osize[0]), min(size[1], osize[1])
        off = ((osize[0] - w) // 2, (osize[1] - h) // 2 if orig[1] == 'center' else 0)
        orig = (off, osize)
    else:
        w, h = size
    return dict(name=name, atlas=atlas, w=w, h=h, orig=orig, rows=draw(shape, w, h, rgba(rgb, alpha, factor)))


def shelf(regs, pw, ph):
    """Places as many of regs (sorted tallest first) as fit; returns (placed, rest)."""
    x = y = PAD
    row_h = 0
    placed, rest = [], []
    for r in regs:
        if x + r['w'] + PAD > pw:
            x, y, row_h = PAD, y + row_h + PAD, 0
        if r['w'] + 2 * PAD > pw or y + r['h'] + PAD > ph:
            rest.append(r)
            continue
        placed.append((r, x, y))
        x += r['w'] + PAD
        row_h = max(row_h, r['h'])
    return placed, rest


def pack(regs):
    sizes = sorted(((w, h) for w in (2 ** i for i in range(5, 12)) for h in (2 ** i for i in range(5, 12))
                    if h <= w <= 2 * h), key=lambda s: (s[0] * s[1], s[0]))
    regs = sorted(regs, key=lambda r: (-r['h'], -r['w'], r['name']))
    pages = []
    while regs:
        for pw, ph in sizes:
            placed, rest = shelf(regs, pw, ph)
            if not rest:
                break
        if rest and not placed:
            sys.exit('region too big: ' + rest[0]['name'])
        pages.append((pw, ph, placed))
        regs = rest
    return pages


def png(path, w, h, rows_of):
    raw = b''.join(b'\0' + rows_of(y) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def write_atlas(atlas, regs):
    folder = os.path.join(ASSETS, 'packed', atlas)
    os.makedirs(folder, exist_ok=True)
    for old in glob.glob(os.path.join(folder, atlas + '*.png')):
        os.remove(old)
    text = []
    for i, (pw, ph, placed) in enumerate(pack(regs)):
        file = '%s%s.png' % (atlas, '' if i == 0 else i + 1)
        canvas = [bytearray(pw * 4) for _ in range(ph)]
        text += ([''] if text else []) + [file, 'size:%d,%d' % (pw, ph), 'filter:Nearest,Nearest']
        for r, x, y in sorted(placed, key=lambda p: p[0]['name']):
            for j, row in enumerate(r['rows']):
                canvas[y + j][x * 4:(x + r['w']) * 4] = row
            text += [r['name'], 'bounds:%d,%d,%d,%d' % (x, y, r['w'], r['h'])]
            if r['orig']:
                (ox, oy), (ow, oh) = r['orig']
                text.append('offsets:%d,%d,%d,%d' % (ox, oy, ow, oh))
        png(os.path.join(folder, file), pw, ph, lambda y: bytes(canvas[y]))
    with open(os.path.join(folder, atlas + '.atlas'), 'w') as f:
        f.write('\n'.join(text) + '\n')


# ---------------------------------------------------------------- fonts, sounds, music, shaders
def write_fonts():
    if not os.path.exists(GDX_JAR):
        warn('gdx jar not found (%s), fonts kept as they are' % GDX_JAR)
        return
    os.makedirs(os.path.join(ASSETS, 'fonts'), exist_ok=True)
    with zipfile.ZipFile(GDX_JAR) as jar:
        fnt = jar.read('com/badlogic/gdx/utils/lsans-15.fnt').decode('utf-8')
        image = jar.read('com/badlogic/gdx/utils/lsans-15.png')
    for size in FONTS:
        base = os.path.join(ASSETS, 'fonts', 'bprospero%d' % size)
        with open(base + '.fnt', 'w', newline='') as f:
            f.write(fnt.replace('file="lsans-15.png"', 'file="bprospero%d.png"' % size))
        with open(base + '.png', 'wb') as f:
            f.write(image)


def write_sounds(sounds):
    folder = os.path.join(ASSETS, 'sounds')
    os.makedirs(folder, exist_ok=True)
    for name in sorted(sounds):
        if not re.fullmatch(r'[\w.-]+', name) or name.endswith(('.wav', '.mp3')):
            warn('sound name %r not written (Assets keys sounds by file name without extension)' % name)
            continue
        path = os.path.join(folder, name + '.wav')
        if not os.path.exists(path):
            with wave.open(path, 'wb') as w:
                w.setnchannels(1)
                w.setsampwidth(2)
                w.setframerate(11025)
                w.writeframes(b'\0\0' * 551)


def write_music(music):
    folder = os.path.join(ASSETS, 'music')
    os.makedirs(folder, exist_ok=True)
    for name in sorted(music):
        path = os.path.join(folder, name)
        if os.path.exists(path):
            continue
        if not re.fullmatch(r'[\w.-]+\.ogg', name):
            warn('music %r not written: only plain .ogg names are generated' % name)
        elif not shutil.which('sox'):
            warn('sox not found, %s not written' % name)
        else:
            subprocess.run(['sox', '-n', '-r', '11025', '-c', '1', '-C', '-1', path, 'trim', '0', '1'], check=True)


def write_shaders():
    folder = os.path.join(ASSETS, 'shaders')
    os.makedirs(folder, exist_ok=True)
    for file, text in (('v_hit.glsl', VERTEX), ('f_hit.glsl', FRAGMENT)):
        with open(os.path.join(folder, file), 'w') as f:
            f.write(text)


def main():
    names, sounds, music = Names(), set(SOUNDS), set(MUSIC)
    read_regions(names)
    player_size = scan_data(names, sounds) or (16, 16)
    scan_maps(names, music)
    scan_menus(names)
    by_atlas = {a: [] for a in ATLASES}
    for name in sorted(names.info):
        r = region(name, names.info[name], player_size)
        by_atlas[r['atlas']].append(r)
    for atlas in ATLASES:
        write_atlas(atlas, by_atlas[atlas])
    write_fonts()
    write_sounds(sounds)
    write_music(music)
    write_shaders()
    print('placeholders: %s regions (%s), %d sounds, %d music files' % (
        len(names.info), ', '.join('%s %d' % (a, len(by_atlas[a])) for a in ATLASES), len(sounds), len(music)))


if __name__ == '__main__':
    main()
