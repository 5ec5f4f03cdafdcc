package com.facebook.react.soloader

/** Stand-in for React Native's mapping of its merged native libraries (none load on the JVM). */
object OpenSourceMergedSoMapping
