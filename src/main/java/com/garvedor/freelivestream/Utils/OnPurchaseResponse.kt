/*
 * Purchase callback: success carries nothing, and an error carries a message string.
 */
package com.garvedor.freelivestream.Utils

interface OnPurchaseResponse{
    fun onPurchaseSuccessful()
    fun onPurchaseError(error: String)
}
