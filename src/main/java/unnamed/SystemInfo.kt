/*
 * Caches the processor count once, and reads system properties, returning null when access is
 * denied.
 */
package unnamed

public object SystemInfo
{
	@JvmField
	val PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors()

	@JvmStatic
	fun getSystemProperty(name: String): String?
	{
		var value: String? = null
		try { value = System.getProperty(name) }
		catch (ignored: SecurityException) {  }
		return value
	}
}
