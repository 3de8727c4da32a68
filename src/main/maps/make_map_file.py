#!/usr/bin/env python3
"""Builds a map file (.idm) from its SQL text: indoors.db plus placeholder tiles.

Usage: python3 make_map_file.py [padiglione8.sql [../assets/maps/padiglione8.idm]]
(paths relative to this folder). Each floor's tiles show the floor in its own colour with a 4 m
grid, its walls in black and its exhibitor stands (POI zones) in orange; outside the floor is grey.
"""
import os, sqlite3, struct, sys, tempfile, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
PALETTE = [(224, 224, 224), (187, 215, 242), (200, 235, 192), (120, 140, 160), (40, 40, 40), (242, 165, 65)]
OUTSIDE, GRID, WALL, STAND = 0, 3, 4, 5


def png(rows):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\0" + bytes(row) for row in rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", len(rows[0]), len(rows), 8, 3, 0, 0, 0))
            + chunk(b"PLTE", b"".join(bytes(c) for c in PALETTE)) + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


def draw(db, floor_id, level, width, height, mm, columns, rows):
    """One canvas of palette indices for the whole floor, mm millimetres per pixel."""
    fill = 1 + level % 2
    canvas = [bytearray(columns * 256) for _ in range(rows * 256)]
    for y, line in enumerate(canvas):
        for x in range(len(line)):
            if x * mm >= width or y * mm >= height:
                line[x] = OUTSIDE
            else:
                line[x] = GRID if x * mm % 4000 < mm or y * mm % 4000 < mm else fill
    for (zone_id,) in db.execute("SELECT id FROM zone WHERE floor_id=? AND zonetype=0", (floor_id,)):
        polygon = db.execute("SELECT x, y FROM zonepoint WHERE zone_id=? ORDER BY sortOrder", (zone_id,)).fetchall()
        for y, line in enumerate(canvas):
            centre = (y + 0.5) * mm
            crossings = sorted(x1 + (centre - y1) * (x2 - x1) / (y2 - y1)
                               for (x1, y1), (x2, y2) in zip(polygon, polygon[1:] + polygon[:1])
                               if (y1 <= centre) != (y2 <= centre))
            for left, right in zip(crossings[::2], crossings[1::2]):
                for x in range(int(left / mm), min(int(right / mm), len(line))):
                    line[x] = STAND
    for (edge_id,) in db.execute("SELECT id FROM edge WHERE floor_id=?", (floor_id,)):
        (x1, y1), (x2, y2) = db.execute("SELECT x, y FROM edgepoint WHERE edge_id=? ORDER BY sortOrder", (edge_id,)).fetchall()[:2]
        steps = int(max(abs(x2 - x1), abs(y2 - y1)) / mm * 2) + 1
        for i in range(steps + 1):
            cx, cy = (x1 + (x2 - x1) * i / steps) / mm, (y1 + (y2 - y1) * i / steps) / mm
            for y in range(max(int(cy) - 1, 0), min(int(cy) + 2, len(canvas))):
                for x in range(max(int(cx) - 1, 0), min(int(cx) + 2, len(canvas[0]))):
                    canvas[y][x] = WALL
    return canvas


def main():
    sql = os.path.join(HERE, sys.argv[1] if len(sys.argv) > 1 else "padiglione8.sql")
    out = os.path.join(HERE, sys.argv[2] if len(sys.argv) > 2 else "../assets/maps/padiglione8.idm")
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "indoors.db")
        db = sqlite3.connect(path)
        with open(sql, encoding="utf-8") as f:
            db.executescript(f.read())
        db.commit()
        os.makedirs(os.path.dirname(os.path.abspath(out)), exist_ok=True)
        with zipfile.ZipFile(out, "w") as idm:
            def add(name, data, method):
                info = zipfile.ZipInfo(name, (2012, 9, 22, 0, 0, 0))
                info.compress_type = method
                idm.writestr(info, data)
            with open(path, "rb") as f:
                add("indoors.db", f.read(), zipfile.ZIP_DEFLATED)
            tiles = db.execute("SELECT f.id, f.level, f.mmwidth, f.mmheight, m.mmPerPixelBase, t.tileSize,"
                               " t.countHorizontalTiles, t.countVerticalTiles FROM floor f"
                               " JOIN map m ON m.floor_id = f.id JOIN tiles t ON t.map_id = m.id"
                               " ORDER BY f.level, t.tileSize").fetchall()
            folders = set()
            for floor_id, level, width, height, base, size, columns, rows in tiles:
                canvas = draw(db, floor_id, level, width, height, size * base, columns, rows)
                folder = "images/%d/default-map/%d/" % (level, size)
                for parent in ("images/", "images/%d/" % level, "images/%d/default-map/" % level, folder):
                    if parent not in folders:
                        folders.add(parent)
                        add(parent, b"", zipfile.ZIP_STORED)
                for row in range(rows):
                    for col in range(columns):
                        lines = [line[col * 256:col * 256 + 256] for line in canvas[row * 256:row * 256 + 256]]
                        add("%s%d_%d.png" % (folder, row, col), png(lines), zipfile.ZIP_STORED)
        db.close()


if __name__ == "__main__":
    main()
