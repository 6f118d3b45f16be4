/*
 * Marks a type that exposes a Java Class object through jClass.
 */
package unnamed

interface HasJClass: KMarker {
	val jClass: Class<*>
}
