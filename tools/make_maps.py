#!/usr/bin/env python3
"""Writes the stage maps assets/maps/e<ep>/e<ep>s0<stage><n>.tmx from the table below.

LevelLoader reads: layer "Properties" (first object; string properties), "Enemies" (rectangles:
name = wave label, type = ship name, string properties), "Routes" (polylines, points / 100),
"Images" (name = animation). Coordinates below are world pixels, y up, in the 213 x 133 play
area (TmxMapLoader flips y against the map height, 133). Run: python3 tools/make_maps.py
"""
import os

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
H = 133

ROUTES = {  # name -> points (x, y); r1..r5 also serve the boss strategies
    "r1": [(30, 110), (180, 110), (180, 90), (30, 90)],
    "r2": [(180, 120), (30, 120), (106, 85)],
    "r3": [(20, 100), (190, 100), (106, 120)],
    "r4": [(106, 115), (106, 100)],
    "r5": [(106, 125), (200, 125), (10, 125)],
    "rnormal1": [(20, 120), (190, 120), (190, 70), (20, 70)],
    "rnormal2": [(190, 110), (20, 90), (190, 70)],
    "rnormal3": [(106, 125), (30, 80), (106, 50), (180, 80)],
    "rnormal4": [(30, 60), (106, 120), (180, 60)],
    "rnormal5": [(20, 100), (190, 100)],
}
# the routes each boss pattern's strategy flies (r1 is also the route every boss wave is given)
BOSS_ROUTES = {"miniboss": "r1", "missileboss": "r1 r3 r5", "missileboss1": "r1 r3 r5", "missileboss2": "r1 r2 r3", "missileboss3": "r1 r2 r3",
               "big2": "r1", "disruptorboss": "r1", "oboss1": "r1 r2", "oboss2": "r1", "oboss3": "r1", "obig1": "r1",
               "oboss41": "r1 r2", "oboss42": "r1 r2", "oboss43": "r1 r2", "aboss1": "r1 r4", "aboss2": "r1",
               "aboss3": "r1", "aboss4": "r1", "aboss51": "r1 r2 r5", "aboss52": "r1 r2 r3", "aboss53": "r1 r2"}
INF_ROUTES = ["rnormal1", "rnormal2", "rnormal3", "rnormal4", "rnormal5"]


def W(label, ship, x, y, **props):
    """A wave rectangle (40 x 10 at x, y) spawning ship; props are its string properties."""
    return (label, ship, x, y, props)


def R(label, ship, route, x=40, y=140, **props):
    """A wave that flies the named route."""
    return W(label, ship, x, y, behavior="route", route=route, **props)


MAPS = []  # (episode, file, properties, waves, routes, images)


def M(ep, name, waves=(), routes=(), images=(), nxt="end", music="stage1.ogg", **props):
    p = {"background": "bg0_%d" % ep}
    if music:
        p["music"] = music
    p.update(props)
    p["nextMap"] = nxt
    MAPS.append((ep, name, p, list(waves), list(routes), list(images)))


def BOSS(ep, name, ship, pattern, waves=(), nxt="end", y=140):
    M(ep, name, [W("boss", ship, 96, y, behavior=pattern, route="r1")] + list(waves), BOSS_ROUTES[pattern].split(),
      nxt=nxt, music="boss1.ogg", type="BOSS", message="level_boss")


def INFINITE(ep):
    n = "e%ds0120" % ep
    M(ep, n, routes=INF_ROUTES, nxt=n, type="INFINITE", message="level_infinite")


# ---- episode 0 ----
# stage 0: the tutorial; the quiet "mini3" waits out of reach until the tutorial removes it
M(0, "e0s000", [W("t", "mini3", 96, 150, behavior="quiet"),
                R("w1", "mini2", "r1", quantity="3", separation="60", spawnOnDeath="t")], ["r1"])
M(0, "e0s010", [R("w1", "mini2", "r1", quantity="4", separation="30")], ["r1"],
  [("planet11a", 150, 60, {"scale": "1", "velocity": "-5"})], nxt="e0s011",
  background2="bg0_1", loop="true", meteorites="2")
M(0, "e0s011", [R("w1", "fast1", "r2", quantity="3", separation="20", differentRoutes="true"),
                W("w2", "small1", 60, 140, quantity="2", spawnOnDeath="w1")], ["r2"], music=None)
