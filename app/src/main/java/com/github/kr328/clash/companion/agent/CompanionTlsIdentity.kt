/*
 * The companion agent's TLS identity: a self-signed EC P-256 certificate with its key, for the
 * gateway's HTTPS server. The key lives in the AndroidKeyStore when the device has one, else in
 * the PKCS12 file companion/agent_tls.p12 in app storage. A controller pins the certificate by
 * its SHA-256 fingerprint, which the pairing payload carries.
 */
package com.github.kr328.clash.companion.agent

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.protocol.Base64Url
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Date
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.security.auth.x500.X500Principal
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

/** The gateway's [certificate] and the [keyManagers] that present it. */
class CompanionTlsIdentity(
    val certificate: X509Certificate,
    val keyManagers: Array<KeyManager>,
) {
    /** SHA-256 of the certificate's DER encoding, Base64Url: what the pairing payload's fp holds. */
    val fingerprint: String
        get() = Base64Url.encode(MessageDigest.getInstance("SHA-256").digest(certificate.encoded))

    /** A TLS server context presenting this identity. */
    fun sslContext(): SSLContext = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }

    companion object {
        /** The PKCS12 file's passphrase (the file lives in app-private storage). */
        val PASSPHRASE = "clashctl-agent".toCharArray()

        @JvmStatic
        @Throws(
            IOException::class,
            InvalidAlgorithmParameterException::class,
            KeyStoreException::class,
            NoSuchAlgorithmException::class,
            NoSuchProviderException::class,
            UnrecoverableKeyException::class,
            CertificateException::class
        )
        /**
         * Creates an EC P-256 key under the alias "clashctl-agent" only when the alias is missing,
         * so later calls reuse the same key and self-signed certificate. The serial number is the
         * creation time in milliseconds.
         */
        fun fromAndroidKeyStore(): CompanionTlsIdentity {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            if (!keyStore.containsAlias("clashctl-agent")) {
                val keyPairGenerator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore")
                val now = System.currentTimeMillis()
                val specBuilder = KeyGenParameterSpec.Builder("clashctl-agent", KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    .setDigests("SHA-256", "SHA-384", "SHA-512", "NONE")
                    .setCertificateSubject(X500Principal("CN=clashctl-agent"))
                    .setCertificateSerialNumber(BigInteger.valueOf(now))
                    .setCertificateNotBefore(Date(now - 86400000L))
                // notAfter is 3650 days (315360000000 ms) after creation; notBefore is one day
                // earlier than now.
                keyPairGenerator.initialize(specBuilder.setCertificateNotAfter(Date(now + 315360000000L)).build())
                keyPairGenerator.generateKeyPair()
            }
            val certificate = keyStore.getCertificate("clashctl-agent") as X509Certificate
            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            // AndroidKeyStore entries take no password, hence null here, unlike the PKCS12 path.
            keyManagerFactory.init(keyStore, null)
            return CompanionTlsIdentity(certificate, keyManagerFactory.keyManagers)
        }

        /**
         * Tries the AndroidKeyStore identity first on API 23 and up; any Throwable there falls
         * back to a PKCS12 file in app storage. An existing file is loaded, otherwise a new
         * self-signed EC P-256 identity is created and written to it.
         */
        @JvmStatic
        fun load(context: Context): CompanionTlsIdentity {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    return fromAndroidKeyStore()
                } catch (e: Throwable) {
                    Log.w("Companion: AndroidKeyStore TLS unavailable, falling back to PKCS12: " + e.message)
                }
            }
            val file = File(context.filesDir, "companion/agent_tls.p12")
            val keyStore = KeyStore.getInstance("PKCS12")
            if (file.isFile) {
                FileInputStream(file).use { keyStore.load(it, CompanionTlsIdentity.PASSPHRASE) }
            } else {
                val passphrase = CompanionTlsIdentity.PASSPHRASE
                keyStore.load(null, passphrase)
                val keyPairGenerator = KeyPairGenerator.getInstance("EC")
                keyPairGenerator.initialize(ECGenParameterSpec("secp256r1"))
                val pair = keyPairGenerator.generateKeyPair()
                val now = System.currentTimeMillis()
                val principal = X500Principal("CN=clashctl-agent")
                val serial = BigInteger.valueOf(now)
                // The certificate is valid from one day before creation (86400000 ms), so it is
                // already valid for a peer whose clock runs up to a day behind; notAfter is 3650
                // days ahead (315360000000 ms).
                val notBefore = Date(now - 86400000L)
                val notAfter = Date(now + 315360000000L)
                val issuer = X500Name.getInstance(principal.encoded)
                val subject = X500Name.getInstance(principal.encoded)
                val publicKeyInfo = SubjectPublicKeyInfo.getInstance(pair.public.encoded)
                // Self-signed X.509 v3 certificate, signed with the new key.
                val holder = X509v3CertificateBuilder(issuer, serial, notBefore, notAfter, subject, publicKeyInfo)
                    .build(JcaContentSignerBuilder("SHA256withECDSA").build(pair.private))
                // The structure is parsed back through CertificateFactory to get the
                // X509Certificate that the key store entry needs.
                val x509Certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(ByteArrayInputStream(holder.encoded)) as X509Certificate
                // The private key is stored under the same passphrase used to open the file and to
                // init the KeyManagerFactory below; the three must stay the same.
                keyStore.setKeyEntry("clashctl-agent", pair.private, passphrase, arrayOf(x509Certificate))
                // The companion directory may not exist on first run, so it is created before the
                // file is opened for writing.
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { keyStore.store(it, passphrase) }
            }
            val certificate = keyStore.getCertificate("clashctl-agent") as X509Certificate
            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagerFactory.init(keyStore, CompanionTlsIdentity.PASSPHRASE)
            return CompanionTlsIdentity(certificate, keyManagerFactory.keyManagers)
        }
    }
}
