/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor. SQLCipher's native library cannot
 * load on the JVM; this stand-in hands all work to Android's own SQLite and DOES NOT ENCRYPT.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
