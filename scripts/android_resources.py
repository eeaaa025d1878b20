#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
to target/aars (their classes into target/classes, their res/ into target/aar-res), makes their
resources readable by Debian's aapt (which links against framework-res of API 29), then runs aapt to
make R for the app, the strip SDK (com.niaodaifu.urnchk) and each AAR package, the resource package
target/resources.ap_, and the test_config.properties that Robolectric's binary resources need."""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_PACKAGE = "com.belvatix.medical.doctor"
EXTRA_PACKAGES = ["com.niaodaifu.urnchk"]


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
    return set(re.findall(r"android:attr/(\w+):", out))


def unpack_jar(data, classes):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or (name.startswith("META-INF/") and not name.startswith("META-INF/services/")):
                continue
            path = os.path.join(classes, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(jar.read(name))


def fix_xml(text, known):
    def missing(name):
        return name not in known
    # aapt2's <id name="x"/> in values
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    # styleable entries naming framework attributes newer than API 29
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: "" if missing(m.group(1)) else m.group(0), text)
    # style items and view attributes naming missing framework attributes
    text = re.sub(r'<item name="android:(\w+)"[^>]*>.*?</item>',
                  lambda m: "" if missing(m.group(1)) else m.group(0), text, flags=re.S)
    text = re.sub(r'\sandroid:(\w+)="[^"]*"', lambda m: "" if missing(m.group(1)) else m.group(0), text)
    return text


def main():
    classes = os.path.join(TARGET, "classes")
    res_root = os.path.join(TARGET, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    known = framework_attrs() | {"xmlns"}
    res_dirs, packages = [], list(EXTRA_PACKAGES)
    aar_dir = os.path.join(TARGET, "aars")
    for aar in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        if not aar.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
            names = z.namelist()
            for name in names:
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    unpack_jar(z.read(name), classes)
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if not res:
                continue
            package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
            if "R.txt" in names and z.read("R.txt").strip():
                packages.append(package)
            out = os.path.join(res_root, aar[:-4])
            for name in res:
                path = os.path.join(out, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(name)
                if name.endswith(".xml"):
                    data = fix_xml(data.decode("utf-8"), known).encode("utf-8")
                with open(path, "wb") as f:
                    f.write(data)
            res_dirs.append(os.path.join(out, "res"))
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST,
           "-I", FRAMEWORK, "-F", apk, "-J", gen, "-S", os.path.join(BASE, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    result = subprocess.run(cmd)
    if result.returncode:
        sys.exit(result.returncode)
    tools = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, apk, APP_PACKAGE))


if __name__ == "__main__":
    main()