M(0, "e0s020", [W("w1", "fast2", 40, 140, quantity="3", behavior="two_zones"),
                R("w2", "small2", "r1", quantity="3", separation="30", separationy="10", delay="3")],
  ["r1"], drops="CREDIT1,SHIELD")
M(0, "e0s030", [R("w1", "med1", "r1", quantity="2", separation="40", repetitions="3"),
                R("w2", "fast1", "r3", quantity="4", separation="25")], ["r1", "r3"],
  type="COUNTDOWN", duration="30", message="level_countdown")
M(0, "e0s040", [R("w1", "mini2", "r1", quantity="4", separation="30")], ["r1"], nxt="e0s041")
BOSS(0, "e0s041", "miniboss", "miniboss")
M(0, "e0s050", [W("a", "ally1", 30, 15), R("w1", "small1", "r1", quantity="3", separation="30"),
                W("w2", "med2", 60, 140, quantity="2", behavior="two_zones", spawnOnDeath="w1")],
  ["r1"], type="ALLY", message="level_ally")
M(0, "e0s060", [W("w1", "rare", 96, 140), R("w2", "missile1", "r2", quantity="2", separation="40"),
                W("w3", "med3", 60, 140, quantity="2")], ["r2"])
BOSS(0, "e0s070", "disruptorboss", "disruptorboss")
MAPS[-1][2]["rays"] = "4"
M(0, "e0s080", [R("w1", "tough1", "r1", quantity="2", separation="50"),
                R("w2", "fast2", "r2", quantity="3", separation="25")], ["r1", "r2"], nxt="e0s081")
BOSS(0, "e0s081", "missileboss", "missileboss1")
M(0, "e0s090", [R("w1", "med2", "r1", quantity="3", separation="30"), W("w2", "spider1", 60, 140, quantity="2")],
  ["r1"], type="COUNTDOWN", duration="40", message="level_countdown", nxt="e0s091")
BOSS(0, "e0s091", "missileboss", "missileboss")
BOSS(0, "e0s0100", "missileboss2", "missileboss2")
M(0, "e0s0110", [R("w1", "tough2", "r1", quantity="2", separation="50"), W("w2", "med3", 60, 140, quantity="2")],
  ["r1"], nxt="e0s0111")
BOSS(0, "e0s0111", "bigboss", "big2")
INFINITE(0)

# ---- episode 1 ----
M(1, "e1s000", [R("w1", "fast2", "r1", quantity="3", separation="30"),
                R("w2", "small2", "r2", quantity="3", separation="30", spawnOnDeath="w1")], ["r1", "r2"])
BOSS(1, "e1s010", "oboss1", "oboss1")
M(1, "e1s020", [R("w1", "med2", "r1", quantity="3", separation="30")], ["r1"], nxt="e1s021")
M(1, "e1s021", [R("w1", "tough1", "r2", quantity="2", separation="50"), W("w2", "disruptor", 96, 140)],
  ["r2"], music=None)
BOSS(1, "e1s030", "oboss2", "oboss2")
M(1, "e1s040", [W("w1", "spider1", 60, 140, quantity="2"), R("w2", "missile1", "r1", quantity="2", separation="40")],
  ["r1"], type="COUNTDOWN", duration="35", message="level_countdown", meteorites="3", nxt="e1s041")
BOSS(1, "e1s041", "oboss3", "oboss3")
BOSS(1, "e1s050", "obigboss1", "obig1")
M(1, "e1s060", [W("a", "ally1", 30, 15), R("w1", "fast3", "r1", quantity="3", separation="25"),
                W("w2", "disruptor2", 96, 140)], ["r1"], type="ALLY", message="level_ally")
BOSS(1, "e1s070", "oboss41", "oboss41")
M(1, "e1s080", [R("w1", "tough2", "r1", quantity="2", separation="50"), W("w2", "big1", 96, 140)],
  ["r1"], nxt="e1s081")
BOSS(1, "e1s081", "oboss42", "oboss42")
BOSS(1, "e1s090", "oboss43", "oboss43")
M(1, "e1s0100", [R("w1", "trimissile1", "r1", quantity="2", separation="50"), W("w2", "spider2", 60, 140, quantity="2")],
  ["r1"])
