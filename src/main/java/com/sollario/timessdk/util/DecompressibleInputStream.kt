/*
 * Lets saved objects load after their class's serialVersionUID changed, by swapping in the local
 * class descriptor while reading.
 */
package com.sollario.timessdk.util

import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

/**
 * An object stream that reads objects saved by another build of their class: when the saved
 * serialVersionUID differs from the local class's, the local class description is used.
 */
class DecompressibleInputStream(input: InputStream) : ObjectInputStream(input) {

    override fun readClassDescriptor(): ObjectStreamClass {
        val saved = super.readClassDescriptor()
        val localClass = try {
            Class.forName(saved.name, false, DecompressibleInputStream::class.java.classLoader)
        } catch (e: ClassNotFoundException) {
            return saved
        }
        val local = ObjectStreamClass.lookup(localClass) ?: return saved
        // A saved UID of 1 against a local UID of 2 returns the local descriptor, so the UID check
        // does not throw InvalidClassException.
        return if (local.serialVersionUID != saved.serialVersionUID) local else saved
    }
}
