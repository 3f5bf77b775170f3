#!/usr/bin/env python3
"""Points class files built against the old support library at AndroidX (what Jetifier does in a
Gradle build): rewrites the class names in their constant pools, in place.
usage: jetify.py <class file>..."""
import struct
import sys

# old class-name prefix -> AndroidX one (internal names); only what the served libraries use
NAMES = [(b"android/support/v7/widget/RecyclerView", b"androidx/recyclerview/widget/RecyclerView")]

# constant pool tag -> size of its body (Utf8 = 1 is read apart); Long/Double take two slots
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    out = bytearray(data[:10])
    count = struct.unpack(">H", data[8:10])[0]
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + n]
            for old, new in NAMES:
                text = text.replace(old, new)
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + n
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    return bytes(out + data[pos:])


for path in sys.argv[1:]:
    with open(path, "rb") as f:
        data = f.read()
    with open(path, "wb") as f:
        f.write(jetify(data))
