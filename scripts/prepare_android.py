#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks each AAR's classes.jar and libs/*.jar into target/classes (main AARs) or
   target/test-classes (test-only AARs), which are on the kotlinc and surefire class paths.
2. Packages the app's res and assets with every main AAR's res into target/resources.ap_ with
   Debian's aapt (v1), and writes the libraries' R classes to target/generated-sources/r.
   ir.melvabex.app.R stays the hand-written one; res/values/public.xml pins its ids.
"""
import glob
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"


def unpack_classes(aar, out_dir):
    with zipfile.ZipFile(aar) as archive:
        for name in archive.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(archive.read(name))) as jar:
                    jar.extractall(out_dir)


def unpack_res(aar, out_dir):
    """Extracts res/ and the manifest; returns the library package, or None without res."""
    with zipfile.ZipFile(aar) as archive:
        names = archive.namelist()
        if not any(n.startswith("res/") and not n.endswith("/") for n in names):
            return None
        for name in names:
            if name.startswith("res/") or name == "AndroidManifest.xml":
                archive.extract(name, out_dir)
    manifest = open(os.path.join(out_dir, "AndroidManifest.xml"), encoding="utf-8").read()
    for values in glob.glob(os.path.join(out_dir, "res", "values*", "*.xml")):
        text = open(values, encoding="utf-8").read()
        # aapt v1 does not read aapt2's <id name="x"/>, and the API 29 framework has no android:lStar.
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        fixed = re.sub(r'[ \t]*<attr name="android:lStar"\s*/>\n?', "", fixed)
        if fixed != text:
            open(values, "w", encoding="utf-8").write(fixed)
    return re.search(r'package="([^"]+)"', manifest).group(1)


def main(base):
    target = os.path.join(base, "target")
    main_aars = sorted(glob.glob(os.path.join(target, "aar", "main", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(target, "aar", "test", "*.aar")))
                 if os.path.basename(a) not in main_names]
    stamp_dir = os.path.join(target, "aar", "unpacked")
    os.makedirs(stamp_dir, exist_ok=True)
    for aars, out in ((main_aars, "classes"), (test_aars, "test-classes")):
        for aar in aars:
            stamp = os.path.join(stamp_dir, os.path.basename(aar) + "." + out)
            if not os.path.exists(stamp):
                unpack_classes(aar, os.path.join(target, out))
                open(stamp, "w").close()

    res_root = os.path.join(target, "aar", "res")
    shutil.rmtree(res_root, ignore_errors=True)
    packages, res_dirs = [], []
    for aar in main_aars:
        out_dir = os.path.join(res_root, os.path.basename(aar)[:-4])
        package = unpack_res(aar, out_dir)
        if package:
            packages.append(package)
            res_dirs.append(os.path.join(out_dir, "res"))
    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    command = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
               "-I", FRAMEWORK_RES, "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        command += ["-S", res]
    command += ["--custom-package", packages[0], "--extra-packages", ":".join(packages[1:]),
                "-m", "-J", r_dir, "-A", os.path.join(base, "src", "main", "assets"),
                "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(command, check=True)
    # androidx.core reads ColorStateListItem_android_lStar, which aapt v1 cannot make.
    core_r = os.path.join(r_dir, "androidx", "core", "R.java")
    text = open(core_r, encoding="utf-8").read()
    text = re.sub(r"(public static (?:final )?int ColorStateListItem_lStar=(\w+);)",
                  r"\1\n        public static final int ColorStateListItem_android_lStar=\2;", text)
    open(core_r, "w", encoding="utf-8").write(text)


if __name__ == "__main__":
    main(sys.argv[1] if len(sys.argv) > 1 else os.getcwd())
