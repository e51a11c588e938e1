/*
 * Defines three string constants, each equal to its own name.
 */
package SharedStorage

class Constant {

	companion object {
		val REFRESH_TOKEN = "REFRESH_TOKEN"
		val PRIMARY_TOKEN = "PRIMARY_TOKEN"
		val NEW_USER = "NEW_USER"
	}
}
