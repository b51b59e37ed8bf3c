#!/usr/bin/env python3
"""Turns the four Maven Central jars that the Eclipse workbench needs but that are no usable
OSGi bundles into bundles, and installs them into the local Maven repository under the -osgi
versions that the parent pom pins (batik css, xml-apis-ext, commons-jxpath, aopalliance)."""
import os, subprocess, sys, tempfile, zipfile

M2 = os.path.expanduser("~/.m2/repository")
MVN = sys.argv[1] if len(sys.argv) > 1 else "mvn"
CWD = tempfile.mkdtemp()

def artifact(group, name, version):
    path = os.path.join(M2, group.replace(".", "/"), name, version, "%s-%s.jar" % (name, version))
    if not os.path.exists(path):
        subprocess.check_call([MVN, "-q", "dependency:get", "-Dtransitive=false",
                               "-Dartifact=%s:%s:%s" % (group, name, version)], cwd=CWD)
    return path

def wrap(sources, bsn, version, imports, coordinates):
    group, name, target = coordinates
    if os.path.exists(os.path.join(M2, group.replace(".", "/"), name, target)):
        return
    entries, packages = {}, set()
    for source in sources:
        with zipfile.ZipFile(source) as jar:
            for entry in jar.namelist():
                if entry.startswith("META-INF/") or entry.endswith("/") or entry in entries:
                    continue
                entries[entry] = jar.read(entry)
                if entry.endswith(".class"):
                    packages.add(entry.rsplit("/", 1)[0].replace("/", "."))
    headers = ["Manifest-Version: 1.0", "Bundle-ManifestVersion: 2",
               "Bundle-SymbolicName: " + bsn, "Bundle-Version: " + version,
               "Export-Package: " + ",".join('%s;version="%s"' % (p, version) for p in sorted(packages)),
               "DynamicImport-Package: *"]
    if imports:
        headers.append("Import-Package: " + imports)
    manifest = "".join(fold(h) for h in headers) + "\n"
    out = os.path.join(tempfile.mkdtemp(), bsn + ".jar")
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as jar:
        jar.writestr("META-INF/MANIFEST.MF", manifest)
        for entry, data in sorted(entries.items()):
            jar.writestr(entry, data)
    subprocess.check_call([MVN, "-q", "install:install-file", "-Dfile=" + out, "-DgroupId=" + group,
                           "-DartifactId=" + name, "-Dversion=" + target, "-Dpackaging=jar"], cwd=CWD)

def fold(header):
    line, parts = header[:70], []
    rest = header[70:]
    while rest:
        parts.append(" " + rest[:69])
        rest = rest[69:]
    return "\n".join([line] + parts) + "\n"

batik = [artifact("org.apache.xmlgraphics", "batik-" + n, "1.17")
         for n in ("css", "util", "i18n", "constants", "shared-resources")]
wrap(batik, "org.apache.batik.css", "1.17.0", 'org.w3c.css.sac;version="1.3.0"',
     ("org.apache.xmlgraphics", "batik-css", "1.17-osgi"))
wrap([artifact("xml-apis", "xml-apis-ext", "1.3.04")], "org.w3c.css.sac", "1.3.0", None,
     ("xml-apis", "xml-apis-ext", "1.3.04-osgi"))
wrap([artifact("commons-jxpath", "commons-jxpath", "1.3")], "org.apache.commons.jxpath", "1.3.0", None,
     ("commons-jxpath", "commons-jxpath", "1.3-osgi"))
wrap([artifact("aopalliance", "aopalliance", "1.0")], "org.aopalliance", "1.0.0", None,
     ("aopalliance", "aopalliance", "1.0-osgi"))
