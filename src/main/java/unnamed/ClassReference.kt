/*
 * Wraps a Java Class for HasJClass; two references are equal exactly when their wrapped classes
 * are equal.
 */
package unnamed

class ClassReference(override val jClass: Class<*>, name: String) : HasJClass {

    override fun equals(other: Any?): Boolean = other is ClassReference && jClass == other.jClass

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString() = jClass.toString() + " (Kotlin reflection is not available)"
}
