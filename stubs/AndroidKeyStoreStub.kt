/*
 * Stand-in for the device's Android Keystore, which Robolectric lacks: a plain JCA provider named
 * "AndroidKeyStore" with a KeyStore and an AES KeyGenerator. Keys are kept by alias in memory for
 * the life of the JVM, never on disk. Installed by the tests and the start, never shipped.
 */
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStub : Provider("AndroidKeyStore", "1.0", "Robolectric stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Gen::class.java.name)
    }

    companion object {
        val keys: MutableMap<String, SecretKey> = Collections.synchronizedMap(mutableMapOf())
        fun install() { if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStub()) }
    }

    class Gen : KeyGeneratorSpi() {
        private var alias = ""; private var size = 256
        override fun engineInit(r: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(size: Int, r: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(spec: AlgorithmParameterSpec?, r: SecureRandom?) {
            // Only the alias and size are read. Purposes, block modes, padding and user-auth rules
            // in the spec are ignored, whereas the Android Keystore enforces them on each use.
            spec as KeyGenParameterSpec
            alias = spec.keystoreAlias; size = if (spec.keySize > 0) spec.keySize else 256
        }
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES", "SunJCE").apply { init(size) }.generateKey().also { keys[alias] = it }
    }

    class Store : KeyStoreSpi() {
        /**
         * Returns a plain SunJCE key whose getEncoded gives the raw bytes, while the Android
         * Keystore hands out keys whose material cannot be exported.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }
}
