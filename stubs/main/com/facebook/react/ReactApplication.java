package com.facebook.react;

/** Stand-in for React Native's ReactApplication: a() is the native host, b() the React host. */
public interface ReactApplication {
  ReactNativeHost a();

  ReactHost b();
}
