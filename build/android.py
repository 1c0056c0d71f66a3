#!/usr/bin/env python3
# Android build steps Maven has no plug-in for: unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes,
# builds R and target/resources.ap_ with Debian's aapt, writes Robolectric's
# test_config.properties and the backend stand-in's keystore.
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, 'target')
framework = '/usr/share/android-framework-res/framework-res.apk'
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')


def unpack(aar, into, classes):
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    for jar in [os.path.join(into, 'classes.jar')] + glob.glob(os.path.join(into, 'libs/*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith('META-INF/') and not n.endswith('/'):
                        z.extract(n, classes)


def rewrite(path, fix):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = fix(text)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)


def dedupe_styleables(text):
    # aapt v1 refuses an attr named twice in one styleable and a format on android: attrs
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    out, seen = [], None
    for line in text.split('\n'):
        if '<declare-styleable' in line:
            seen = set()
        m = re.match(r'\s*<attr name="([^"]+)"\s*/>\s*$', line)
        if seen is not None and m:
            if m.group(1) in seen:
                continue
            seen.add(m.group(1))
        if '</declare-styleable>' in line:
            seen = None
        out.append(line)
    return '\n'.join(out)


def main():
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, 'aars/*.aar'))):
        name = os.path.basename(aar)[:-4]
        into = os.path.join(target, 'aar', name)
        fresh = not os.path.isdir(into)
        if fresh:
            unpack(aar, into, classes)
        rtxt = os.path.join(into, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(into, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        res = os.path.join(into, 'res')
        # the support libraries' attrs clash with androidx's: their R comes from the androidx resources
        if not os.path.isdir(res) or name.endswith('-28.0.0'):
            continue
        res_dirs.append(res)
        if not fresh:
            continue
        for xml in glob.glob(os.path.join(res, '**/*.xml'), recursive=True):
            if os.path.basename(os.path.dirname(xml)).startswith('values'):
                rewrite(xml, lambda t: re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t))
                if name.startswith('constraintlayout'):
                    rewrite(xml, dedupe_styleables)
            elif name.startswith('pictureselector'):
                rewrite(xml, lambda t: t.replace('"@id/', '"@+id/'))
    for aar in glob.glob(os.path.join(target, 'test-aars/*.aar')):
        if not os.path.isdir(os.path.join(target, 'aar', os.path.basename(aar)[:-4])):
            unpack(aar, os.path.join(target, 'aar', os.path.basename(aar)[:-4]), os.path.join(target, 'test-classes'))

    common = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', manifest, '-I', framework,
              '-S', os.path.join(base, 'src/main/res')]
    for r in res_dirs:
        common += ['-S', r]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        common += ['-A', assets]
    gen = os.path.join(target, 'generated-sources/r')
    final = os.path.join(target, 'r-final')
    for d in (gen, final):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    subprocess.run(common + ['-m', '-J', gen, '--non-constant-id', '--extra-packages', ':'.join(sorted(set(packages))),
                             '-F', os.path.join(target, 'resources.ap_')], check=True)
    subprocess.run(common + ['-m', '-J', final, '-F', os.path.join(target, 'resources-final.ap_')], check=True)
    app_r = 'com/nortero/beauty360/R.java'
    shutil.copy(os.path.join(final, app_r), os.path.join(gen, app_r))

    config = os.path.join(target, 'test-config/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.nortero.beauty360\n'
                % (manifest, os.path.join(target, 'resources.ap_')))

    # the backend stand-in's certificate names every host of stubs/hosts
    store = os.path.join(target, 'stubs.p12')
    if not os.path.exists(store):
        with open(os.path.join(base, 'stubs/hosts')) as f:
            hosts = sorted({h for line in f for h in line.split()[1:] if not line.startswith('#')})
        subprocess.run(['keytool', '-genkeypair', '-alias', 'stubs', '-keyalg', 'RSA', '-keysize', '2048',
                        '-validity', '3650', '-dname', 'CN=localhost', '-storetype', 'PKCS12',
                        '-keystore', store, '-storepass', 'beauty360', '-keypass', 'beauty360',
                        '-ext', 'SAN=' + ','.join('dns:' + h for h in hosts)], check=True,
                       stdout=subprocess.DEVNULL)


if __name__ == '__main__':
    sys.exit(main())
