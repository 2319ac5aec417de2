#!/usr/bin/env python3
"""The two Android steps of the Maven build.

unpack <aars/target>: opens every AAR that maven-dependency-plugin copied to <target>/aars, puts
    its classes (classes.jar and libs/*.jar) into <target>/classes and its res/ into
    <target>/aar-res/<name>/, and lists the packages of those that have resources.
aapt <app/target> <aars/target> <root>: links the app's resources with the libraries' through
    Debian's aapt, writing R.java for the app and each library package and the resource APK that
    Robolectric loads.
"""
import io, os, re, shutil, subprocess, sys, zipfile


def extract_jar(data, classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/"):
                continue
            path = os.path.join(classes, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(name))


def unpack(target):
    classes = os.path.join(target, "classes")
    res_root = os.path.join(target, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(res_root)
    packages = []
    for aar in sorted(os.listdir(os.path.join(target, "aars"))):
        if not aar.endswith(".aar"):
            continue
        stem = aar[:-4]
        with zipfile.ZipFile(os.path.join(target, "aars", aar)) as z:
            names = z.namelist()
            for name in names:
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    extract_jar(z.read(name), classes)
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res:
                for name in res:
                    path = os.path.join(res_root, stem, name)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = z.read(name)
                    if name.startswith("res/values"):
                        # Debian's aapt knows only the long form of an id declaration.
                        data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                    with open(path, "wb") as out:
                        out.write(data)
                manifest = z.read("AndroidManifest.xml").decode("utf-8")
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    with open(os.path.join(res_root, "packages.txt"), "w") as out:
        out.write("\n".join(packages))


def aapt(target, aars_target, root):
    res_root = os.path.join(aars_target, "aar-res")
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen,
               "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
               "-I", "/usr/share/android-framework-res/framework-res.apk",
               "-F", os.path.join(target, "app.ap_"),
               "-S", os.path.join(root, "src/main/res")]
    for stem in sorted(os.listdir(res_root)):
        if os.path.isdir(os.path.join(res_root, stem, "res")):
            command += ["-S", os.path.join(res_root, stem, "res")]
    assets = os.path.join(root, "src/main/assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    with open(os.path.join(res_root, "packages.txt")) as f:
        packages = [p for p in f.read().split() if p]
    if packages:
        command += ["--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)


if __name__ == "__main__":
    if sys.argv[1] == "unpack":
        unpack(sys.argv[2])
    else:
        aapt(*sys.argv[2:5])
