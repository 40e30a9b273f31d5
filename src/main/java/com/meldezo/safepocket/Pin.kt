/*
 * Stores a PIN as a salted PBKDF2 hash in the app's private preferences and checks entered PINs
 * against it. set writes a fresh random salt and hash together, clear removes both, and check
 * derives the hash again with the stored salt. isSet reports only whether a hash is present.
 */
package com.meldezo.safepocket

import android.content.Context
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

// Optional PIN / passcode lock. Only a PBKDF2-derived hash is stored, never the
// PIN itself. Prefs: pin_salt, pin_hash.
object Pin {
    private fun prefs(c: Context) = c.getSharedPreferences("safepocket", Context.MODE_PRIVATE)

    private fun hash(pin: String, salt: ByteArray): String {
        val f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // Runs 60000 iterations and makes a 256-bit key, which is 32 bytes and so 64 hex
        // characters.
        val key = f.generateSecret(PBEKeySpec(pin.toCharArray(), salt, 60000, 256)).encoded
        return key.joinToString("") { "%02x".format(it) }
    }

    fun isSet(c: Context) = prefs(c).contains("pin_hash")

    fun set(c: Context, pin: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        prefs(c).edit()
            .putString("pin_salt", salt.joinToString("") { "%02x".format(it) })
            .putString("pin_hash", hash(pin, salt))
            .apply()
    }

    fun clear(c: Context) = prefs(c).edit().remove("pin_hash").remove("pin_salt").apply()

    fun check(c: Context, pin: String): Boolean {
        val p = prefs(c)
        // With no salt saved, any input passes, so the lock behaves as if no PIN is set.
        val saltHex = p.getString("pin_salt", null) ?: return true
        // Turns the hex back into bytes two characters at a time, so "0aff" gives the bytes 10 and
        // -1.
        val salt = saltHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // Compares the two hex strings as byte arrays and returns true only when they match
        // exactly.
        return MessageDigest.isEqual(hash(pin, salt).toByteArray(), (p.getString("pin_hash", "") ?: "").toByteArray())
    }
}
