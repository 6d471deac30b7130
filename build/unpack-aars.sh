#!/bin/bash
# Unpacks each .aar in $1: its classes (classes.jar and libs/*.jar) into the folder $2, the rest
# (res/, R.txt, AndroidManifest.xml) into $3/<aar name> for aapt.
set -e
mkdir -p "$2" "$3"
for aar in "$1"/*.aar; do
  dir="$3/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' 'module-info.class' || [ $? -eq 11 ]; fi
  done
done
