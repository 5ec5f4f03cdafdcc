package expo.modules.kotlin.functions

/** Stand-in for Expo's queues an async function runs on. */
enum class Queues { MAIN, DEFAULT }
