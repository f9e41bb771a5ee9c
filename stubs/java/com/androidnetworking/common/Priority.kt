// Stand-in for Fast Android Networking's request priority (see AndroidNetworking.kt).
package com.androidnetworking.common

/**
 * The library also has LOW, HIGH and IMMEDIATE.
 */
enum class Priority { MEDIUM }
