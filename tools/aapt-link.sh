#!/usr/bin/env bash
# Run by Maven (generate-sources). Puts the classes of the AARs that Maven copied into target/libs (and
# target/test-libs) on the class path, rewrites a copy of their resources for Debian's aapt (v1), links
# them with src/main/res into com.w38s.R and the resource APK, and tells Robolectric where that APK is.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools

unpack() { # unpack AAR-DIR CLASSES-DIR
    for aar in "$1"/*.aar; do
        d=$t/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
    done
}
unpack $t/libs $t/classes
res=() packages=()
for d in $t/aar/*/; do
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
unpack $t/test-libs $t/test-classes

# aapt1 knows API 29 at most: resource folders qualified -v30 and above are left out.
find $t/aar -regextype posix-extended -type d -regex '.*/res/[^/]*-v([3-9][0-9]|[1-9][0-9]{2})' -prune -exec rm -rf {} +
# The AARs' resources are written for aapt2; these rewrites make aapt1 take them.
find $t/aar -path '*/res/*' -name '*.xml' | perl -e '
    sub slurp { open my $h, "<", $_[0] or die; local $/; <$h> }
    my @files = map { chomp; $_ } <STDIN>;
    my %macro;
    for (@files) { my $s = slurp($_); $macro{$1} = $2 while $s =~ m{<macro name="([^"]+)">([^<]*)</macro>}g }
    for my $f (@files) {
        local $_ = slurp($f);
        my $was = $_;
        s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
        1 while s{\@macro/([\w.]+)}{$macro{$1} // die "no macro $1"}e;
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr name="android:lStar"\s*/>}{<attr format="float" name="android_lStar"/>}g;
        s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
        s{"\@id/}{"\@+id/}g if $f =~ m{/res/layout[^/]*/};
        if ($_ ne $was) { open my $h, ">", $f or die; print $h $_ }
    }'

aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.w38s
PROPS
