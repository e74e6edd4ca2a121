#!/usr/bin/env python3
"""Android build step, run by Maven in generate-sources (see pom.xml).

Unpacks the AARs that the pom lists (their classes into the classes folder), runs Debian's aapt v1 over the
app's resources and the AARs' resources, and writes R for the app and for each AAR package, plus the resource
apk that Robolectric loads.  Usage: android-resources.py BUILD_DIR BASE_DIR
"""
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, dest, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for root, _, files in os.walk(dest):
        for f in files:
            path = os.path.join(root, f)
            if f.endswith(".jar") and (f == "classes.jar" or os.path.basename(root) == "libs"):
                with zipfile.ZipFile(path) as j:
                    j.extractall(classes, [n for n in j.namelist() if not n.startswith("META-INF/")])
            elif f.endswith(".xml") and os.sep + "res" + os.sep in path:
                # aapt v1 rejects three forms that aapt2 accepts; rewrite the copies.
                with open(path, encoding="utf-8") as fh:
                    text = fh.read()
                if os.path.basename(root).startswith("values"):
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'(<attr[^>]*name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
                    text = re.sub(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")', r'\1\2', text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(text)
    open(os.path.join(dest, ".done"), "w").close()


def symbols(path):
    table = {}
    for line in open(path):
        kind, typ, name, value = line.rstrip("\n").split(" ", 3)
        table[(typ, name)] = (kind, value)
    return table


def write_r(package, rtxt, app, gen):
    types = {}
    for line in open(rtxt):
        parts = line.strip().split(" ", 3)
        if len(parts) < 4 or (parts[1], parts[2]) not in app:
            continue  # symbols this AAR lists that the resources in the build lack
        kind, value = app[(parts[1], parts[2])]
        types.setdefault(parts[1], []).append("        public static final %s %s = %s;" % (
            kind, parts[2], "new int[] " + value if kind == "int[]" else value))
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as fh:
        fh.write("package %s;\n\npublic final class R {\n" % package)
        for typ, lines in sorted(types.items()):
            fh.write("    public static final class %s {\n%s\n    }\n" % (typ, "\n".join(lines)))
        fh.write("}\n")


def main(build, base):
    classes = os.path.join(build, "classes")
    gen = os.path.join(build, "generated-sources", "r")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    listed = open(os.path.join(build, "aars.txt")).read().strip()
    aars = [p for p in listed.split(os.pathsep) if p]
    res = [os.path.join(base, "src", "main", "res")]
    packages = []
    for aar in aars:
        dest = os.path.join(build, "aars", os.path.basename(aar)[:-4])
        if not os.path.exists(os.path.join(dest, ".done")):
            unpack(aar, dest, classes)
        if os.path.isdir(os.path.join(dest, "res")) and os.listdir(os.path.join(dest, "res")):
            res.append(os.path.join(dest, "res"))
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        if os.path.exists(os.path.join(dest, "R.txt")):
            packages.append((re.search(r'package="([^"]+)"', manifest).group(1), os.path.join(dest, "R.txt")))
    head = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M",
            os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK]
    folders = []
    for folder in res:
        folders += ["-S", folder]
    with open(os.path.join(build, "aapt-cmd.sh"), "w") as fh:  # the same step into another folder ($1)
        fh.write('mkdir -p "$1" && %s -J "$1" -F "$1/resources.ap_" --output-text-symbols "$1" %s\n'
                 % (" ".join(head), " ".join(folders)))
    cmd = head + ["-J", gen, "-F", os.path.join(build, "resources.ap_"), "--output-text-symbols", build] + folders
    subprocess.run(cmd, check=True)
    app = symbols(os.path.join(build, "R.txt"))
    for package, rtxt in packages:
        if package != "com.fenvitor.player.library":
            write_r(package, rtxt, app, gen)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
