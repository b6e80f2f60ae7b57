"""Rewrites support-library class references in compiled classes to their androidx names.

refresh-layout-kernel 2.1.0 is built against android.support.*, which an androidx app cannot link; this
does what Jetifier does for it. Usage: jetify.py <dir> ... (every .class file under each directory is
rewritten in place).
"""
import os
import struct
import sys

MAP = [
    (b"android/support/annotation/", b"androidx/annotation/"),
    (b"android/support/v4/content/ContextCompat", b"androidx/core/content/ContextCompat"),
    (b"android/support/v4/view/ViewPager", b"androidx/viewpager/widget/ViewPager"),
    (b"android/support/v4/view/", b"androidx/core/view/"),
    (b"android/support/v4/widget/NestedScrollView", b"androidx/core/widget/NestedScrollView"),
    (b"android/support/v7/widget/RecyclerView", b"androidx/recyclerview/widget/RecyclerView"),
    (b"android/support/design/widget/AppBarLayout", b"com/google/android/material/appbar/AppBarLayout"),
    (b"android/support/design/widget/CoordinatorLayout", b"androidx/coordinatorlayout/widget/CoordinatorLayout"),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rename(text):
    out, i = bytearray(), 0
    while i < len(text):
        for old, new in MAP:
            if text.startswith(old, i):
                out += new
                i += len(old)
                break
        else:
            out.append(text[i])
            i += 1
    return bytes(out)


def jetify(data):
    count = struct.unpack_from(">H", data, 8)[0]
    out, pos, index = bytearray(data[:10]), 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack_from(">H", data, pos + 1)[0]
            text = rename(data[pos + 3:pos + 3 + length])
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + length
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
        index += 2 if tag in (5, 6) else 1
    return bytes(out + data[pos:])


for root_dir in sys.argv[1:]:
    for root, _, files in os.walk(root_dir):
        for name in files:
            if name.endswith(".class"):
                path = os.path.join(root, name)
                with open(path, "rb") as f:
                    data = f.read()
                if b"android/support/" in data:
                    with open(path, "wb") as f:
                        f.write(jetify(data))
