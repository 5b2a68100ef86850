#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AAR dependencies, compiles the app's and the
libraries' resources with Debian's aapt into R.java and a resource apk, merges the assets and
writes the test_config.properties that Robolectric reads."""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NEWER_API = re.compile(r"-v(\d+)(-|$)")


def listed(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def fix_res(res):
    """aapt v1 links against API 29: drop newer folders and rewrite what it can't read."""
    for folder in os.listdir(res):
        m = NEWER_API.search(folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
            continue
        for name in os.listdir(os.path.join(res, folder)):
            if not name.endswith(".xml"):
                continue
            path = os.path.join(res, folder, name)
            text = open(path, encoding="utf-8").read()
            new = text
            if folder.startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
                new = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r"<attr \1", new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(AARS, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        if os.path.isdir(os.path.join(out, "res")):
            fix_res(os.path.join(out, "res"))
    return out


def copy_classes(out, dest):
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith(".class") and not entry.startswith("META-INF/"):
                    z.extract(entry, dest)


def package_of(out):
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def main():
    runtime = listed("aar-runtime.txt")
    test_only = [a for a in listed("aar-test.txt") if a not in runtime]
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    res_dirs, packages, assets = [], [], []
    for aar in runtime:
        out = unpack(aar)
        copy_classes(out, classes)
        if os.path.isdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))
            pkg = package_of(out)
            if pkg not in packages and pkg != "androidx.cardview":
                packages.append(pkg)
        if os.path.isdir(os.path.join(out, "assets")):
            assets.append(os.path.join(out, "assets"))
    for aar in test_only:
        copy_classes(unpack(aar), test_classes)

    merged = os.path.join(TARGET, "merged-assets")
    shutil.rmtree(merged, ignore_errors=True)
    os.makedirs(merged)
    for folder in assets + [os.path.join(ROOT, "src/main/assets")]:
        if os.path.isdir(folder):
            shutil.copytree(folder, merged, dirs_exist_ok=True)

    gen = os.path.join(TARGET, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", os.path.join(ROOT, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", merged, "-I", FRAMEWORK, "-J", gen,
            "--extra-packages", ":".join(packages), "-F", os.path.join(TARGET, "resources.ap_")]
    result = subprocess.run(cmd)
    if result.returncode != 0:
        sys.exit(result.returncode)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_merged_assets=%s\n" % merged)
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=com.fenvavex.app\n")


if __name__ == "__main__":
    main()
