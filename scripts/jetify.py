#!/usr/bin/env python3
"""Points class files built against the old Android support library at the AndroidX classes.

The served SmartRefreshLayout 2.x builds were compiled against android.support.*; AndroidX holds the same
classes under new names. Every class, descriptor and signature name sits in the constant pool's UTF-8 entries,
so this rewrites those entries in place. Usage: jetify.py <folder> ...
"""
import os
import struct
import sys

MAP = [
    ("android/support/annotation/", "androidx/annotation/"),
    ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
    ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
    ("android/support/v4/app/", "androidx/fragment/app/"),
    ("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
    ("android/support/v4/graphics/", "androidx/core/graphics/"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v4/view/", "androidx/core/view/"),
    ("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rename(text):
    for old, new in MAP:
        text = text.replace(old, new)
    return text


def rewrite(data):
    count = struct.unpack(">H", data[8:10])[0]
    out = bytearray(data[:10])
    pos, index = 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            value = data[pos + 3:pos + 3 + length]
            if b"android/support/" in value:
                value = rename(value.decode("utf-8", "surrogatepass")).encode("utf-8", "surrogatepass")
            out += bytes([1]) + struct.pack(">H", len(value)) + value
            pos += 3 + length
        else:
            out += data[pos:pos + 1 + SIZES[tag]]
            pos += 1 + SIZES[tag]
        index += 2 if tag in (5, 6) else 1
    out += data[pos:]
    return bytes(out)


def main():
    for folder in sys.argv[1:]:
        for root, _, files in os.walk(folder):
            for name in files:
                if name.endswith(".class"):
                    path = os.path.join(root, name)
                    with open(path, "rb") as f:
                        data = f.read()
                    if b"android/support/" in data:
                        with open(path, "wb") as f:
                            f.write(rewrite(data))


if __name__ == "__main__":
    main()
