/*
 * Request body carrying one integer amount, serialized under the key funkenAmount.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class ConvertRequest(@SerializedName("funkenAmount") val funkenAmount: Int)