M(1, "e1s0110", [W("w1", "fighter1", 60, 140, quantity="2"), R("w2", "tough3", "r1")], ["r1"], nxt="e1s0111")
BOSS(1, "e1s0111", "missileboss3", "missileboss3")
INFINITE(1)

# ---- episode 2 ----
M(2, "e2s000", [R("w1", "med3", "r1", quantity="3", separation="30"), W("w2", "fighter1", 60, 140, quantity="2")],
  ["r1"])
BOSS(2, "e2s010", "aboss1", "aboss1")
M(2, "e2s020", [W("w1", "spider2", 60, 140, quantity="2"), R("w2", "tough2", "r1", quantity="2", separation="50")],
  ["r1"], type="COUNTDOWN", duration="40", message="level_countdown")
BOSS(2, "e2s030", "aboss2", "aboss2")
M(2, "e2s040", [W("w1", "spider3", 60, 140, quantity="2"), R("w2", "trimissile2", "r1")], ["r1"])
BOSS(2, "e2s050", "aboss3", "aboss3")
M(2, "e2s060", [W("a", "ally1", 30, 15), R("w1", "tough3", "r1", quantity="2", separation="50"),
                W("w2", "big2", 96, 140)], ["r1"], type="ALLY", message="level_ally")
BOSS(2, "e2s070", "aboss4", "aboss4")
# aboss51 idles in view until it is the last enemy, so it comes with an escort
BOSS(2, "e2s080", "aboss51", "aboss51", [R("e", "mini2", "r2", quantity="3", separation="30")], y=110)
M(2, "e2s090", [R("w1", "spider3", "r1", quantity="2", separation="50")], ["r1"], nxt="e2s091")
BOSS(2, "e2s091", "aboss52", "aboss52")
M(2, "e2s0100", [W("w1", "big2", 96, 140), R("w2", "fast3", "r2", quantity="4", separation="25")],
  ["r2"], type="COUNTDOWN", duration="45", message="level_countdown")
M(2, "e2s0110", [R("w1", "trimissile2", "r1", quantity="2", separation="50"),
                 W("w2", "disruptor2", 60, 140, quantity="2")], ["r1"], nxt="e2s0111")
BOSS(2, "e2s0111", "aboss53", "aboss53")
INFINITE(2)


def props(d, ind):
    if not d:
        return ""
    rows = "".join('%s <property name="%s" value="%s"/>\n' % (ind, k, v) for k, v in d.items())
    return "%s<properties>\n%s%s</properties>\n" % (ind, rows, ind)


def tmx(p, waves, routes, images):
    out = ['<?xml version="1.0" encoding="UTF-8"?>\n<map orientation="orthogonal" width="213" height="%d" tilewidth="1" tileheight="1">\n' % H]
    oid = [0]

    def obj(attrs, body=""):
        oid[0] += 1
        a = " ".join('%s="%s"' % kv for kv in attrs)
        out.append(' <object id="%d" %s%s\n' % (oid[0], a, ">\n" + body + " </object>" if body else "/>"))

    out.append('<objectgroup name="Properties">\n')
    obj([("name", "level"), ("x", 0), ("y", 0)], props(p, " "))
    out.append('</objectgroup>\n')
    if waves:
        out.append('<objectgroup name="Enemies">\n')
        for label, ship, x, y, pr in waves:
            obj([("name", label), ("type", ship), ("x", x), ("y", H - y - 10), ("width", 40), ("height", 10)],
                props(pr, " "))
        out.append('</objectgroup>\n')
    if routes:
        out.append('<objectgroup name="Routes">\n')
        for r in routes:
            pts = ROUTES[r]
            x0, y0 = pts[0]
            line = " ".join("%d,%d" % (x - x0, y0 - y) for x, y in pts)
            obj([("name", r), ("x", x0), ("y", H - y0)], '  <polyline points="%s"/>\n' % line)
        out.append('</objectgroup>\n')
    if images:
        out.append('<objectgroup name="Images">\n')
        for name, x, y, pr in images:
            obj([("name", name), ("x", x), ("y", H - y)], props(pr, " "))
        out.append('</objectgroup>\n')
    out.append('</map>\n')
    return "".join(out)


for ep, name, p, waves, routes, images in MAPS:
    d = os.path.join(ROOT, "assets", "maps", "e%d" % ep)
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, name + ".tmx"), "w") as f:
        f.write(tmx(p, waves, routes, images))
print(len(MAPS), "maps")
