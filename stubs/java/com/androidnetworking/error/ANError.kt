// Stand-in for Fast Android Networking's request error (see AndroidNetworking.kt).
package com.androidnetworking.error

/**
 * Holds only a message, without the library's error code, body or detail.
 */
class ANError(message: String) : Exception(message)
