#!/usr/bin/env python3
"""Finds which first-commit sources compile today and writes the rest into pom.xml's build.excludes.

Runs kotlinc on the Kotlin files (with the Java sources beside them), then javac on src/main/java,
stubs/ and the generated R, drops every file with an error and repeats until what is
left compiles. Needs a `mvn generate-sources`
first (AARs unpacked, R generated). Usage: python3 .ci/compile-set.py [--write]
"""
import glob, os, re, subprocess, sys, tempfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
src = "src/main/java"
cp_file = "target/compile-set.cp"
if not os.path.exists(cp_file):
    subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                    "-Dmdep.outputFile=" + cp_file], check=True)
jars = [p for p in open(cp_file).read().strip().split(":") if p.endswith(".jar")]
jars += glob.glob("target/aar/main/*/classes.jar") + glob.glob("target/aar/main/*/libs/*.jar")
kotlin = sorted(os.path.relpath(p, src) for p in glob.glob(src + "/**/*.kt", recursive=True))
files = sorted(os.path.relpath(p, src) for p in glob.glob(src + "/**/*.java", recursive=True)
               if not re.search(r"\.\d+\.java$", p))
fixed = glob.glob("stubs/**/*.java", recursive=True) + glob.glob("target/generated-sources/r/**/*.java", recursive=True)
out = tempfile.mkdtemp(prefix="compile-set-")
first_errors = None
m2 = os.path.expanduser("~/.m2/repository/org/jetbrains")
kotlinc = [j for p in ("kotlin/kotlin-compiler-embeddable/2.4.21", "kotlin/kotlin-stdlib/2.4.21", "kotlin/kotlin-daemon-embeddable/2.4.21",
                       "kotlin/kotlin-script-runtime/2.4.21", "kotlin/kotlin-reflect", "intellij/deps/trove4j", "kotlinx/kotlinx-coroutines-core-jvm", "annotations/13.0")
           for j in sorted(glob.glob(m2 + "/" + p + "/**/*.jar", recursive=True))[-1:]]
excluded = set()
while True:
    kout = out + "-kotlin"
    kt = [os.path.join(src, f) for f in kotlin if f not in excluded]
    if kt:
        k = subprocess.run(["java", "-cp", ":".join(kotlinc), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib",
                            "-jvm-target", "1.8", "-cp", ":".join(jars), "-d", kout] + kt +
                           [os.path.join(src, f) for f in files if f not in excluded] + fixed, capture_output=True, text=True)
        kbad = {os.path.relpath(m.group(1), src) for m in re.finditer(r"^(\S+\.kt):\d+:\d+: error:", k.stderr, re.M)}
        if kbad:
            excluded |= kbad
            print(f"kotlin round: {len(kbad)} Kotlin files out", file=sys.stderr)
            continue
        if k.returncode:
            sys.exit(k.stderr[:5000])
    jars_k = jars + ([kout] if kt else [])
    os.makedirs(out, exist_ok=True)
    todo = [os.path.join(src, f) for f in files if f not in excluded]
    with open(out + ".args", "w") as a:
        a.write("\n".join(todo + fixed))
    r = subprocess.run(["javac", "--release", "8", "-proc:none", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "100000",
                        "-implicit:none", "-d", out, "-cp", ":".join(jars_k), "@" + out + ".args"],
                       capture_output=True, text=True)
    if first_errors is None:
        first_errors = out + ".first-round.log"
        open(first_errors, "w").write(r.stderr)
        print("first round errors: " + first_errors, file=sys.stderr)
    bad = set()
    for m in re.finditer(r"^(\S+\.java):\d+: error:", r.stderr, re.M):
        path = os.path.relpath(os.path.abspath(m.group(1)), root)
        if not path.startswith(src + "/"):
            sys.exit("error outside src/main/java:\n" + r.stderr[:5000])
        bad.add(os.path.relpath(path, src))
    if r.returncode == 0 or not bad:
        if r.returncode:
            sys.exit(r.stderr[:5000])
        break
    excluded |= bad
    print(f"round: {len(bad)} more files out, {len(files) - len(excluded & set(files))} of {len(files)} left", file=sys.stderr)
outlist = sorted(excluded)
kout_n = len([f for f in kotlin if f in excluded])
print(f"{len(files) - len(excluded) + kout_n} of {len(files)} Java files compile; {len(excluded) - kout_n} Java and {kout_n} Kotlin files out")
if "--write" in sys.argv:
    pom = open("pom.xml").read()
    body = "\n".join("      " + f for f in outlist)
    pom = re.sub(r"<build.excludes>.*?</build.excludes>", "<build.excludes>\n" + body + "\n    </build.excludes>", pom, flags=re.S)
    open("pom.xml", "w").write(pom)
else:
    print("\n".join(outlist))
