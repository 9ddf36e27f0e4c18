#!/usr/bin/env bash
# Unpacks the AARs from Maven repository $1, builds R and the resource APK, configures Robolectric.
set -euo pipefail
repo=$1 t=target/aar
mkdir -p $t target/r target/classes/com/android/tools
unpack() { # the folder for the classes, then the libraries
  local to=$1 c g a v f
  for c in "${@:2}"; do
    IFS=: read -r g a v <<< "$c"
    f=$repo/${g//.//}/$a/$v/$a-$v.aar
    [ -f "$f" ] || mvn -q dependency:get -Dartifact="$c:aar" -Dtransitive=false -Dmaven.repo.local="$repo"
    [ -d $t/$a ] && continue
    unzip -qo "$f" -d $t/$a
    [ ! -f $t/$a/classes.jar ] || unzip -qo $t/$a/classes.jar -d $to
    [ -d $t/$a/res ] || continue
    find $t/$a/res -path '*/values*' -name '*.xml' -exec sed -i -E -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr (format="[^"]*" )?(name="android:[^"]*")( format="[^"]*")?/<attr \2/g' {} +
    find $t/$a/res -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  done
}
unpack target/test-classes androidx.test:monitor:1.8.0 androidx.test.espresso:espresso-idling-resource:3.7.0
unpack target/classes androidx.activity:activity{,-ktx}:1.3.1 androidx.annotation:annotation-experimental:1.1.0 \
  androidx.appcompat:appcompat{,-resources}:1.3.1 androidx.arch.core:core-runtime:2.1.0 \
  androidx.{cardview:cardview,cursoradapter:cursoradapter,customview:customview,documentfile:documentfile}:1.0.0 \
  androidx.{drawerlayout:drawerlayout,dynamicanimation:dynamicanimation,interpolator:interpolator}:1.0.0 \
  androidx.{legacy:legacy-support-core-utils,loader:loader,localbroadcastmanager:localbroadcastmanager}:1.0.0 \
  androidx.{print:print,tracing:tracing,viewpager:viewpager,viewpager2:viewpager2}:1.0.0 \
  androidx.constraintlayout:constraintlayout:2.0.1 androidx.coordinatorlayout:coordinatorlayout:1.1.0 \
  androidx.core:core{,-ktx}:1.6.0 androidx.fragment:fragment{,-ktx}:1.3.6 \
  androidx.lifecycle:lifecycle-{livedata{,-core,-core-ktx},runtime{,-ktx},viewmodel{,-ktx,-savedstate}}:2.3.1 \
  androidx.navigation:navigation-{common,fragment,runtime}{,-ktx}:2.3.0 androidx.recyclerview:recyclerview:1.2.1 \
  androidx.savedstate:savedstate{,-ktx}:1.1.0 androidx.transition:transition:1.2.0 \
  androidx.vectordrawable:vectordrawable{,-animated}:1.1.0 androidx.versionedparcelable:versionedparcelable:1.1.1 \
  com.google.android.gms:play-services-{basement:18.1.0,tasks:18.0.2} com.google.android.material:material:1.4.0 \
  com.google.android.play:{app-update:2.1.0,core-common:2.0.3} com.google.dagger:hilt-android:2.51.1
packages=$(for d in $t/*/; do [ ! -f $d/R.txt ] || sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$packages" -M src/main/AndroidManifest.xml \
  -S src/main/res $(printf -- '-S %s ' $t/*/res) -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.apk
javac -nowarn -d target/classes $(find target/r -name '*.java')
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_merged_assets=$PWD/target/assets" \
  "android_resource_apk=$PWD/target/app.apk" android_custom_package=com.ralvodor.fimantivirus \
  > target/classes/com/android/tools/test_config.properties
