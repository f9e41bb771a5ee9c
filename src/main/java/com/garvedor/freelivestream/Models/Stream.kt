/*
 * Holds a stream's name, image, link and free-access flag.
 */
package com.garvedor.freelivestream.Models

data class Stream(var name: String, var image: String, var link : String, var allowFree: Boolean)
