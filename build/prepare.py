#!/usr/bin/env python3
"""Prepares what Maven's compilers and Robolectric need, as Android's build would:

1. the source tree to compile (src/main/java less the pom's excluded.sources) in target/sources;
2. the classes.jar (and libs/*.jar) of every AAR in target/aars, unpacked into target/classes;
3. the app's and the AARs' resources linked by Debian's aapt against framework-res.apk, giving
   R.java for the app and each library, and target/resources.apk;
4. view-binding classes made from the app's layouts;
5. com/android/tools/test_config.properties, where Robolectric finds the resources and manifest.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
SRC = os.path.join(ROOT, "src", "main", "java")
RES = os.path.join(ROOT, "src", "main", "res")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.landevia.todo"


def copy_sources(excluded):
    out = os.path.join(T, "sources")
    shutil.rmtree(out, ignore_errors=True)
    for dirpath, _, files in os.walk(SRC):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), SRC)
            if rel in excluded or not name.endswith((".kt", ".java")):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(os.path.join(SRC, rel), dest)
    # Stand-in for the chart library (MPAndroidChart), which is not served: part of the main build.
    shutil.copytree(os.path.join(ROOT, "stubs", "com", "github", "mikephil"),
                    os.path.join(out, "com", "github", "mikephil"), dirs_exist_ok=True)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        body = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
        return body.replace('<attr name="android:lStar"', '<attr name="android_lStar"')
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def unpack_aars():
    """Unpacks each AAR once; returns [(res dir, package)] for those with resources."""
    aars = os.path.join(T, "aars")
    work = os.path.join(T, "aar-unpacked")
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    libs = []
    macros = {}
    for name in sorted(os.listdir(aars)):
        dest = os.path.join(work, name[:-4])
        stamp = os.path.join(dest, ".done")
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aars, name)) as z:
                z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")]
        if os.path.isdir(os.path.join(dest, "libs")):
            jars += [os.path.join(dest, "libs", j) for j in sorted(os.listdir(os.path.join(dest, "libs")))
                     if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        # .kotlin_module files let kotlinc find the libraries' top-level functions.
                        if (entry.endswith(".class") and not entry.startswith("META-INF/")
                                or entry.endswith(".kotlin_module")):
                            z.extract(entry, classes)
        open(stamp, "w").close()
        with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            libs.append((dest, package))
            for vals in os.listdir(res):
                if vals.startswith("values"):
                    for f in os.listdir(os.path.join(res, vals)):
                        with open(os.path.join(res, vals, f), encoding="utf-8") as fh:
                            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()):
                                macros[m.group(1)] = m.group(2)
    out = []
    for dest, package in libs:
        fixed = os.path.join(dest, "res-aapt")
        if not os.path.exists(fixed + ".done"):
            shutil.rmtree(fixed, ignore_errors=True)
            res = os.path.join(dest, "res")
            for folder in os.listdir(res):
                if re.search(r"-v(\d+)", folder) and int(re.search(r"-v(\d+)", folder).group(1)) >= 30:
                    continue
                os.makedirs(os.path.join(fixed, folder))
                for f in os.listdir(os.path.join(res, folder)):
                    src = os.path.join(res, folder, f)
                    dst = os.path.join(fixed, folder, f)
                    if not f.endswith(".xml"):
                        shutil.copy(src, dst)
                        continue
                    with open(src, encoding="utf-8") as fh:
                        text = fh.read()
                    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
                    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
                    if folder.startswith("values"):
                        text = rewrite_values(text)
                    else:
                        text = text.replace('"@id/', '"@+id/')
                    with open(dst, "w", encoding="utf-8") as fh:
                        fh.write(text)
            open(fixed + ".done", "w").close()
        out.append((fixed, package))
    return out


def link_resources(libs):
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", RES]
    for res, _ in libs:
        cmd += ["-S", res]
    packages = sorted({p for _, p in libs if p != APP_PACKAGE})
    cmd += ["-J", gen, "--extra-packages", ":".join(packages), "-F", os.path.join(T, "resources.apk")]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)


# ---- view binding -------------------------------------------------------------------------------
WIDGET_PACKAGES = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
                   "TextureView": "android.view", "WebView": "android.webkit"}
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def camel(name, upper):
    parts = [p for p in re.split(r"[_\-.]", name) if p]
    s = "".join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def view_type(tag, attrs):
    if tag == "view":
        tag = attrs.get("class", "android.view.View")
    if tag in ("fragment", "FragmentContainerView"):
        return "android.view.View" if tag == "fragment" else "androidx.fragment.app.FragmentContainerView"
    if "." in tag:
        return tag
    return WIDGET_PACKAGES.get(tag, "android.widget") + "." + tag


def generate_bindings():
    import xml.etree.ElementTree as ET
    gen = os.path.join(T, "generated-sources", "binding")
    shutil.rmtree(gen, ignore_errors=True)
    pkg_dir = os.path.join(gen, *APP_PACKAGE.split("."), "databinding")
    os.makedirs(pkg_dir)
    layouts = {}
    for folder in sorted(os.listdir(RES)) if os.path.isdir(RES) else []:
        if folder.startswith("layout"):
            for f in sorted(os.listdir(os.path.join(RES, folder))):
                if f.endswith(".xml"):
                    layouts.setdefault(f[:-4], []).append(os.path.join(RES, folder, f))
    for name, paths in layouts.items():
        root = ET.parse(paths[0]).getroot()
        if root.get("{http://schemas.android.com/tools}viewBindingIgnore") == "true":
            continue
        fields = {}
        merge = root.tag == "merge"
        for path in paths:
            for el in ET.parse(path).iter():
                vid = el.get(ANDROID_NS + "id")
                if not vid or not vid.startswith("@+id/") or el is root and el.tag == "merge":
                    continue
                ident = vid[5:]
                attrs = {k.replace(ANDROID_NS, ""): v for k, v in el.attrib.items()}
                if el.tag == "include":
                    inc = el.get("layout")[len("@layout/"):]
                    ftype = APP_PACKAGE + ".databinding." + camel(inc, True) + "Binding"
                    fields.setdefault(ident, (ftype, True))
                else:
                    fields.setdefault(ident, (view_type(el.tag, attrs), False))
        cls = camel(name, True) + "Binding"
        root_type = "android.view.View" if merge else view_type(root.tag, root.attrib)
        lines = [
            "// Made by build/prepare.py from res/layout/%s.xml, as Android's view binding would." % name,
            "package %s.databinding;" % APP_PACKAGE, "",
            "public final class %s {" % cls,
            "  private final %s rootView;" % root_type]
        for ident, (ftype, _) in fields.items():
            lines.append("  public final %s %s;" % (ftype, camel(ident, False)))
        lines.append("  private %s(android.view.View rootView) {" % cls)
        lines.append("    this.rootView = (%s) rootView;" % root_type)
        for ident, (ftype, inc) in fields.items():
            find = "rootView.findViewById(%s.R.id.%s)" % (APP_PACKAGE, ident)
            if inc:
                lines.append("    android.view.View %sView = %s;" % (camel(ident, False), find))
                lines.append("    this.%s = %sView == null ? null : %s.bind(%sView);" % (
                    camel(ident, False), camel(ident, False), ftype, camel(ident, False)))
            else:
                lines.append("    this.%s = (%s) %s;" % (camel(ident, False), ftype, find))
        lines.append("  }")
        lines.append("  public %s getRoot() { return rootView; }" % root_type)
        layout = "%s.R.layout.%s" % (APP_PACKAGE, name)
        if merge:
            lines.append("  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {" % cls)
            lines.append("    inflater.inflate(%s, parent);" % layout)
            lines.append("    return bind(parent.getChildAt(parent.getChildCount() - 1));")
            lines.append("  }")
        else:
            lines.append("  public static %s inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }" % cls)
            lines.append("  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {" % cls)
            lines.append("    android.view.View root = inflater.inflate(%s, parent, false);" % layout)
            lines.append("    if (attachToParent) parent.addView(root);")
            lines.append("    return bind(root);")
            lines.append("  }")
        lines.append("  public static %s bind(android.view.View rootView) { return new %s(rootView); }" % (cls, cls))
        lines.append("}")
        with open(os.path.join(pkg_dir, cls + ".java"), "w", encoding="utf-8") as f:
            f.write("\n".join(lines) + "\n")


def write_test_config():
    d = os.path.join(T, "classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.apk"))
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    excluded = set(sys.argv[1].split()) if len(sys.argv) > 1 else set()
    copy_sources(excluded)
    link_resources(unpack_aars())
    generate_bindings()
    write_test_config()
