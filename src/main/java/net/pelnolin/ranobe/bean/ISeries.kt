/*
 * Marks series types that can be both parcelled and Java-serialized.
 */
package net.pelnolin.ranobe.bean

import android.os.Parcelable
import java.io.Serializable

interface ISeries : Parcelable, Serializable
